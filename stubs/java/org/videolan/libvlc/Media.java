package org.videolan.libvlc;

import android.net.Uri;

/** Stand-in for libVLC's Media: the address a player opens, with its LibVLC's headers. */
public class Media {
    final LibVLC libVLC;
    final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    /** The player that was given this media keeps its own hold on it. */
    public void release() {
    }
}
