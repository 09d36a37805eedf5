/*
 * Stand-in for an Xtream ("M3U") IPTV server, part of the stand-in server StubServer: the player
 * API (player_api.php: login with user and server info, live, VOD and series categories and
 * streams, series info, short EPG), the redirect probe on "/" and the stream files, each computed
 * from the request and the "xtream" key of stubs/data/server.json.
 */
package com.cyritor.appledecember.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;

/**
 * Answers Xtream player API calls, the "/" redirect probe and stream-file requests from the
 * "xtream" data alone, so unlike a real panel it keeps no live state: no answer depends on earlier
 * requests or on open connections.
 */
final class XtreamApi implements HttpHandler {
    private static final DateTimeFormatter EPG_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final StubServer owner;
    private final JSONObject data;

    private XtreamApi(StubServer owner, JSONObject data) {
        this.owner = owner;
        this.data = data;
    }

    /** Serves the player API and, on "/", the redirect probe and the stream files; data is the data file's "xtream". */
    static void register(StubServer owner, JSONObject data) {
        XtreamApi api = new XtreamApi(owner, data);
        owner.http.createContext("/player_api.php", api);
        owner.http.createContext("/", api);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (data == null) {
                StubServer.send(ex, 404, "text/plain", "Not Found");
            } else if (path.equals("/player_api.php")) {
                api(ex, params(ex));
            } else if (path.equals("/")) {
                String target = data.isNull("redirect") ? "" : data.getString("redirect");
                if (target.isEmpty()) {
                    StubServer.send(ex, 200, "text/plain", "");
                } else {
                    ex.getResponseHeaders().set("Location", target.replace("{server}", owner.base()) + "/");
                    StubServer.send(ex, 302, "text/plain", "");
                }
            } else {
                file(ex, path);
            }
        } catch (Exception e) {
            StubServer.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private void api(HttpExchange ex, Map<String, String> p) throws Exception {
        ZoneId zone = ZoneId.of(data.optString("timezone", "UTC"));
        JSONObject account = account(p.get("username"), p.get("password"));
        String action = p.get("action");
        if (action == null || account == null || expired(account, zone)) {
            StubServer.send(ex, 200, "application/json", login(ex, account, zone).toString());
            return;
        }
        Object answer;
        switch (action) {
            case "get_live_categories":
                answer = list("live_categories", null, null);
                break;
            case "get_live_streams":
                answer = list("live_streams", p.get("category_id"), "live");
                break;
            case "get_vod_categories":
                answer = list("vod_categories", null, null);
                break;
            case "get_vod_streams":
                answer = list("vod_streams", p.get("category_id"), "movie");
                break;
            case "get_series_categories":
                answer = list("series_categories", null, null);
                break;
            case "get_series":
                answer = list("series", p.get("category_id"), "series");
                break;
            case "get_series_info":
                answer = seriesInfo(p.get("series_id"));
                break;
            case "get_short_epg":
                answer = shortEpg(zone, p.get("stream_id"), p.get("limit"));
                break;
            default:
                answer = new JSONArray();
        }
        StubServer.send(ex, 200, "application/json", answer.toString());
    }

    private JSONObject login(HttpExchange ex, JSONObject account, ZoneId zone) throws Exception {
        JSONObject user = new JSONObject();
        if (account == null) {
            user.put("auth", 0);
        } else {
            user.put("username", account.getString("username"));
            user.put("password", account.getString("password"));
            user.put("message", "");
            user.put("auth", 1);
            user.put("status", expired(account, zone) ? "Expired" : "Active");
            long exp = expiry(account, zone);
            user.put("exp_date", exp < 0 ? JSONObject.NULL : String.valueOf(exp));
            // These three values are fixed for every account, whereas a real panel reports each
            // account's own trial status, its open connections and its connection limit.
            user.put("is_trial", "0");
            user.put("active_cons", "0");
            user.put("max_connections", "1");
            user.put("allowed_output_formats", new JSONArray().put("m3u8").put("ts"));
        }
        JSONObject server = new JSONObject();
        server.put("url", ex.getLocalAddress().getAddress().getHostAddress());
        server.put("port", String.valueOf(ex.getLocalAddress().getPort()));
        server.put("https_port", "");
        server.put("server_protocol", "http");
        server.put("timezone", zone.getId());
        server.put("timestamp_now", Instant.now().getEpochSecond());
        server.put("time_now", EPG_TIME.withZone(zone).format(Instant.now()));
        return new JSONObject().put("user_info", user).put("server_info", server);
    }

    private JSONObject account(String user, String pass) {
        JSONArray accounts = data.optJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject a = accounts.optJSONObject(i);
            if (a.optString("username").equals(user) && a.optString("password").equals(pass)) {
                return a;
            }
        }
        return null;
    }

