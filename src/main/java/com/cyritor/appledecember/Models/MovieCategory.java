package com.cyritor.appledecember.Models;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Vector;

/**
 * An Xtream VOD (movie) category ({category_id, category_name, parent_id}) and the items of it that the
 * streams listing registered.
 */
public class MovieCategory {
    /** Every category loaded, by category_id. */
    public static HashMap<String, MovieCategory> numberMap = new HashMap<>();

    private String catName;
    private final Vector<MovieChannels> channels = new Vector<>();

    /** Reads one entry of the categories listing and registers it in numberMap. */
    public static MovieCategory FROMJson(JSONObject js) {
        MovieCategory cat = new MovieCategory();
        cat.catName = js.optString("category_name");
        numberMap.put(js.optString("category_id"), cat);
        return cat;
    }

    public String getCatName() {
        return catName;
    }

    public Vector<MovieChannels> getChannels() {
        return channels;
    }
}
