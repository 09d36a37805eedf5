/*
 * Base for the player's track pick lists. It keeps the track Vector by reference and draws each
 * element as one text row whose label comes from the subclass's getName. A list position is used
 * directly as the vector index for the item, the id and the row.
 */
package com.cyritor.appledecember.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyritor.appledecember.R;

import java.util.Vector;

/** The rows of a player's track dialog: one name a row, in the order the player lists them. */
abstract class TrackNameAdapter<T> extends BaseAdapter {
    final Vector<T> tracks;
    final Context context;

    TrackNameAdapter(Vector<T> tracks, Context context) {
        this.tracks = tracks;
        this.context = context;
    }

    /**
     * Label text for one track; each subclass returns its own name field.
     */
    abstract String getName(T track);

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the given row when there is one. The series_episode_listitems layout must contain
        // tvtext_item.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.series_episode_listitems, parent, false);
        ((TextView) row.findViewById(R.id.tvtext_item)).setText(getName(tracks.get(position)));
        return row;
    }
}
