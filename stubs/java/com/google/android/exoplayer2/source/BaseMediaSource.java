package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for ExoPlayer 2.10's BaseMediaSource: an address and the data source that opens it.
 * By default the stream names no tracks: it is ready once open and ends when its body ends.
 */
public abstract class BaseMediaSource {
    /** Hears, on the player's worker thread, the track groups for video, audio and text. */
    public interface ReadyCallback {
        void onReady(TrackGroupArray[] tracks);
    }

    private final DataSource.Factory dataSourceFactory;
    private final Uri uri;

    protected BaseMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    public InputStream open() throws IOException {
        return dataSourceFactory.createDataSource().open(uri);
    }

    /** Reads the opened stream, reports ready, and tells whether the stream came to its end. */
    public boolean play(InputStream in, ReadyCallback callback) throws IOException {
        callback.onReady(new TrackGroupArray[]{new TrackGroupArray(), new TrackGroupArray(), new TrackGroupArray()});
        byte[] buffer = new byte[8192];
        while (in.read(buffer) != -1) {
            // the stand-in decodes nothing
        }
        return true;
    }
}
