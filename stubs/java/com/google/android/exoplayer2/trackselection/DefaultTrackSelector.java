package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2.10's DefaultTrackSelector: the first track of each group is the one played. */
public class DefaultTrackSelector extends MappingTrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
