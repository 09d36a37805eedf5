/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path in the database whose value
 * is read once over HTTP ({address}/{path}.json, the address from FirebaseDatabase) and handed to
 * the listener on the main thread; onCancelled when the read fails. A removed listener is told nothing.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DatabaseReference {
    private final String path;
    private final Set<ValueEventListener> listeners = Collections.synchronizedSet(new HashSet<ValueEventListener>());

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * Firebase rejects names with . # $ [ ] by throwing DatabaseException; this stub joins any
     * name.
     */
    public DatabaseReference child(String name) {
        return new DatabaseReference(path + "/" + name);
    }

    /**
     * Reads once: unlike Firebase, later changes are never delivered, and the listener is not
     * returned.
     */
    public void addValueEventListener(final ValueEventListener listener) {
        listeners.add(listener);
        final String address = System.getProperty("appledecember.firebase",
                System.getProperty("appledecember.server", "http://127.0.0.1:8080") + "/firebase");
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(address + path + ".json").openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    if (conn.getResponseCode() != 200) {
                        throw new IllegalStateException("HTTP " + conn.getResponseCode());
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            body.write(buf, 0, n);
                        }
                    }
                    final DataSnapshot snapshot = new DataSnapshot(new JSONTokener(body.toString("UTF-8")).nextValue());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listeners.contains(listener)) {
                                listener.onDataChange(snapshot);
                            }
                        }
                    });
                } catch (Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listeners.contains(listener)) {
                                // The error carries no code or message, unlike Firebase's, whose
                                // getCode and getMessage describe the failure.
                                listener.onCancelled(new DatabaseError());
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
