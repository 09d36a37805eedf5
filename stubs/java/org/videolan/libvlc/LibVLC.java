package org.videolan.libvlc;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for libVLC's LibVLC (the native library cannot load on the JVM): the instance that
 * players are made from. It keeps the request headers set through setUserAgent, which its
 * players send when they open a stream. The options are taken and not read.
 */
public class LibVLC {
    final Map<String, String> headers = new LinkedHashMap<>();

    public LibVLC(Context context, List<String> options) {
    }

    /** Sends header name with value on every stream this instance opens. */
    public void setUserAgent(String name, String value) {
        headers.put(name, value);
    }

    public void release() {
    }
}
