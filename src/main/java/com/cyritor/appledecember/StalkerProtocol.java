package com.cyritor.appledecember;

import android.content.Context;
import android.util.Log;

import com.cyritor.appledecember.Config.Constants;
import com.cyritor.appledecember.Models.Category;
import com.cyritor.appledecember.Models.Channel;
import com.cyritor.appledecember.Models.ChannelEPG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The client of a Stalker middleware portal: GET {host}{loader}?type=..&action=.. with the
 * device's MAC in a cookie and, after the handshake, its token (Authorization: Bearer). Each call
 * leaves its outcome in getLastError(): 0 ok, the HTTP status of a refused call (403: the token
 * was refused), -1 no or no readable answer, or the account's state from getProfiles().
 */
public class StalkerProtocol {
    static final String TAG = "StalkerProtocol";
    /** getProfiles() results besides 0 (active): the account is expired, must log in, is not active. */
    static final int EXPIRED = 1, LOGIN = 2, NOT_ACTIVE = 3;

    private static String ajaxLoader = Constants.Base_Loader;
    private static String portalClient = Constants.Base_Client;
    private static String parentPassword = Constants.parentPassword;
    static volatile int lastError = 0;

    public static void setAjaxLoader(String loader) {
        ajaxLoader = loader;
    }

    public static void setPortalClient(String client) {
        portalClient = client;
    }

    public static int getLastError() {
        return lastError;
    }

    public static String getParentPassword() {
        return parentPassword;
    }

    public static void setParentPassword(String password) {
        parentPassword = password;
    }

