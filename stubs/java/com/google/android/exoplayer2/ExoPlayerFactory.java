package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/** Stand-in for ExoPlayer 2.10's ExoPlayerFactory: makes the stand-in SimpleExoPlayer. */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultRenderersFactory renderersFactory,
            DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        // The context, renderers factory and load control are ignored, whereas ExoPlayer's factory
        // builds the player's renderers and buffering from them.
        return new SimpleExoPlayer(trackSelector);
    }
}
