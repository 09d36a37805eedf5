package com.google.android.exoplayer2.source.hls;

/** Stand-in for ExoPlayer 2.10's DefaultHlsExtractorFactory: the stand-in reads playlists only. */
public class DefaultHlsExtractorFactory {
}
