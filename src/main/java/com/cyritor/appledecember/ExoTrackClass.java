package com.cyritor.appledecember;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * One track the player found: its group in the renderer's track groups, the renderer, and the
 * label shown for it (a language, or a video bitrate). The players only collect them.
 */
public class ExoTrackClass
{
    public ExoTrackClass(int groupIndex, TrackGroupArray trackGroups, int rendererIndex, String label)
    {
    }
}
