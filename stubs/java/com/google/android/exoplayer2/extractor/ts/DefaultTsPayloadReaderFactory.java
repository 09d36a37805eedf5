package com.google.android.exoplayer2.extractor.ts;

/** Stand-in for ExoPlayer 2.10's DefaultTsPayloadReaderFactory: the TS flags the project sets. */
public final class DefaultTsPayloadReaderFactory {
    public static final int FLAG_ALLOW_NON_IDR_KEYFRAMES = 1;
    public static final int FLAG_DETECT_ACCESS_UNITS = 8;

    private DefaultTsPayloadReaderFactory() {
    }
}
