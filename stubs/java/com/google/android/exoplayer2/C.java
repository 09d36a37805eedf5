package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.10's C (not served at that API): the constants the project reads. */
public final class C {
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;

    private C() {
    }
}
