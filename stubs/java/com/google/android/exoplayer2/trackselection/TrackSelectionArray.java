package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2.10's TrackSelectionArray (a listener's parameter type only). */
public class TrackSelectionArray {
}
