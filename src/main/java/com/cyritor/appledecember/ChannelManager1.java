package com.cyritor.appledecember;

import android.content.Context;

import com.cyritor.appledecember.Models.LiveCategory;
import com.cyritor.appledecember.Models.LiveChannels;
import com.cyritor.appledecember.Models.MovieCategory;
import com.cyritor.appledecember.Models.SeasonChannels;
import com.cyritor.appledecember.Models.TvSeriesCategory;

import java.util.HashMap;
import java.util.Vector;

/**
 * The Xtream account's content shared by the screens: the categories shown (hidden ones left out),
 * and the seasons of the series last opened, by season number.
 */
public class ChannelManager1 {
    public static Vector<LiveCategory> liveCategories = new Vector<>();
    public static Vector<MovieCategory> movieCategories = new Vector<>();
    public static Vector<TvSeriesCategory> tvSeriesCategories = new Vector<>();
    public static HashMap<Integer, SeasonChannels> seasonChannelsHashMap = new HashMap<>();

    /** The live category list's rows: "All", "Favourites", then the categories shown. */
    public static String[] getLiveCatString(Context context) {
        String[] rows = new String[liveCategories.size() + 2];
        rows[0] = "All";
        rows[1] = "Favourites";
        for (int i = 0; i < liveCategories.size(); i++) {
            rows[i + 2] = liveCategories.get(i).getCatName();
        }
        return rows;
    }

    /** The channels of every category shown, category by category. */
    public static Vector<LiveChannels> getAllChannels() {
        Vector<LiveChannels> all = new Vector<>();
        for (LiveCategory cat : liveCategories) {
            all.addAll(cat.getChannels());
        }
        return all;
    }

    public static void clearAll() {
        liveCategories.clear();
        movieCategories.clear();
        tvSeriesCategories.clear();
        seasonChannelsHashMap.clear();
    }
}
