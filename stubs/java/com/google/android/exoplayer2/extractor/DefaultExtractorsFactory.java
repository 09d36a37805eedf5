package com.google.android.exoplayer2.extractor;

/** Stand-in for ExoPlayer 2.10's DefaultExtractorsFactory: takes the TS flags; nothing is extracted. */
public class DefaultExtractorsFactory {
    public DefaultExtractorsFactory setTsExtractorFlags(int flags) {
        return this;
    }
}
