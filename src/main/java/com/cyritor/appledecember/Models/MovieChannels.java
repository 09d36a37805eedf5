package com.cyritor.appledecember.Models;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * An Xtream VOD stream ({stream_id, name, stream_icon, category_id, container_extension, rating,
 * ...}). It plays from ServerName/movie/user/password/stream_id.container_extension.
 */
public class MovieChannels {
    /** Every movie loaded, by stream_id. */
    public static HashMap<String, MovieChannels> vodStreamIdMap = new HashMap<>();

    private String streamId;
    private String name;
    private String streamIcon;
    private String containerExtension;

    /** Reads one entry of get_vod_streams, registers it in vodStreamIdMap and in its category. */
    public static MovieChannels FROMJson(JSONObject js) {
        MovieChannels m = new MovieChannels();
        m.streamId = js.optString("stream_id");
        m.name = js.optString("name");
        m.streamIcon = js.isNull("stream_icon") ? "" : js.optString("stream_icon");
        m.containerExtension = js.optString("container_extension", "mp4");
        vodStreamIdMap.put(m.streamId, m);
        MovieCategory cat = MovieCategory.numberMap.get(js.optString("category_id"));
        if (cat != null) {
            cat.getChannels().add(m);
        }
        return m;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getName() {
        return name;
    }

    public String getStreamIcon() {
        return streamIcon;
    }

    public String getContainerExtension() {
        return containerExtension;
    }
}
