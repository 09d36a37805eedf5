package com.cyritor.appledecember;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * One track the player found: its group in the renderer's track groups, the renderer, and the
 * label shown for it (a language, or a video bitrate).
 */
public class ExoTrackClass
{
    int groupIndex;
    TrackGroupArray trackGroups;
    int rendererIndex;
    String label;

    public ExoTrackClass(int groupIndex, TrackGroupArray trackGroups, int rendererIndex, String label)
    {
        this.groupIndex = groupIndex;
        this.trackGroups = trackGroups;
        this.rendererIndex = rendererIndex;
        this.label = label;
    }
}
