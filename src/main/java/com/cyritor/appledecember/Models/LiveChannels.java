package com.cyritor.appledecember.Models;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * An Xtream live stream ({num, name, stream_type, stream_id, stream_icon, epg_channel_id,
 * category_id, tv_archive, ...}).
 */
public class LiveChannels {
    /** Every stream loaded, by name (favourites are kept by name). */
    public static HashMap<String, LiveChannels> channelMap = new HashMap<>();

    private String num;
    private String name;
    private String streamId;
    private String streamIcon;
    private String tvArchive;

    /**
     * Reads one entry of get_live_streams, registers it in channelMap and in its category. A
     * missing icon reads "" and a missing archive flag "0".
     */
    public static LiveChannels FROMJson(JSONObject js) {
        LiveChannels ch = new LiveChannels();
        ch.num = js.optString("num");
        ch.name = js.optString("name");
        ch.streamId = js.optString("stream_id");
        ch.streamIcon = js.isNull("stream_icon") ? "" : js.optString("stream_icon");
        ch.tvArchive = js.isNull("tv_archive") ? "0" : js.optString("tv_archive");
        channelMap.put(ch.name, ch);
        LiveCategory cat = LiveCategory.numberMap.get(js.optString("category_id"));
        if (cat != null) {
            cat.getChannels().add(ch);
        }
        return ch;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public String getStreamIcon() {
        return streamIcon;
    }

    public String getTvArchive() {
        return tvArchive;
    }
}
