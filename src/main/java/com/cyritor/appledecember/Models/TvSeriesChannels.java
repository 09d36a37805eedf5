package com.cyritor.appledecember.Models;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * An Xtream series ({series_id, name, cover, category_id, plot, ...}). Its seasons come from
 * get_series_info (SeasonChannels.FROMJson).
 */
public class TvSeriesChannels {
    /** Every series loaded, by series_id. */
    public static HashMap<String, TvSeriesChannels> seriesStreamIdMap = new HashMap<>();

    private String seriesId;
    private String name;
    private String cover;

    /** Reads one entry of get_series, registers it in seriesStreamIdMap and in its category. */
    public static TvSeriesChannels FROMJson(JSONObject js) {
        TvSeriesChannels s = new TvSeriesChannels();
        s.seriesId = js.optString("series_id");
        s.name = js.optString("name");
        s.cover = js.isNull("cover") ? "" : js.optString("cover");
        seriesStreamIdMap.put(s.seriesId, s);
        TvSeriesCategory cat = TvSeriesCategory.numberMap.get(js.optString("category_id"));
        if (cat != null) {
            cat.getChannels().add(s);
        }
        return s;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }
}
