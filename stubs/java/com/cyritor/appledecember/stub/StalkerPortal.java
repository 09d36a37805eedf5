/*
 * Stand-in for a Stalker middleware portal: the loader's JSON API (GET ...load.php?type=&action=)
 * that StalkerProtocol calls, answered from the "stalker" key of the stand-in server's data file.
 * The account is the one whose MAC the "mac" cookie names; the handshake hands out a token that
 * every other call must carry (Authorization: Bearer), else it answers 403 "Authorization failed.",
 * as it does for an account that is expired, not active or not logged in yet.
 */
package com.cyritor.appledecember.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StalkerPortal implements HttpHandler {
    static final Pattern CHANNEL = Pattern.compile("/ch/(\\d+)");
    static final Pattern FILE = Pattern.compile("/media/file_(\\w+)_(\\d+)_(\\d+)\\.mpg");
    static final Pattern SEASON = Pattern.compile("/media/s(\\w+)_(\\d+)\\.mpg");
    static final Pattern MOVIE = Pattern.compile("/media/(\\w+)\\.mpg");

    final StubServer server;
    final JSONObject data;
    final int pageSize;
    /** token -> [MAC, "1" once logged in with login and password] */
    final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    final Map<String, List<String>> history = new ConcurrentHashMap<>();

    StalkerPortal(StubServer server, JSONObject data) {
        this.server = server;
        this.data = data == null ? new JSONObject() : data;
        this.pageSize = this.data.optInt("page_size", 14);
    }

    /** What a device did that leaves no answer to read back: "play 101", "stop", "fav 101,102". */
    public List<String> history(String mac) {
        return history.computeIfAbsent(mac.toUpperCase(Locale.ROOT), k -> Collections.synchronizedList(new ArrayList<>()));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = StubServer.query(ex);
            String mac = cookie(ex, "mac").toUpperCase(Locale.ROOT);
            String call = q.get("type") + "." + q.get("action");
            if (call.equals("stb.handshake")) {
                String token = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
                tokens.put(token, new String[]{mac, ""});
                reply(ex, new JSONObject().put("token", token).put("random", UUID.randomUUID().toString()));
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String[] session = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
            if (session == null || !session[0].equals(mac)) {
                StubServer.send(ex, 403, "text/plain", "Authorization failed.");
                return;
            }
            JSONObject account = account(mac);
            if (call.equals("stb.get_profile")) {
                reply(ex, profile(account, session));
                return;
            }
            if (call.equals("stb.do_auth")) {
                boolean ok = account != null && account.has("login")
                        && account.getString("login").equals(q.get("login"))
                        && account.optString("password").equals(q.get("password"));
                if (ok) {
                    session[1] = "1";
                }
                reply(ex, ok);
                return;
            }
            if (profile(account, session).getInt("status") != 0) {
                StubServer.send(ex, 403, "text/plain", "Authorization failed.");
                return;
            }
            Object js = answer(call, q, account, cookie(ex, "timezone"));
            if (js == null) {
                StubServer.send(ex, 404, "text/plain", "Unknown action " + call);
            } else {
                reply(ex, js);
            }
        } catch (JSONException | RuntimeException e) {
            StubServer.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    Object answer(String call, Map<String, String> q, JSONObject account, String zone) throws JSONException {
        String mac = account.getString("mac").toUpperCase(Locale.ROOT);
        int page = Math.max(1, parseInt(q.get("p"), 1));
        switch (call) {
            case "itv.get_genres":
                return categories(data.optJSONArray("genres"));
            case "itv.get_ordered_list": {
                String genre = q.getOrDefault("genre", "*");
                List<JSONObject> list = new ArrayList<>();
                JSONArray all = data.optJSONArray("channels");
                for (int i = 0; all != null && i < all.length(); i++) {
                    JSONObject c = all.getJSONObject(i);
                    if (genre.equals("*") || genre.equals(c.getString("genre"))) {
                        list.add(channel(c, i));
                    }
                }
                return page(list, page);
            }
            case "itv.create_link": {
                Matcher m = CHANNEL.matcher(q.getOrDefault("cmd", ""));
                if (!m.find() || channelIndex(m.group(1)) < 0) {
                    return new JSONObject().put("cmd", "").put("error", "nothing_to_play");
                }
                // a channel that is "off_air" in the data gets a link that nothing answers
                String live = "stalker/live/" + m.group(1) + "_" + ticket() + ".ts";
                boolean offAir = data.getJSONArray("channels").getJSONObject(channelIndex(m.group(1))).optBoolean("off_air");
                return new JSONObject().put("id", m.group(1))
                        .put("cmd", "ffrt " + (offAir ? server.base() + "/stream/" + live : server.streamUrl(live)));
            }
            case "itv.get_short_epg":
                return shortEpg(q.get("ch_id"), parseInt(q.get("size"), 4), zone);
            case "itv.set_fav":
                history(mac).add("fav " + q.getOrDefault("fav_ch", ""));
                return true;
            case "vod.get_categories":
                return categories(data.optJSONArray("vod_categories"));
            case "vod.get_ordered_list": {
                String cat = q.getOrDefault("category", "*");
                List<JSONObject> list = new ArrayList<>();
                JSONArray all = data.optJSONArray("movies");
                for (int i = 0; all != null && i < all.length(); i++) {
                    JSONObject mv = all.getJSONObject(i);
                    if (cat.equals("*") || cat.equals(mv.getString("category"))) {
                        list.add(new JSONObject().put("id", mv.getString("id")).put("name", mv.getString("name"))
                                .put("description", mv.optString("description")).put("year", mv.optString("year"))
                                .put("time", mv.optInt("minutes")).put("category_id", mv.getString("category"))
                                .put("screenshot_uri", "").put("cmd", "/media/" + mv.getString("id") + ".mpg"));
                    }
                }
                return page(list, page);
            }
            case "vod.create_link":
                return vodLink(q.getOrDefault("cmd", ""), q.getOrDefault("series", ""));
            case "series.get_categories":
                return categories(data.optJSONArray("series_categories"));
            case "series.get_ordered_list":
                return page(seriesItems(q), page);
            case "stb.get_settings":
                return new JSONObject().put("parent_password", account.optString("parent_password", "0000"));
            case "stb.set_parent_password":
                synchronized (account) {
                    String pass = q.getOrDefault("pass", "");
                    if (!account.optString("parent_password", "0000").equals(q.get("parent_password"))
                            || pass.isEmpty() || !pass.equals(q.get("repeat_pass"))) {
                        return false;
                    }
                    account.put("parent_password", pass);
                    return true;
                }
            case "stb.log":
                history(mac).add(q.get("real_action") + (q.getOrDefault("content_id", "").isEmpty() ? "" : " " + q.get("content_id")));
                return 1;
            case "watchdog.get_events": {
                JSONObject msg = account.optJSONObject("message");
                if (msg == null || msg.optBoolean("confirmed")) {
                    return new JSONObject().put("data", new JSONObject().put("msgs", 0));
                }
                return new JSONObject().put("data", new JSONObject().put("id", msg.getString("id"))
                        .put("event", "send_msg").put("msg", msg.getString("text"))
                        .put("need_confirm", msg.optInt("need_confirm", 1)).put("reboot_after_ok", 0));
            }
            case "watchdog.confirm_event": {
                JSONObject msg = account.optJSONObject("message");
                boolean ok = msg != null && msg.getString("id").equals(q.get("event_active_id"));
                if (ok) {
                    msg.put("confirmed", true);
                }
                return ok;
            }
            default:
                return null;
        }
    }

    /** status 0: active; 2: log in with login and password first; 1: refused (blocked "1": not active, else expired). */
    JSONObject profile(JSONObject account, String[] session) throws JSONException {
        JSONObject p = new JSONObject().put("status", 0).put("blocked", "0");
        if (account == null || !account.optBoolean("active", true)) {
            return p.put("status", 1).put("blocked", "1").put("msg", "Your STB is blocked. Call the provider.");
        }
        String expires = account.optString("expires", "");
        p.put("id", account.optString("mac")).put("name", account.optString("name"))
                .put("parent_password", account.optString("parent_password", "0000"))
                .put("expire_billing_date", expires);
        if (!expires.isEmpty() && parseDate(expires, "UTC").before(new Date())) {
            return p.put("status", 1).put("msg", "Your account has expired. Call the provider.");
        }
        if (account.has("login") && !session[1].equals("1")) {
            return p.put("status", 2).put("msg", "Log in with your login and password.");
        }
        return p;
    }

    JSONArray categories(JSONArray cats) throws JSONException {
        JSONArray out = new JSONArray().put(new JSONObject().put("id", "*").put("title", "All").put("alias", "all").put("censored", 0));
        for (int i = 0; cats != null && i < cats.length(); i++) {
            JSONObject c = cats.getJSONObject(i);
            out.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title"))
                    .put("alias", c.getString("title").toLowerCase(Locale.ROOT)).put("censored", c.optInt("censored")));
        }
        return out;
    }

    JSONObject page(List<JSONObject> list, int page) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(list.size(), page * pageSize); i++) {
            items.put(list.get(i));
        }
        return new JSONObject().put("total_items", list.size()).put("max_page_items", pageSize)
                .put("selected_item", 0).put("cur_page", page).put("data", items);
    }

    JSONObject channel(JSONObject c, int index) throws JSONException {
        String id = String.valueOf(c.getInt("id"));
        String cmd = "ffrt http://localhost/ch/" + id + "_";
        boolean censored = false;
        JSONArray genres = data.optJSONArray("genres");
        for (int i = 0; genres != null && i < genres.length(); i++) {
            JSONObject g = genres.getJSONObject(i);
            censored |= g.getString("id").equals(c.getString("genre")) && g.optInt("censored") == 1;
        }
        return new JSONObject().put("id", id).put("name", c.getString("name"))
                .put("number", String.valueOf(c.optInt("number", index + 1))).put("cmd", cmd)
                .put("logo", c.optString("logo")).put("tv_genre_id", c.getString("genre"))
                .put("tv_archive", c.optInt("archive")).put("use_http_tmp_link", "1")
                .put("censored", censored ? 1 : 0)
                .put("cmds", new JSONArray().put(new JSONObject().put("id", String.valueOf(c.getInt("id") * 10 + 1))
                        .put("ch_id", id).put("url", cmd)));
    }

    int channelIndex(String id) throws JSONException {
        JSONArray all = data.optJSONArray("channels");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (String.valueOf(all.getJSONObject(i).getInt("id")).equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The programs of the data's "epg" list, run in a loop from midnight UTC, each channel starting
     * at its own offset into the list: the one running now and those after it.
     */
    JSONArray shortEpg(String chId, int size, String zone) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray day = data.optJSONArray("epg");
        int index = channelIndex(chId == null ? "" : chId);
        if (index < 0 || day == null || day.length() == 0) {
            return out;
        }
        // The programme guide is made up here rather than read from a stored schedule: the data's
        // "epg" entries are replayed back to back from midnight UTC of the current day, with the
        // channel's position in "channels" choosing the first entry. For example, with three
        // entries the channel at index 4 starts at entry 1. Entries that ended before now are
        // skipped until size programmes are collected.
        long now = System.currentTimeMillis() / 1000;
        long start = now - now % 86400;
        int i = index % day.length();
        SimpleDateFormat full = format("yyyy-MM-dd HH:mm:ss", zone);
        SimpleDateFormat hm = format("HH:mm", zone);
        while (out.length() < size) {
            JSONObject p = day.getJSONObject(i);
            long stop = start + p.getInt("minutes") * 60L;
            if (stop > now) {
                out.put(new JSONObject().put("id", chId + "_" + start).put("ch_id", chId)
                        .put("time", full.format(new Date(start * 1000))).put("time_to", full.format(new Date(stop * 1000)))
                        .put("duration", stop - start).put("start_timestamp", start).put("stop_timestamp", stop)
                        .put("t_time", hm.format(new Date(start * 1000))).put("t_time_to", hm.format(new Date(stop * 1000)))
                        .put("name", p.getString("name")).put("descr", p.optString("descr")));
            }
            start = stop;
            i = (i + 1) % day.length();
        }
        return out;
    }

    /**
     * series.get_ordered_list: the series of a category; with movie_id its seasons (each with its
     * cmd and episode numbers); with season_id and episode_id too an episode's file.
     */
    List<JSONObject> seriesItems(Map<String, String> q) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = data.optJSONArray("series");
        String cat = q.getOrDefault("category", "*"), id = q.getOrDefault("movie_id", "");
        String season = q.getOrDefault("season_id", ""), episode = q.getOrDefault("episode_id", "");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            String sid = s.getString("id");
            if (id.isEmpty()) {
                if (cat.equals("*") || cat.equals(s.getString("category"))) {
                    list.add(new JSONObject().put("id", sid).put("name", s.getString("name"))
                            .put("description", s.optString("description")).put("category_id", s.getString("category"))
                            .put("screenshot_uri", "").put("cmd", "/media/" + sid + ".mpg"));
                }
                continue;
            }
            if (!id.equals(sid)) {
                continue;
            }
            JSONArray seasons = s.getJSONArray("seasons");
            for (int n = 1; n <= seasons.length(); n++) {
                JSONArray eps = seasons.getJSONArray(n - 1);
                String seasonId = sid + ":" + n;
                if (season.isEmpty()) {
                    JSONArray numbers = new JSONArray();
                    for (int e = 1; e <= eps.length(); e++) {
                        numbers.put(e);
                    }
                    list.add(new JSONObject().put("id", seasonId).put("name", "Season " + n).put("movie_id", sid)
                            .put("is_season", true).put("series", numbers).put("cmd", "/media/s" + sid + "_" + n + ".mpg"));
                    continue;
                }
                for (int e = 1; season.equals(seasonId) && e <= eps.length(); e++) {
                    String episodeId = seasonId + ":" + e;
                    if (episode.equals(episodeId)) {
                        String file = sid + "_" + n + "_" + e;
                        list.add(new JSONObject().put("id", file).put("is_file", true).put("cmd", "/media/file_" + file + ".mpg"));
                    }
                }
            }
        }
        return list;
    }

    /** vod.create_link: a movie's cmd, a season's cmd with the episode number, or an episode file's cmd. */
    JSONObject vodLink(String cmd, String series) throws JSONException {
        String name = null;
        JSONObject media = null;
        Matcher m;
        if ((m = FILE.matcher(cmd)).find()) {
            name = episode(m.group(1), parseInt(m.group(2), 0), parseInt(m.group(3), 0));
        } else if ((m = SEASON.matcher(cmd)).find()) {
            name = episode(m.group(1), parseInt(m.group(2), 0), parseInt(series, 0));
        } else if ((m = MOVIE.matcher(cmd)).find()) {
            JSONArray all = data.optJSONArray("movies");
            for (int i = 0; all != null && i < all.length(); i++) {
                if (all.getJSONObject(i).getString("id").equals(m.group(1))) {
                    name = "movie/" + m.group(1);
                    media = all.getJSONObject(i);
                }
            }
        }
        if (name == null) {
            return new JSONObject().put("cmd", "").put("error", "nothing_to_play");
        }
        if (media == null) {
            // an episode holds what its series says ("minutes" an episode, tracks)
            JSONArray all = data.optJSONArray("series");
            for (int i = 0; all != null && i < all.length(); i++) {
                if (all.getJSONObject(i).getString("id").equals(m.group(1))) {
                    media = all.getJSONObject(i);
                }
            }
        }
        return new JSONObject().put("cmd", "ffmpeg " + server.streamUrl("stalker/" + name + "_" + ticket() + ".mp4", media));
    }

    String episode(String sid, int season, int episode) throws JSONException {
        JSONArray all = data.optJSONArray("series");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            JSONArray seasons = s.getJSONArray("seasons");
            if (s.getString("id").equals(sid) && season >= 1 && season <= seasons.length()
                    && episode >= 1 && episode <= seasons.getJSONArray(season - 1).length()) {
                return "episode/" + sid + "_" + season + "_" + episode;
            }
        }
        return null;
    }

    JSONObject account(String mac) throws JSONException {
        JSONArray all = data.optJSONArray("accounts");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getString("mac").equalsIgnoreCase(mac)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    static String cookie(HttpExchange ex, String name) {
        Map<String, String> values = new HashMap<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String part : header.split(";")) {
                int i = part.indexOf('=');
                if (i > 0) {
                    values.put(part.substring(0, i).trim(), StubServer.decode(part.substring(i + 1).trim()));
                }
            }
        }
        return values.getOrDefault(name, "");
    }

    static String ticket() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static SimpleDateFormat format(String pattern, String zone) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(zone == null || zone.isEmpty() ? "UTC" : zone));
        return f;
    }

    static Date parseDate(String s, String zone) {
        try {
            return format("yyyy-MM-dd HH:mm:ss", zone).parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date " + s);
        }
    }

    static void reply(HttpExchange ex, Object js) throws IOException, JSONException {
        StubServer.send(ex, 200, "application/json", new JSONObject().put("js", js).toString());
    }
}
