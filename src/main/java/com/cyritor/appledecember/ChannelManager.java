package com.cyritor.appledecember;

import android.content.Context;

import com.cyritor.appledecember.Models.Category;
import com.cyritor.appledecember.Models.Channel;

import java.util.HashMap;
import java.util.Vector;

/**
 * The Stalker portal's live-TV state shared by the screens: its genres, the channels of the "ALL"
 * genre loaded so far, the favourites, and which genres are censored.
 */
public class ChannelManager {
    public static Vector<Channel> channelList = new Vector<>();
    public static Vector<Category> categories = new Vector<>();
    public static Vector<Channel> favoriteChannels = new Vector<>();
    /** Genre id to whether the genre is censored. */
    public static HashMap<String, Boolean> censoredMap = new HashMap<>();

    public static Vector<Category> getCategories() {
        return categories;
    }

    public static Vector<Channel> getChannelList() {
        return channelList;
    }

    /** Adds a page of the "ALL" genre's channels. */
    public static void updateChannelList(Vector<Channel> channels) {
        channelList.addAll(channels);
    }

    public static void updateCategories(Vector<Category> cats, Context context) {
        categories.clear();
        categories.addAll(cats);
        censoredMap.clear();
        for (Category c : cats) {
            censoredMap.put(c.getId(), c.getCensored() != 0);
        }
    }

    public static void updateFavoriteChannels(Vector<Channel> channels) {
        favoriteChannels.clear();
        favoriteChannels.addAll(channels);
    }

    /** The category list's rows: the first genre, then "Favourites", then the other genres. */
    public static Vector<String> getCategoriesString() {
        Vector<String> rows = new Vector<>();
        for (Category c : categories) {
            rows.add(c.getTitle());
            if (rows.size() == 1) {
                rows.add("Favourites");
            }
        }
        return rows;
    }

    public static void clearAll() {
        channelList.clear();
        categories.clear();
        favoriteChannels.clear();
        censoredMap.clear();
    }
}
