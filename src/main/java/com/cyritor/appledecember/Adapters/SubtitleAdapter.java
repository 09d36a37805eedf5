/*
 * Supplies each subtitle's name for a row of the player's subtitle dialog. Inflating and filling
 * the rows is left to TrackNameAdapter.
 */
package com.cyritor.appledecember.Adapters;

import android.content.Context;

import com.cyritor.appledecember.Models.Subtitle;

import java.util.Vector;

/** The rows of the player's subtitle dialog. */
public class SubtitleAdapter extends TrackNameAdapter<Subtitle> {

    public SubtitleAdapter(Vector<Subtitle> subtitles, Context context) {
        super(subtitles, context);
    }

    @Override
    String getName(Subtitle track) {
        return track.getSubName();
    }
}
