package com.cyritor.appledecember.Models;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Vector;

/**
 * An Xtream live category ({category_id, category_name, parent_id}) and the items of it that the
 * streams listing registered.
 */
public class LiveCategory {
    /** Every category loaded, by category_id. */
    public static HashMap<String, LiveCategory> numberMap = new HashMap<>();

    private String catName;
    private final Vector<LiveChannels> channels = new Vector<>();

    /** Reads one entry of the categories listing and registers it in numberMap. */
    public static LiveCategory FROMJson(JSONObject js) {
        LiveCategory cat = new LiveCategory();
        cat.catName = js.optString("category_name");
        numberMap.put(js.optString("category_id"), cat);
        return cat;
    }

    public String getCatName() {
        return catName;
    }

    public Vector<LiveChannels> getChannels() {
        return channels;
    }
}
