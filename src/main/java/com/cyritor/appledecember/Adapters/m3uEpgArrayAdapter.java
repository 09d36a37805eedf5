/*
 * Shows each M3uShortEpg as one row with a "start - end" line and the programme title, in the
 * order of the given vector.
 */
package com.cyritor.appledecember.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyritor.appledecember.Models.M3uShortEpg;
import com.cyritor.appledecember.R;

import java.util.Vector;

/**
 * Short EPG list of the Xtream live-TV screen: start and end (device time) and title of each programme.
 */
public class m3uEpgArrayAdapter extends ArrayAdapter<M3uShortEpg> {

    public m3uEpgArrayAdapter(Vector<M3uShortEpg> programs, Context context) {
        super(context, R.layout.m3u_epg_item, programs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when the list offers no recycled one; both texts are rewritten below
        // in either case.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.m3u_epg_item, parent, false);
        }
        // The times are joined as given, so a start of "20:00" and an end of "21:00" display as
        // "20:00 - 21:00".
        M3uShortEpg epg = getItem(position);
        ((TextView) convertView.findViewById(R.id.epg_time)).setText(epg.getStartTime() + " - " + epg.getEndTime());
        ((TextView) convertView.findViewById(R.id.epg_title)).setText(epg.getTitle());
        return convertView;
    }
}
