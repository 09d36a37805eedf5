package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.10's Timeline (a listener's parameter type only). */
public class Timeline {
}
