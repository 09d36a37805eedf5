package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2.10's AdaptiveTrackSelection: only its Factory is made. */
public class AdaptiveTrackSelection {
    public static class Factory {
    }
}