    /** The account's expiry in epoch seconds (start of its "exp_date" day in the server's zone), -1 when it has none. */
    private static long expiry(JSONObject account, ZoneId zone) {
        if (account.isNull("exp_date")) {
            return -1;
        }
        return LocalDate.parse(account.optString("exp_date")).atStartOfDay(zone).toEpochSecond();
    }

    private static boolean expired(JSONObject account, ZoneId zone) {
        long exp = expiry(account, zone);
        return exp >= 0 && exp <= Instant.now().getEpochSecond();
    }

    /** The data's list under key, of one category when catId is given, numbered and typed when type is given. */
    private JSONArray list(String key, String catId, String type) throws Exception {
        JSONArray all = data.optJSONArray(key);
        JSONArray out = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject item = new JSONObject(all.getJSONObject(i).toString());
            if (catId != null && !catId.isEmpty() && !catId.equals(item.optString("category_id"))) {
                continue;
            }
            if (type != null) {
                item.put("num", i + 1);
                if (!type.equals("series")) {
                    item.put("stream_type", type);
                }
                if (!item.has("stream_icon") && !type.equals("series")) {
                    item.put("stream_icon", "");
                }
            } else if (!item.has("parent_id")) {
                item.put("parent_id", 0);
            }
            out.put(item);
        }
        return out;
    }

    /** Seasons, info and episodes (keyed by season number) of one series, from "episodes": {series id: {season: [..]}}. */
    private JSONObject seriesInfo(String seriesId) throws Exception {
        JSONObject out = new JSONObject();
        JSONArray seasons = new JSONArray();
        JSONObject episodes = new JSONObject();
        JSONObject bySeason = data.optJSONObject("episodes") == null ? null : data.getJSONObject("episodes").optJSONObject(String.valueOf(seriesId));
        Iterator<String> keys = bySeason == null ? new JSONObject().keys() : bySeason.keys();
        while (keys.hasNext()) {
            String season = keys.next();
            JSONArray eps = bySeason.getJSONArray(season);
            JSONArray list = new JSONArray();
            for (int i = 0; i < eps.length(); i++) {
                JSONObject ep = new JSONObject(eps.getJSONObject(i).toString());
                ep.put("episode_num", i + 1);
                ep.put("season", Integer.parseInt(season));
                if (!ep.has("info")) {
                    ep.put("info", new JSONObject());
                }
                list.put(ep);
            }
            episodes.put(season, list);
            seasons.put(new JSONObject().put("season_number", Integer.parseInt(season))
                    .put("name", "Season " + season).put("episode_count", eps.length()).put("cover", ""));
        }
        JSONArray series = data.optJSONArray("series");
        for (int i = 0; series != null && i < series.length(); i++) {
            if (series.getJSONObject(i).optString("series_id").equals(seriesId)) {
                out.put("info", series.getJSONObject(i));
            }
        }
        return out.put("seasons", seasons).put("episodes", episodes);
    }

    /**
     * The next programmes of a channel: the channel's titles from "epg" {stream id: [title..]},
     * one per slot of "epg_minutes", starting with the slot that holds now, in the server's zone.
     */
    private JSONObject shortEpg(ZoneId zone, String streamId, String limit) throws Exception {
        JSONArray listings = new JSONArray();
        JSONArray titles = data.optJSONObject("epg") == null ? null : data.getJSONObject("epg").optJSONArray(String.valueOf(streamId));
        if (titles != null && titles.length() > 0) {
            long slot = data.optInt("epg_minutes", 60) * 60L;
            long first = Instant.now().getEpochSecond() / slot;
            int count = limit == null || limit.isEmpty() ? 4 : Integer.parseInt(limit);
            DateTimeFormatter fmt = EPG_TIME.withZone(zone);
            Base64.Encoder b64 = Base64.getEncoder();
            for (int i = 0; i < count; i++) {
                long start = (first + i) * slot;
                // Programmes come from cycling the data's titles over equal slots counted from the
                // epoch, not from a broadcast schedule; with titles [A, B] and 60-minute slots,
                // consecutive hours alternate A, B, A.
                String title = titles.getString((int) ((first + i) % titles.length()));
                JSONObject p = new JSONObject();
                p.put("id", String.valueOf(first + i));
                p.put("epg_id", streamId);
                p.put("title", b64.encodeToString(title.getBytes(StandardCharsets.UTF_8)));
                p.put("lang", "en");
                p.put("start", fmt.format(Instant.ofEpochSecond(start)));
                p.put("end", fmt.format(Instant.ofEpochSecond(start + slot)));
                // The description is only "About " followed by the title, not real programme text.
                p.put("description", b64.encodeToString(("About " + title).getBytes(StandardCharsets.UTF_8)));
                p.put("channel_id", streamId);
                p.put("start_timestamp", String.valueOf(start));
                p.put("stop_timestamp", String.valueOf(start + slot));
                listings.put(p);
            }
        }
        return new JSONObject().put("epg_listings", listings);
    }

    /** Stream files: /{user}/{pass}/{id}[.ext], /live/.., /movie/.. and /series/.. (episode id). */
    private void file(HttpExchange ex, String path) throws Exception {
        String[] parts = path.substring(1).split("/");
        int at = parts.length == 4 ? 1 : 0;
        String kind = parts.length == 4 ? parts[0] : "live";
        if (parts.length < 3 || parts.length > 4 || (at == 1 && !kind.matches("live|movie|series"))) {
            StubServer.send(ex, 404, "text/plain", "Not Found");
            return;
        }
        ZoneId zone = ZoneId.of(data.optString("timezone", "UTC"));
        JSONObject account = account(parts[at], parts[at + 1]);
        if (account == null || expired(account, zone)) {
            StubServer.send(ex, account == null ? 401 : 403, "text/plain", account == null ? "Unauthorized" : "Expired");
            return;
        }
        String id = parts[at + 2].replaceFirst("\\.[^.]*$", "");
        JSONObject item = item(kind, id);
        if (item == null) {
            StubServer.send(ex, 404, "text/plain", "Not Found");
            return;
        }
        StubServer.mediaHeaders(ex, item);
        // The body is one line of text, not media, though its type says MPEG-TS; the duration and
        // track names reach the player only through the headers set above.
        StubServer.send(ex, 200, "video/mp2t", "stand-in stream " + path + "\n");
    }

    /** The stream or episode with that id, null if there is none. */
    private JSONObject item(String kind, String id) throws Exception {
        if (kind.equals("series")) {
            JSONObject all = data.optJSONObject("episodes");
            for (Iterator<String> s = all == null ? new JSONObject().keys() : all.keys(); s.hasNext(); ) {
                JSONObject seasons = all.getJSONObject(s.next());
                for (Iterator<String> n = seasons.keys(); n.hasNext(); ) {
                    JSONArray eps = seasons.getJSONArray(n.next());
                    for (int i = 0; i < eps.length(); i++) {
                        if (eps.getJSONObject(i).optString("id").equals(id)) {
                            return eps.getJSONObject(i);
                        }
                    }
                }
            }
            return null;
        }
        JSONArray streams = data.optJSONArray(kind.equals("live") ? "live_streams" : "vod_streams");
        for (int i = 0; streams != null && i < streams.length(); i++) {
            if (streams.getJSONObject(i).optString("stream_id").equals(id)) {
                return streams.getJSONObject(i);
            }
        }
        return null;
    }

    /** The query's parameters and, for a POST, the form body's. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.query(ex);
        if ("POST".equals(ex.getRequestMethod())) {
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    p.put(StubServer.decode(pair.substring(0, i)), StubServer.decode(pair.substring(i + 1)));
                }
            }
        }
        return p;
    }
}
