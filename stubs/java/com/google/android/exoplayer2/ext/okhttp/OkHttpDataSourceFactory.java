package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Stand-in for ExoPlayer 2.10's OkHttpDataSourceFactory: a GET through the given client. */
public class OkHttpDataSourceFactory implements DataSource.Factory {
    private final OkHttpClient client;
    private final String userAgent;

    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent) {
        this.client = client;
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                Request request = new Request.Builder().url(uri.toString()).header("User-Agent", userAgent).build();
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    // The real OkHttpDataSource throws InvalidResponseCodeException, an
                    // IOException subclass carrying the code; this stub throws a plain
                    // IOException.
                    throw new IOException("HTTP " + response.code() + " for " + uri);
                }
                return response.body().byteStream();
            }
        };
    }
}
