package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.10's Format: what the stream says of one track (-1 when it does not say). */
public class Format {
    public final String sampleMimeType;
    public final String language;
    public final int bitrate;
    public final int width;
    public final int height;

    public Format(String sampleMimeType, String language, int bitrate, int width, int height) {
        this.sampleMimeType = sampleMimeType;
        this.language = language;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }
}
