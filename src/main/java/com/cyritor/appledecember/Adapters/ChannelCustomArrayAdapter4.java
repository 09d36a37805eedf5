package com.cyritor.appledecember.Adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cyritor.appledecember.R;

import java.util.List;

/** The genre names of the live TV screen (ChannelManager.getCategoriesString()), one row each. */
public class ChannelCustomArrayAdapter4 extends ArrayAdapter<String>
{
    public ChannelCustomArrayAdapter4(Context context, List<String> categories)
    {
        super(context, R.layout.text_item1, categories);
    }
}