    /** The STB serial a portal knows a MAC by: the first 13 hex digits of its MD5, upper case. */
    public static String generateSerial(String mac) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(mac.getBytes("UTF-8"))) {
                hex.append(String.format("%02X", b));
            }
            return hex.substring(0, 13);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The handshake: a new token, or null. */
    public static String getBearer(String mac, String host) {
        JSONObject js = object(call(mac, host, null, "type=stb&action=handshake&token="));
        return js == null || js.optString("token").isEmpty() ? null : js.optString("token");
    }

    /** The account's state: 0 active, 1 expired, 2 must log in (doAuth), 3 not active, -1 no answer. */
    public static int getProfiles(String mac, String host, String token, Context context) {
        JSONObject js = object(call(mac, host, token, "type=stb&action=get_profile&hd=1&stb_type=MAG250&sn="
                + generateSerial(mac.replace(":", "%3A")) + "&not_valid_token=0&auth_second_step=1"));
        if (js == null) {
            return -1;
        }
        if (js.has("parent_password")) {
            parentPassword = js.optString("parent_password");
        }
        int status = js.optInt("status");
        int ret = "1".equals(js.optString("blocked")) ? NOT_ACTIVE : status == 0 ? 0 : status == 2 ? LOGIN : EXPIRED;
        if (ret != 0) {
            Log.d(TAG, "profile: " + js.optString("msg"));
        }
        lastError = ret;
        return ret;
    }

    public static boolean doAuth(String mac, String host, String token, String user, String pass) {
        Object js = call(mac, host, token, "type=stb&action=do_auth&login=" + enc(user) + "&password=" + enc(pass));
        if (Boolean.TRUE.equals(js)) {
            return true;
        }
        if (js != null) {
            lastError = LOGIN;
        }
        return false;
    }

    public static Vector<Category> getGenres(String mac, String host, String auth) {
        return categories(mac, host, auth, "itv");
    }

    /** Pages startPage (from 0) up to endPage of a genre; they also go into the category, with its totals. */
    public static Vector<Channel> getChannelsOfCat(String mac, String host, String auth, Category cat, int startPage, int endPage) {
        Vector<Channel> channels = new Vector<>();
        for (JSONObject o : items(mac, host, auth, "itv", "genre=" + enc(cat.getId()) + "&fav=0&sortby=number", cat, startPage, endPage)) {
            channels.add(Channel.fromJSON(o));
        }
        cat.getChannels().addAll(channels);
        return channels;
    }

    /** A channel's temporary stream address: a bare URL, "" on failure. */
    public static String createTmpUrl(String mac, String host, String auth, String cmd) {
        return link(mac, host, auth, "itv", cmd, "");
    }

    public static String createVodTmpUrl(String mac, String host, String auth, String cmd, String series, String forcedStorage) {
        return link(mac, host, auth, "vod", cmd, "&series=" + enc(series) + "&forced_storage=" + enc(forcedStorage));
    }

    /** An episode's address from its season's cmd and the episode number. */
    public static String createSeriesTmpUrl(String mac, String host, String auth, String cmd, String episode, String forcedStorage) {
        return createVodTmpUrl(mac, host, auth, cmd, episode, forcedStorage);
    }

    /** The id of an episode's first file (for createVodTmpUrl's "/media/file_ID.mpg"), "" if none. */
    public static String getPlayerVodFiles(String mac, String host, String auth, String catId, int chId, int page, String seasonId, String episodeId) {
        JSONObject js = object(call(mac, host, auth, "type=series&action=get_ordered_list&category=" + enc(catId)
                + "&movie_id=" + chId + "&season_id=" + enc(seasonId) + "&episode_id=" + enc(episodeId) + "&p=" + page));
        JSONArray data = js == null ? null : js.optJSONArray("data");
        return data == null || data.optJSONObject(0) == null ? "" : data.optJSONObject(0).optString("id");
    }

    /** The channel's programs from now on, times in this device's zone; null on failure. */
    public static ChannelEPG getShortEpg(String mac, String host, String auth, String channelId) {
        Object js = call(mac, host, auth, "type=itv&action=get_short_epg&size=10&ch_id=" + enc(channelId));
        if (!(js instanceof JSONArray)) {
            return null;
        }
        return ChannelEPG.fromJSON((JSONArray) js);
    }

    public static void setTvPlayLog(String mac, String host, String auth, int channelId, int linkId) {
        log(mac, host, auth, "play", String.valueOf(linkId), String.valueOf(channelId), 1);
    }

    public static void setTvStopLog(String mac, String host, String auth) {
        log(mac, host, auth, "stop", "", "", 1);
    }

    public static void setVodPlayLog(String mac, String host, String auth, String vodId, String url) {
        log(mac, host, auth, "play", url, vodId, 2);
    }

    /** Reads the portal's parental PIN into Constants.parentPassword. */
    public static void getSettingsInfo(String mac, String host, String auth) {
        JSONObject js = object(call(mac, host, auth, "type=stb&action=get_settings"));
        if (js != null && js.has("parent_password")) {
            Constants.parentPassword = js.optString("parent_password");
        }
    }

    /** Changes the parental PIN: "true", or "error" when the portal refuses. */
    public static String sendParentPassInfo(String mac, String host, String auth, String oldPass, String newPass, String confirm) {
        Object js = call(mac, host, auth, "type=stb&action=set_parent_password&parent_password=" + enc(oldPass)
                + "&pass=" + enc(newPass) + "&repeat_pass=" + enc(confirm));
        return Boolean.TRUE.equals(js) ? "true" : "error";
    }

    /** Sets Constants.hasTvSeries: whether the portal has series categories. */
    public static void testTvSeriesCategory(String mac, String host, String auth) {
        boolean has = false;
        for (Category c : getSeriesCategories(mac, host, auth)) {
            has |= !c.getId().equals("*");
        }
        Constants.hasTvSeries = has;
    }

    /** The portal's pending message into Constants.deviceMessage, deviceEventId, deviceMessageStatus (its need_confirm). */
    public static void getWatchDogInfo(String mac, String host, String auth) {
        JSONObject js = object(call(mac, host, auth, "type=watchdog&action=get_events&init=0&cur_play_type=1&event_active_id=0"));
        JSONObject data = js == null ? null : js.optJSONObject("data");
        if (data != null) {
            Constants.deviceMessage = data.optString("msg");
            Constants.deviceEventId = data.optString("id");
            Constants.deviceMessageStatus = data.optString("need_confirm", "0");
        }
    }

    public static void sendWatchDogInfo(String mac, String host, String auth, String eventId) {
        call(mac, host, auth, "type=watchdog&action=confirm_event&event_active_id=" + enc(eventId));
    }

    /** favs: the favourite channels' ids, comma-separated ("" clears them). */
    public static void sendFavChannels(String mac, String host, String auth, String favs) {
        call(mac, host, auth, "type=itv&action=set_fav&fav_ch=" + enc(favs));
    }

    public static Vector<Category> getVodCategories(String mac, String host, String auth) {
        return categories(mac, host, auth, "vod");
    }

    public static Vector<Category> getSeriesCategories(String mac, String host, String auth) {
        return categories(mac, host, auth, "series");
    }

    /** Movies of pages startPage (from 0) up to endPage of a category, as the portal lists them (id, name, cmd, ...). */
    public static Vector<JSONObject> getVodOfCat(String mac, String host, String auth, Category cat, int startPage, int endPage) {
        return items(mac, host, auth, "vod", "category=" + enc(cat.getId()) + "&sortby=added", cat, startPage, endPage);
    }

    /** Series of pages startPage up to endPage of a series category (id, name, ...). */
    public static Vector<JSONObject> getSeriesOfCat(String mac, String host, String auth, Category cat, int startPage, int endPage) {
        return items(mac, host, auth, "series", "category=" + enc(cat.getId()) + "&sortby=added", cat, startPage, endPage);
    }

    /** A series' seasons: id, name, cmd and "series" (the episode numbers), for createSeriesTmpUrl. */
    public static Vector<JSONObject> getSeriesSeasons(String mac, String host, String auth, String catId, String seriesId) {
        return seriesItems(mac, host, auth, catId, seriesId);
    }

    private static Vector<JSONObject> seriesItems(String mac, String host, String auth, String catId, String seriesId) {
        Vector<JSONObject> all = new Vector<>();
        for (int p = 1; ; p++) {
            JSONObject js = object(call(mac, host, auth, "type=series&action=get_ordered_list&category=" + enc(catId)
                    + "&movie_id=" + enc(seriesId) + "&season_id=&episode_id=&p=" + p));
            JSONArray data = js == null ? null : js.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                all.add(data.optJSONObject(i));
            }
            if (data == null || data.length() == 0 || all.size() >= js.optInt("total_items")) {
                return all;
            }
        }
    }

    private static Vector<Category> categories(String mac, String host, String auth, String type) {
        Vector<Category> cats = new Vector<>();
        Object js = call(mac, host, auth, "type=" + type + "&action=get_" + (type.equals("itv") ? "genres" : "categories"));
        for (int i = 0; js instanceof JSONArray && i < ((JSONArray) js).length(); i++) {
            cats.add(Category.fromJSON(((JSONArray) js).optJSONObject(i)));
        }
        return cats;
    }

    /** The items of pages startPage + 1 to endPage (the portal counts from 1); sets the category's totals. */
    private static Vector<JSONObject> items(String mac, String host, String auth, String type, String filter, Category cat, int startPage, int endPage) {
        Vector<JSONObject> items = new Vector<>();
        for (int p = startPage + 1; p <= endPage; p++) {
            JSONObject js = object(call(mac, host, auth, "type=" + type + "&action=get_ordered_list&" + filter + "&p=" + p));
            if (js == null) {
                break;
            }
            cat.setTotalItems(js.optInt("total_items"));
            cat.setMaxPageItems(js.optInt("max_page_items"));
            JSONArray data = js.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                items.add(data.optJSONObject(i));
            }
        }
        return items;
    }

    private static String link(String mac, String host, String auth, String type, String cmd, String extra) {
        JSONObject js = object(call(mac, host, auth, "type=" + type + "&action=create_link&cmd=" + enc(cmd)
                + extra + "&disable_ad=0&download=0"));
        String url = js == null ? "" : js.optString("cmd").trim();
        return url.substring(url.indexOf(' ') + 1);
    }

    private static void log(String mac, String host, String auth, String action, String param, String contentId, int tmpType) {
        call(mac, host, auth, "type=stb&action=log&real_action=" + action + "&param=" + enc(param)
                + "&content_id=" + enc(contentId) + "&tmp_type=" + tmpType);
    }

    private static JSONObject object(Object js) {
        return js instanceof JSONObject ? (JSONObject) js : null;
    }

    /** One call to the portal's loader; its "js" value, or null with lastError set. */
    private static Object call(String mac, String host, String token, String query) {
        lastError = 0;
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(loader(host) + "?" + query + "&JsHttpRequest=1-xml").openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setRequestProperty("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            c.setRequestProperty("X-User-Agent", "Model: MAG250; Link: Ethernet");
            c.setRequestProperty("Cookie", "mac=" + enc(mac) + "; stb_lang=en; timezone=" + enc(TimeZone.getDefault().getID()));
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            int code = c.getResponseCode();
            String body = read(code < 400 ? c.getInputStream() : c.getErrorStream());
            if (code != 200 || body.startsWith("Authorization failed")) {
                lastError = code == 200 ? 403 : code;
                return null;
            }
            return new JSONObject(body).opt("js");
        } catch (IOException | JSONException | RuntimeException e) {
            Log.d(TAG, "call failed: " + e);
            lastError = -1;
            return null;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    /** The loader's address: the portal's host (without the client path, if it ends so) and the loader path. */
    private static String loader(String host) {
        String h = host.trim().contains("://") ? host.trim() : "http://" + host.trim();
        String client = portalClient.replaceAll("/+$", "");
        h = h.replaceAll("/+$", "");
        if (!client.isEmpty() && h.endsWith(client)) {
            h = h.substring(0, h.length() - client.length());
        }
        return h + ajaxLoader;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
