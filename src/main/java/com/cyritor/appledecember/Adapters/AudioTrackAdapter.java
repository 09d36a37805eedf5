package com.cyritor.appledecember.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyritor.appledecember.Models.AudioTrack;
import com.cyritor.appledecember.R;

import java.util.Vector;

/** The rows of the player's audio dialog: one name a row, in the order the player lists them. */
public class AudioTrackAdapter extends BaseAdapter {
    final Vector<AudioTrack> audioTracks;
    final Context context;

    public AudioTrackAdapter(Vector<AudioTrack> audioTracks, Context context) {
        this.audioTracks = audioTracks;
        this.context = context;
    }

    @Override
    public int getCount() {
        return audioTracks.size();
    }

    @Override
    public Object getItem(int position) {
        return audioTracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.series_episode_listitems, parent, false);
        ((TextView) row.findViewById(R.id.tvtext_item)).setText(audioTracks.get(position).getAudioName());
        return row;
    }
}
