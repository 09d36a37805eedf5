/*
 * Shows the channel's number and name at once, then fetches its short EPG on a worker thread using
 * the portal MAC, host and token held in StalkerThread. The list is filled back on the UI thread,
 * and the empty view covers both loading and no data.
 */
package com.cyritor.appledecember;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyritor.appledecember.Models.Channel;
import com.cyritor.appledecember.Models.ChannelEPG;

/**
 * The programme guide of one channel (extra ExoNormalPlayerActivity.CURRENT_CHANNEL, a Channel),
 * as the portal gives it. Back returns to the live TV screen, which plays the channel again.
 */
public class TvGuideActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_guide);
        final Channel channel = (Channel) getIntent().getSerializableExtra(ExoNormalPlayerActivity.CURRENT_CHANNEL);
        final TextView empty = findViewById(R.id.guide_empty);
        final ArrayAdapter<String> programs = new ArrayAdapter<>(this, R.layout.text_item1);
        ListView list = findViewById(R.id.guide_list);
        list.setAdapter(programs);
        // The empty view is visible whenever the adapter has no items: while loading, and
        // afterwards if nothing arrived.
        list.setEmptyView(empty);
        ((TextView) findViewById(R.id.guide_channel)).setText(channel.channelNumber() + "  " + channel.channelName());
        // The portal request runs off the main thread, where Android does not allow network
        // access.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                final ChannelEPG epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), "" + channel.channelId());
                // The adapter and views may only be changed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (epg != null)
                        {
                            for (ChannelEPG.Program program : epg.getPrograms())
                            {
                                // Each row reads "start - end   name", with the description on a
                                // second line only when it is non-empty.
                                programs.add(program.t_time_24 + " - " + program.t_time_to_24 + "   " + program.name
                                        + (program.descr == null || program.descr.isEmpty() ? "" : "\n" + program.descr));
                            }
                        }
                        // Set whatever the result, since the message is only visible when no
                        // programmes were added.
                        empty.setText("No programme guide for this channel");
                    }
                });
            }
        }).start();
    }
}
