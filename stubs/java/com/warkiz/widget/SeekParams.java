package com.warkiz.widget;

/** Stand-in for IndicatorSeekBar's SeekParams: the progress a change reached, and whether the user made it. */
public class SeekParams {
    public int progress;
    public boolean fromUser;

    SeekParams(int progress, boolean fromUser) {
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
