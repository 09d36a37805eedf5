package com.cyritor.appledecember.Models;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Vector;

/**
 * An Xtream series category ({category_id, category_name, parent_id}) and the items of it that the
 * streams listing registered.
 */
public class TvSeriesCategory {
    /** Every category loaded, by category_id. */
    public static HashMap<String, TvSeriesCategory> numberMap = new HashMap<>();

    private String catName;
    private final Vector<TvSeriesChannels> channels = new Vector<>();

    /** Reads one entry of the categories listing and registers it in numberMap. */
    public static TvSeriesCategory FROMJson(JSONObject js) {
        TvSeriesCategory cat = new TvSeriesCategory();
        cat.catName = js.optString("category_name");
        numberMap.put(js.optString("category_id"), cat);
        return cat;
    }

    public String getCatName() {
        return catName;
    }

    public Vector<TvSeriesChannels> getChannels() {
        return channels;
    }
}
