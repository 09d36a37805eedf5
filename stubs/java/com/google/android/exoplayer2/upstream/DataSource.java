package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for ExoPlayer 2.10's DataSource: opens an address and gives its body. */
public interface DataSource {
    /** Throws when the address does not answer or answers with an error. */
    InputStream open(Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
