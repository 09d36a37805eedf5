/*
 * Stand-in for the app's own backend and the outside services HomeActivity asks, part of the
 * stand-in server StubServer, each computed from the request and the "backend" key of
 * stubs/data/server.json: the portal address, scrolling info, update answers and device data
 * under each base address (/backend/, /backup/, /remote/), the backup address (/backup), the
 * caller's public IP (/ip), its place (/place/{ip}), the weather of a place (/weather), the
 * APK files (/apk/{name}) and the remote-config database's JSON (/firebase/{path}.json).
 * A key set to null (or left out) makes its endpoint answer 404.
 */
package com.cyritor.appledecember.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Backend implements HttpHandler {
    private final StubServer owner;
    private final JSONObject data;

    private Backend(StubServer owner, JSONObject data) {
        this.owner = owner;
        this.data = data;
    }

    /** Serves the backend's paths; data is the data file's "backend". Points the Firebase stand-in here. */
    static void register(StubServer owner, JSONObject data) {
        Backend backend = new Backend(owner, data);
        for (String path : new String[]{"/backend/", "/backup", "/remote/", "/ip", "/place/", "/weather", "/apk/", "/firebase/"}) {
            owner.http.createContext(path, backend);
        }
        System.setProperty("appledecember.firebase", owner.base() + "/firebase");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] parts = path.substring(1).split("/", 2);
            String rest = parts.length > 1 ? parts[1] : "";
            Object answer = null;
            if (data == null) {
                answer = null;
            } else if (path.equals("/backup") || path.equals("/backup/")) {
                answer = data.opt("backup");
            } else if (parts[0].matches("backend|backup|remote")) {
                answer = base(ex, parts[0], rest);
            } else if (parts[0].equals("ip")) {
                answer = data.optBoolean("ip") ? ex.getRemoteAddress().getAddress().getHostAddress() : null;
            } else if (parts[0].equals("place")) {
                JSONObject place = data.optJSONObject("places") == null ? null : data.getJSONObject("places").optJSONObject(rest);
                answer = place == null ? null : new JSONObject().put("lat", place.get("lat")).put("lon", place.get("lon"));
            } else if (parts[0].equals("weather")) {
                answer = weather(ex, XtreamApi.params(ex));
                if (answer == null) {
                    return;
                }
            } else if (parts[0].equals("apk")) {
                JSONArray apks = data.optJSONArray("apks");
                for (int i = 0; apks != null && i < apks.length(); i++) {
                    if (apks.getString(i).equals(rest)) {
                        sendApk(ex, rest);
                        return;
                    }
                }
            } else if (parts[0].equals("firebase") && !data.isNull("firebase")) {
                // the remote-config database: the value at the path, "null" where it holds nothing
                Object node = data.get("firebase");
                for (String key : rest.replaceFirst("\\.json$", "").split("/")) {
                    if (!key.isEmpty()) {
                        node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
                    }
                }
                answer = node == null ? "null" : node;
            }
            if (answer == null || answer == JSONObject.NULL) {
                StubServer.send(ex, 404, "text/plain", "Not Found");
            } else {
                StubServer.send(ex, 200, answer instanceof String ? "text/plain" : "application/json",
                        String.valueOf(answer).replace("{server}", owner.base()));
            }
        } catch (Exception e) {
            StubServer.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /**
     * The endpoints under a base address: portal (the answer of that base in "portal"), info,
     * update/{version}, update/mac/{mac} and device (a POSTed form is kept in "devices", a GET
     * answers those kept).
     */
    private Object base(HttpExchange ex, String base, String rest) throws Exception {
        if (rest.equals("portal")) {
            return data.optJSONObject("portal") == null ? null : data.getJSONObject("portal").optJSONObject(base);
        } else if (rest.equals("info")) {
            return data.optJSONObject("info");
        } else if (rest.equals("device")) {
            synchronized (data) {
                if (!data.has("devices")) {
                    data.put("devices", new JSONArray());
                }
                if (!"POST".equals(ex.getRequestMethod())) {
                    return data.getJSONArray("devices");
                }
                data.getJSONArray("devices").put(new JSONObject(XtreamApi.params(ex)));
            }
            return "ok";
        } else if (rest.startsWith("update/")) {
            JSONObject update = data.optJSONObject("update");
            if (update == null) {
                return null;
            }
            boolean newer;
            if (rest.startsWith("update/mac/")) {
                newer = false;
                String mac = rest.substring("update/mac/".length());
                JSONArray macs = update.optJSONArray("macs");
                for (int i = 0; macs != null && i < macs.length(); i++) {
                    newer |= macs.getString(i).equalsIgnoreCase(mac);
                }
            } else {
                newer = compare(update.getString("version"), rest.substring("update/".length())) > 0;
            }
            return newer ? new JSONObject().put("file", update.getString("file")) : new JSONArray();
        }
        return null;
    }

    /** Compares two dotted version numbers. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /**
     * The weather of the place at lat/lon: its "city" as location and its "weather" fields. A
     * wrong APPID answers 401 here (null returned); an unknown place gives JSONObject.NULL (404).
     */
    private Object weather(HttpExchange ex, Map<String, String> p) throws Exception {
        if (!data.optString("appid").equals(p.get("APPID"))) {
            StubServer.send(ex, 401, "application/json", "{\"message\":\"Invalid APPID\"}");
            return null;
        }
        JSONObject places = data.optJSONObject("places");
        for (Iterator<String> it = places == null ? new JSONObject().keys() : places.keys(); it.hasNext(); ) {
            JSONObject place = places.getJSONObject(it.next());
            if (place.optString("lat").equals(p.get("lat")) && place.optString("lon").equals(p.get("lon"))
                    && place.optJSONObject("weather") != null) {
                return new JSONObject(place.getJSONObject("weather").toString()).put("location", place.optString("city"));
            }
        }
        return JSONObject.NULL;
    }

    /** A small package made here (a zip holding a note with its name), sent with its length. */
    private static void sendApk(HttpExchange ex, String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("assets/name.txt"));
            zip.write(("Stand-in package " + name + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = ex.getResponseBody()) {
            bytes.writeTo(out);
        }
        ex.close();
    }
}
