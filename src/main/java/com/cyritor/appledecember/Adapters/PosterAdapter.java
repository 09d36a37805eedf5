/*
 * Turns each {name, poster address} array into a grid tile: the name goes into the text view and
 * Picasso loads the poster into the image view. Only vod_grid_item is used, both for the adapter's
 * base and for inflating.
 */
package com.cyritor.appledecember.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyritor.appledecember.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The movie and series grids' tiles: each row is {name, poster address}; an empty address leaves
 * the tile's plain background.
 */
public class PosterAdapter extends ArrayAdapter<String[]> {

    public PosterAdapter(Context context, List<String[]> rows) {
        super(context, R.layout.vod_grid_item, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.vod_grid_item, parent, false);
        }
        // Index 0 is the name and index 1 the poster address; a row with fewer than two elements
        // throws when read.
        String[] row = getItem(position);
        ((TextView) convertView.findViewById(R.id.vod_name)).setText(row[0]);
        // A null or empty address is passed on as a null path, so Picasso starts no download and
        // cancels any pending load for this recycled ImageView.
        Picasso.with(getContext()).load(row[1] == null || row[1].isEmpty() ? null : row[1])
                .into((ImageView) convertView.findViewById(R.id.vod_poster));
        return convertView;
    }
}
