package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.10's PlaybackParameters (a listener's parameter type only). */
public class PlaybackParameters {
}
