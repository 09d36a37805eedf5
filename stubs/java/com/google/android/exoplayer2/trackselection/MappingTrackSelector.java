package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

/** Stand-in for ExoPlayer 2.10's MappingTrackSelector: keeps the track groups of each renderer. */
public abstract class MappingTrackSelector {
    private MappedTrackInfo currentMappedTrackInfo;

    /** Null until the stand-in player has opened a stream. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** Called by the stand-in player once a stream is open (index = renderer). */
    public final void setTrackGroups(TrackGroupArray[] rendererTrackGroups) {
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackGroups);
    }

    public static final class MappedTrackInfo {
        private final TrackGroupArray[] rendererTrackGroups;

        MappedTrackInfo(TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public int getRendererCount() {
            return rendererTrackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }
    }
}
