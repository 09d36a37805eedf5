package com.google.android.exoplayer2.util;

/** Stand-in for ExoPlayer 2.10's MimeTypes: the one type the project compares with. */
public final class MimeTypes {
    public static final String APPLICATION_CEA608 = "application/cea-608";

    private MimeTypes() {
    }
}
