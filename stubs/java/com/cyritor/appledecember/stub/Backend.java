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
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Backend implements HttpHandler {
    private final JSONObject data;

    private Backend(JSONObject data) {
        this.data = data;
    }

    static void register(HttpServer server, JSONObject data) {
        Backend backend = new Backend(data);
        for (String path : new String[]{"/backend/", "/backup", "/remote/", "/ip", "/place/", "/weather", "/apk/", "/firebase/"}) {
            server.createContext(path, backend);
        }
        // the Firebase stand-in reads the remote config from here
        System.setProperty("appledecember.firebase", "http://" + server.getAddress().getAddress().getHostAddress()
                + ":" + server.getAddress().getPort() + "/firebase");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            JSONObject b = data.optJSONObject("backend");
            String path = ex.getRequestURI().getPath();
            String[] parts = path.substring(1).split("/", 2);
            Object answer = null;
            if (b == null) {
                answer = null;
            } else if (path.equals("/backup") || path.equals("/backup/")) {
                answer = b.opt("backup");
            } else if (parts[0].matches("backend|backup|remote")) {
                answer = base(ex, b, parts[0], parts.length > 1 ? parts[1] : "");
            } else if (parts[0].equals("ip")) {
                answer = b.optBoolean("ip") ? ex.getRemoteAddress().getAddress().getHostAddress() : null;
            } else if (parts[0].equals("place")) {
                JSONObject place = b.optJSONObject("places") == null ? null : b.getJSONObject("places").optJSONObject(parts.length > 1 ? parts[1] : "");
                answer = place == null ? null : new JSONObject().put("lat", place.get("lat")).put("lon", place.get("lon"));
            } else if (parts[0].equals("weather")) {
                weather(ex, b, XtreamApi.params(ex));
                return;
            } else if (parts[0].equals("apk")) {
                JSONArray apks = b.optJSONArray("apks");
                String name = parts.length > 1 ? parts[1] : "";
                for (int i = 0; apks != null && i < apks.length(); i++) {
                    if (apks.getString(i).equals(name)) {
                        XtreamApi.sendBytes(ex, 200, "application/vnd.android.package-archive", apk(name));
                        return;
                    }
                }
            } else if (parts[0].equals("firebase") && !b.isNull("firebase")) {
                Object node = b.get("firebase");
                for (String key : (parts.length > 1 ? parts[1] : "").replaceFirst("\\.json$", "").split("/")) {
                    if (!key.isEmpty()) {
                        node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
                    }
                }
                answer = node == null ? JSONObject.NULL : node;
            }
            if (answer == null || answer == JSONObject.NULL && !parts[0].equals("firebase")) {
                XtreamApi.send(ex, 404, "text/plain", "not found");
            } else {
                XtreamApi.send(ex, 200, answer instanceof String ? "text/plain" : "application/json",
                        XtreamApi.expand(ex, answer instanceof String ? (String) answer : String.valueOf(answer)));
            }
        } catch (Exception e) {
            XtreamApi.send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /**
     * The endpoints under a base address: portal (the answer of that base in "portal"), info,
     * update/{version}, update/mac/{mac} and device (POSTed form, kept in "devices").
     */
    private static Object base(HttpExchange ex, JSONObject b, String base, String rest) throws Exception {
        if (rest.equals("portal")) {
            return b.optJSONObject("portal") == null ? null : b.getJSONObject("portal").optJSONObject(base);
        } else if (rest.equals("info")) {
            return b.optJSONObject("info");
        } else if (rest.equals("device")) {
            Map<String, String> params = XtreamApi.params(ex);
            if (!b.has("devices")) {
                b.put("devices", new JSONArray());
            }
            b.getJSONArray("devices").put(new JSONObject(params));
            return "ok";
        } else if (rest.startsWith("update/")) {
            JSONObject update = b.optJSONObject("update");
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
     * Answers the weather of the place at lat/lon: its "city" as location and its "weather"
     * fields; 401 for a wrong APPID, 404 for an unknown place.
     */
    private static void weather(HttpExchange ex, JSONObject b, Map<String, String> p) throws Exception {
        if (!b.optString("appid").equals(p.get("APPID"))) {
            XtreamApi.send(ex, 401, "application/json", "{\"message\":\"Invalid APPID\"}");
            return;
        }
        JSONObject places = b.optJSONObject("places");
        for (Iterator<String> it = places == null ? new JSONObject().keys() : places.keys(); it.hasNext(); ) {
            JSONObject place = places.getJSONObject(it.next());
            if (place.optString("lat").equals(p.get("lat")) && place.optString("lon").equals(p.get("lon"))
                    && place.optJSONObject("weather") != null) {
                JSONObject w = new JSONObject(place.getJSONObject("weather").toString());
                XtreamApi.send(ex, 200, "application/json", w.put("location", place.optString("city")).toString());
                return;
            }
        }
        XtreamApi.send(ex, 404, "text/plain", "not found");
    }

    /** A small package made here: a zip holding a note with the file's name. */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("assets/name.txt"));
            zip.write(("Stand-in package " + name + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
