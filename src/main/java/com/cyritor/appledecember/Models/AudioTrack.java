package com.cyritor.appledecember.Models;

/** An audio track the player offers: its id in the player and its name. */
public class AudioTrack {
    private final int audioId;
    private final String audioName;

    public AudioTrack(int audioId, String audioName) {
        this.audioId = audioId;
        this.audioName = audioName;
    }

    public int getAudioId() {
        return audioId;
    }

    public String getAudioName() {
        return audioName;
    }
}
