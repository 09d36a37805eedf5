package com.google.android.exoplayer2;

import android.content.Context;

/** Stand-in for ExoPlayer 2.10's DefaultRenderersFactory: the stand-in player renders nothing. */
public class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
    }
}
