/*
 * Turns one episode object of an Xtream series listing into its id, number and file extension, the
 * three parts a playback path needs.
 */
package com.cyritor.appledecember.Models;

import org.json.JSONObject;

/**
 * An Xtream episode ({id, episode_num, title, container_extension, info}). It plays from
 * ServerName/series/user/password/id.container_extension.
 */
public class EpisodeChannels {
    private String episodeId;
    private String episodeNum;
    private String episodeExt;

    public static EpisodeChannels FROMJson(JSONObject js) {
        EpisodeChannels e = new EpisodeChannels();
        e.episodeId = js.optString("id");
        e.episodeNum = js.optString("episode_num");
        // Episodes without container_extension default to "mp4"; a missing id or number reads as
        // "".
        e.episodeExt = js.optString("container_extension", "mp4");
        return e;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getEpisodeExt() {
        return episodeExt;
    }

    public String getEpisodeNum() {
        return episodeNum;
    }
}
