/*
 * Supplies each audio track's name for a row of the player's audio dialog. TrackNameAdapter
 * inflates and fills the rows, so this class only picks the name.
 */
package com.cyritor.appledecember.Adapters;

import android.content.Context;

import com.cyritor.appledecember.Models.AudioTrack;

import java.util.Vector;

/** The rows of the player's audio dialog. */
public class AudioTrackAdapter extends TrackNameAdapter<AudioTrack> {

    public AudioTrackAdapter(Vector<AudioTrack> audioTracks, Context context) {
        super(audioTracks, context);
    }

    @Override
    String getName(AudioTrack track) {
        return track.getAudioName();
    }
}
