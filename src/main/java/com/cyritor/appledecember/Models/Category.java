package com.cyritor.appledecember.Models;

import org.json.JSONObject;

import java.util.Vector;

/**
 * A Stalker portal genre ({id, title, censored}) and the pages of its channels loaded so far. The
 * portal's "*" genre, titled "ALL", holds every channel.
 */
public class Category {
    private static final Vector<Category> made = new Vector<>();

    private final String id;
    private final String title;
    private final int censored;
    private int totalItems;
    private int maxPageItems;
    private final Vector<Channel> channels = new Vector<>();

    public Category(String id, String title, int censored) {
        this.id = id;
        this.title = title;
        this.censored = censored;
        made.add(this);
    }

    /** A genre as the portal's get_genres lists it. */
    public static Category fromJSON(JSONObject js) {
        return new Category(js.optString("id"), js.optString("title"), js.optInt("censored"));
    }

    /** Empties the channels and totals of every genre made so far, so none keeps a stale page. */
    public static void clear() {
        for (Category c : made) {
            c.channels.clear();
            c.totalItems = 0;
        }
        made.clear();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCensored() {
        return censored;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public int getMaxPageItems() {
        return maxPageItems;
    }

    public void setMaxPageItems(int maxPageItems) {
        this.maxPageItems = maxPageItems;
    }

    public Vector<Channel> getChannels() {
        return channels;
    }
}
