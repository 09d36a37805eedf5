/*
 * Builds one row per LiveChannels in the layout passed to the constructor and fills the channel's
 * number and name. The list recycles rows, so every call rewrites both texts and no row keeps an
 * earlier channel's values.
 */
package com.cyritor.appledecember.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyritor.appledecember.Models.LiveChannels;
import com.cyritor.appledecember.R;

import java.util.Vector;

/**
 * Channel list of the Xtream live-TV screen: number and name of each channel of the shown category.
 */
public class ChannelsOneAdapter extends ArrayAdapter<LiveChannels> {
    /**
     * Layout inflated for new rows. It must contain the ch_number and ch_name views, or the
     * lookups in getView find nothing.
     */
    private final int resource;

    public ChannelsOneAdapter(Context context, int resource, Vector<LiveChannels> channels) {
        super(context, resource, channels);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so a row is inflated only when convertView is
        // null.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        LiveChannels channel = getItem(position);
        ((TextView) convertView.findViewById(R.id.ch_number)).setText(channel.getNum());
        ((TextView) convertView.findViewById(R.id.ch_name)).setText(channel.getName());
        return convertView;
    }
}
