/*
 * Stand-in for the servers the app talks to and that can't be had here: one small JDK HTTP server
 * on 127.0.0.1 that answers as the Stalker portal (StalkerPortal), and as the other parts that
 * register below, each from its key of the data file (stubs/data/server.json). It also serves the
 * stream addresses those parts hand out (GET /stream/...): a small body, 404 for an unknown one.
 */
package com.cyritor.appledecember.stub;

import com.cyritor.appledecember.Config.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    final HttpServer http;
    final ExecutorService pool;
    final Map<String, JSONObject> streams = new ConcurrentHashMap<>();
    public final StalkerPortal stalker;

    StubServer(JSONObject data, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/stream/", this::stream);
        stalker = new StalkerPortal(this, data.optJSONObject("stalker"));
        http.createContext("/stalker_portal/", stalker);
        XtreamApi.register(this, data.optJSONObject("xtream"));
        Backend.register(this, data.optJSONObject("backend"));
        http.start();
    }

    /** Starts on a free port. */
    public static StubServer start(File dataFile) throws IOException {
        return start(dataFile, 0);
    }

    public static StubServer start(File dataFile, int port) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        try {
            return new StubServer(new JSONObject(text), port);
        } catch (org.json.JSONException e) {
            throw new IOException("bad data file " + dataFile, e);
        }
    }

    /** "http://127.0.0.1:PORT" */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Points every Constants field that holds a server address at this server, keeping its path. */
    public void useForConstants() {
        for (Field f : Constants.class.getFields()) {
            int m = f.getModifiers();
            if (f.getType() != String.class || !Modifier.isStatic(m) || Modifier.isFinal(m)) {
                continue;
            }
            try {
                String v = (String) f.get(null);
                if (v != null && v.matches("https?://[^/?]+.*")) {
                    f.set(null, base() + v.replaceFirst("https?://[^/?]+", ""));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Registers a stream address under /stream/ and returns it whole. */
    public String streamUrl(String name) {
        return streamUrl(name, new JSONObject());
    }

    /** The same for a file that holds media (its "minutes", "audio" and "subtitles"; see mediaHeaders). */
    public String streamUrl(String name, JSONObject media) {
        streams.put("/stream/" + name, media);
        return base() + "/stream/" + name;
    }

    /**
     * What a file holds, as the player stand-ins read it from its answer's headers: its length in
     * seconds (X-Content-Duration, from "minutes") and its audio and subtitle track names
     * (X-Audio-Tracks, X-Subtitle-Tracks, comma-separated).
     */
    public static void mediaHeaders(HttpExchange ex, JSONObject media) {
        if (media.has("minutes")) {
            ex.getResponseHeaders().set("X-Content-Duration", String.valueOf(media.optInt("minutes") * 60));
        }
        String[][] tracks = {{"audio", "X-Audio-Tracks"}, {"subtitles", "X-Subtitle-Tracks"}};
        for (String[] t : tracks) {
            JSONArray names = media.optJSONArray(t[0]);
            StringBuilder value = new StringBuilder();
            for (int i = 0; names != null && i < names.length(); i++) {
                value.append(i > 0 ? "," : "").append(names.optString(i));
            }
            if (names != null) {
                ex.getResponseHeaders().set(t[1], value.toString());
            }
        }
    }

    void stream(HttpExchange ex) throws IOException {
        JSONObject media = streams.get(ex.getRequestURI().getPath());
        if (media != null) {
            mediaHeaders(ex, media);
            send(ex, 200, "video/mp2t", "stand-in stream " + ex.getRequestURI().getPath() + "\n");
        } else {
            send(ex, 404, "text/plain", "Not Found");
        }
    }

    public static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
                } else if (!pair.isEmpty()) {
                    q.put(decode(pair), "");
                }
            }
        }
        return q;
    }

    public static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    /** Starts the server from a data file (default stubs/data/server.json) on a port (default 8080). */
    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 0 ? args[0] : "stubs/data/server.json");
        StubServer s = start(data, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("stand-in server at " + s.base());
    }
}
