package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.10's DefaultLoadControl: the stand-in player buffers nothing itself. */
public class DefaultLoadControl {
}
