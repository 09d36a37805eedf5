package com.cyritor.appledecember.Models;

import com.cyritor.appledecember.ChannelManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A Stalker portal channel ({id, number, name, logo, cmd, use_http_tmp_link, tv_archive, censored,
 * tv_genre_id, cmds}) with its short EPG once fetched. Serializable: the TV guide gets it as an
 * extra.
 */
public class Channel implements Serializable {
    /** Channels by name and by number, as the favourites list loads them. */
    public static HashMap<String, Channel> channelMap = new HashMap<>();
    public static HashMap<String, Channel> numberMap = new HashMap<>();

    public int id;
    public String number;
    public String name;
    public String logoUrl = "";
    public String archive = "0";
    public String streamUrl;
    public boolean useTmpLink;
    public boolean censored;
    public String genreId;
    public int linkId;
    public ChannelEPG epg;

    /** A channel as the portal's get_ordered_list (type itv) lists it. */
    public static Channel fromJSON(JSONObject js) {
        Channel ch = new Channel();
        ch.id = js.optInt("id");
        ch.number = js.optString("number");
        ch.name = js.optString("name");
        ch.logoUrl = js.isNull("logo") ? "" : js.optString("logo");
        ch.archive = js.optString("tv_archive", js.optString("archive", "0"));
        ch.streamUrl = js.optString("cmd");
        ch.useTmpLink = js.optInt("use_http_tmp_link") == 1;
        ch.censored = js.optInt("censored") == 1;
        ch.genreId = js.optString("tv_genre_id");
        JSONArray cmds = js.optJSONArray("cmds");
        if (cmds != null && cmds.optJSONObject(0) != null) {
            ch.linkId = cmds.optJSONObject(0).optInt("id");
        }
        return ch;
    }

    public static void clear() {
        channelMap.clear();
        numberMap.clear();
    }

    public int channelId() {
        return id;
    }

    public String channelNumber() {
        return number;
    }

    public String channelName() {
        return name;
    }

    public String logoUrl() {
        return logoUrl;
    }

    public String streamUrl() {
        return streamUrl;
    }

    public boolean useTmpLink() {
        return useTmpLink;
    }

    public String getArchive() {
        return archive;
    }

    /** Locked when the portal marks the channel, or its genre, as censored. */
    public boolean isCensored() {
        return censored || Boolean.TRUE.equals(ChannelManager.censoredMap.get(genreId));
    }

    /** The id of the channel's first stream link, for the play log. */
    public int getChannelLinkId() {
        return linkId;
    }
}
