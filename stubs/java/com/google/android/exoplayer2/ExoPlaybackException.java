package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.10's ExoPlaybackException: why the stand-in player could not play. */
public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
