package com.cyritor.appledecember.Models;

import com.cyritor.appledecember.ChannelManager1;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Vector;

/** One season of an Xtream series: its episodes in the order get_series_info lists them. */
public class SeasonChannels {
    private final Vector<EpisodeChannels> episodes = new Vector<>();

    /**
     * Reads get_series_info's "episodes" ({"1": [..], "2": [..]}) into
     * ChannelManager1.seasonChannelsHashMap, keyed by season number, in place of the last series.
     */
    public static void FROMJson(JSONObject seriesInfo) {
        ChannelManager1.seasonChannelsHashMap.clear();
        JSONObject bySeason = seriesInfo.optJSONObject("episodes");
        if (bySeason == null) {
            return;
        }
        for (Iterator<String> it = bySeason.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONArray list = bySeason.optJSONArray(key);
            SeasonChannels season = new SeasonChannels();
            for (int i = 0; list != null && i < list.length(); i++) {
                season.episodes.add(EpisodeChannels.FROMJson(list.optJSONObject(i)));
            }
            ChannelManager1.seasonChannelsHashMap.put(Integer.parseInt(key.trim()), season);
        }
    }

    public Vector<EpisodeChannels> getEpisodes() {
        return episodes;
    }
}
