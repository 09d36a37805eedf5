package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2.10's TrackGroupArray: the track groups one renderer can play. */
public class TrackGroupArray {
    public final int length;
    private final TrackGroup[] groups;

    public TrackGroupArray(TrackGroup... groups) {
        this.groups = groups;
        this.length = groups.length;
    }

    public TrackGroup get(int index) {
        return groups[index];
    }
}
