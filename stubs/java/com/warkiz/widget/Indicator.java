package com.warkiz.widget;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for IndicatorSeekBar's Indicator: the bubble over the thumb. Its content view is only
 * a switch: the seek bar draws the indicator text while it is VISIBLE.
 */
public class Indicator {
    private final View contentView;

    Indicator(Context context) {
        contentView = new View(context);
    }

    public View getContentView() {
        return contentView;
    }
}
