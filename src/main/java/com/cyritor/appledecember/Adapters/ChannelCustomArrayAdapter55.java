package com.cyritor.appledecember.Adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cyritor.appledecember.R;

/**
 * Category list of the Xtream live-TV screen: one row (text_item55) a name in TextView cat_name.
 */
public class ChannelCustomArrayAdapter55 extends ArrayAdapter<String> {
    public ChannelCustomArrayAdapter55(Context context, String[] categories) {
        super(context, R.layout.text_item55, R.id.cat_name, categories);
    }
}
