package com.cyritor.appledecember.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyritor.appledecember.Models.Subtitle;
import com.cyritor.appledecember.R;

import java.util.Vector;

/** The rows of the player's subtitle dialog: one name a row, in the order the player lists them. */
public class SubtitleAdapter extends BaseAdapter {
    final Vector<Subtitle> subtitles;
    final Context context;

    public SubtitleAdapter(Vector<Subtitle> subtitles, Context context) {
        this.subtitles = subtitles;
        this.context = context;
    }

    @Override
    public int getCount() {
        return subtitles.size();
    }

    @Override
    public Object getItem(int position) {
        return subtitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.series_episode_listitems, parent, false);
        ((TextView) row.findViewById(R.id.tvtext_item)).setText(subtitles.get(position).getSubName());
        return row;
    }
}
