/*
 * Fills one row per favourite Channel from the given layout and the shared vector, in vector
 * order. Each visibility is set in both directions and the logo is always reloaded, because
 * recycled rows would otherwise keep the previous channel's number, marks or picture.
 */
package com.cyritor.appledecember.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyritor.appledecember.Models.Channel;
import com.cyritor.appledecember.R;
import com.squareup.picasso.Picasso;

import java.util.Vector;

/**
 * The favourite channels of the live TV screen, one row each in the given layout (text_item5):
 * number, logo, name, and the archive and lock marks, as the screen's own channel rows show them.
 */
public class CustomeFavoriteAdapter extends ArrayAdapter<Channel>
{
    /**
     * Layout used for new rows. It must hold chan_number, chan_name, timeshift_clock, movie_lock
     * and chan_logo.
     */
    private final int resource;

    public CustomeFavoriteAdapter(Context context, int resource, Vector<Channel> channels)
    {
        super(context, resource, channels);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Channel ch = getItem(position);
        TextView number = convertView.findViewById(R.id.chan_number);
        ((TextView) convertView.findViewById(R.id.chan_name)).setText(ch.channelName());
        // A null or empty number hides the view, so "" gives GONE and "12" gives VISIBLE.
        number.setVisibility(ch.channelNumber() == null || ch.channelNumber().isEmpty() ? View.GONE : View.VISIBLE);
        number.setText(ch.channelNumber());
        // Only the exact string "0" hides the archive clock. A null archive or any other value,
        // such as "1", shows it.
        convertView.findViewById(R.id.timeshift_clock).setVisibility("0".equals(ch.getArchive()) ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.movie_lock).setVisibility(ch.isCensored() ? View.VISIBLE : View.GONE);
        ImageView logo = convertView.findViewById(R.id.chan_logo);
        // A channel without a logo address still gets the placeholder loaded into the view, so a
        // recycled row never shows the previous channel's logo.
        if (ch.logoUrl() == null || ch.logoUrl().isEmpty())
        {
            Picasso.with(getContext()).load(R.drawable.placefinal2).into(logo);
        } else
        {
            // Picasso shows placeholfinal2 until the download finishes and cancels any earlier
            // request bound to the same ImageView.
            Picasso.with(getContext()).load(ch.logoUrl()).placeholder(R.drawable.placefinal2).into(logo);
        }
        return convertView;
    }
}
