package com.google.android.exoplayer2.extractor;

/** Stand-in for ExoPlayer 2.10's DefaultExtractorsFactory: keeps the TS flags; nothing is extracted. */
public class DefaultExtractorsFactory {
    private int tsExtractorFlags;

    public DefaultExtractorsFactory setTsExtractorFlags(int flags) {
        tsExtractorFlags = flags;
        return this;
    }
}
