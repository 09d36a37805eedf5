/*
 * Shows an IPTV channel browser: a category list, a channel list, a short program guide and a
 * video preview that can be switched to fullscreen. Categories and channel pages come from
 * StalkerProtocol through a queue of DownloadItem requests, run one at a time by
 * DownloadMovieList; its progress and completion callbacks fill catsList and chanList.
 * MovieAdapter reports a category's total item count and queues the page for any row that is not
 * loaded yet. playChannel either hands a direct command to playStream or has AsyncTuneRunnable
 * create a temporary URL on a worker thread and finish in asyncTune on the UI thread. Short EPG
 * data is fetched on worker threads, kept on the Channel for five minutes, and a timer refreshes
 * the progress bars every five seconds. Positions in chanList are read through favoriteClicked and
 * the adapter's category, so that state must match what the list shows.
 */
package com.cyritor.appledecember;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.cyritor.appledecember.Adapters.ChannelCustomArrayAdapter4;
import com.cyritor.appledecember.Adapters.CustomeFavoriteAdapter;
import com.cyritor.appledecember.Config.Constants;
import com.cyritor.appledecember.Database.FavChannelsDB;
import com.cyritor.appledecember.Models.Category;
import com.cyritor.appledecember.Models.Channel;
import com.cyritor.appledecember.Models.ChannelEPG;
import com.cyritor.appledecember.Utils.Utilities;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@SuppressWarnings("deprecation")
public class ExoNormalPlayerActivity extends Activity
{
    /**
     * Intent extra key under which the selected Channel is passed to TvGuideActivity when D-pad
     * right is pressed on the channel list.
     */
    static final String CURRENT_CHANNEL = "currentChannelObj";
    /**
     * Request code for the guide screen; onActivityResult matches it and replays the playing
     * channel on return.
     */
    private static final int REQ_MANAGE_EPG = 7;
    /**
     * Static flags; setConnecting stores the connecting state here and resets isConnectRead to
     * false each time.
     */
    static boolean isConnecting;
    static boolean isConnectRead;
    /**
     * True from enterFullscreen until exitFullscreen. It decides what a surface click, a list
     * click, D-pad up and down, and the back key do.
     */
    protected boolean isFullscreen;
    ListView chanList;
    ListView catsList, shortEPG;
    /**
     * Starts false so the first category-selection callback, which fires when catsList is first
     * filled and row 0 is selected, is skipped; the first category's channels are already being
     * downloaded at that point.
     */
    boolean execOncePlease;
    private int audioRenderIndex;
    RelativeLayout mainBackLayout;
    /**
     * These track lists and the renderer indexes around them are filled by analyzeTracks when the
     * first frame of a stream is rendered.
     */
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;
    private int videoRenderIndex;
    private boolean mTracksReady;
    private DefaultTrackSelector mTrackSelector;

    private int subtitleRenderIndex;

    /**
     * Created lazily by playStream and set to null by releasePlayer. A null player also makes a
     * list click treat the clicked channel as not playing, so it is tuned again.
     */
    private SimpleExoPlayer mExoPlayer;


    /**
     * Position last selected in catsList, read by catInfoTimer: 0 is the first category, 1 is the
     * favorites list and any n from 2 up is the category at index n - 1.
     */
    int indexIs;

    ImageView channelFullLogo;
    ImageView timeShiftLogo;
    TextView channelFullNumber, channelFullProgram, channelFullText, channelsCountTv;

    /**
     * Position of the playing channel in whichever list chanList shows, favorites or the adapter's
     * category; -1 until a channel is clicked. Next and previous step it, and exitFullscreen
     * reselects it.
     */
    int playingChannelIndex = -1, clickedChannelIndex = 0;
    final String TAG = "StalkerProtocol";

    private boolean isInFront;

    LinearLayout channelInfo;


    ImageView sampleImg;
    Thread currentDownloadThread;
    MovieAdapter adapter;
    int lastIdx;
    /**
     * SystemClock.uptimeMillis stamps of the last time the channel info panel or the category
     * preview image was shown or refreshed; channelInfoTimer and catInfoTimer measure against
     * them.
     */
    long lastShowing, lastCatShowing;
    TextView currentChannelText, currentChannelProgram, currentChannelDesc;
    /**
     * Set first in onDestroy; onMovieListDownloaded, asyncTune and playedEpgTimer check it so they
     * stop touching views and the player.
     */
    boolean destroying;
    /**
     * Cleared by playChannel at the start of each tune.
     */
    boolean isErrorOccured;
    SurfaceView surfaceView;
    private boolean goTofullScreenByKeyPad = false;
    static Object padLock = new Object();
    boolean sizeKnown;
    int videoWidth, videoHeight;

    /**
     * Screen size measured in onCreate, snapped to common sizes, and shared statically through
     * getScreenWidth and getScreenHeight.
     */
    static int displayWidth, displayHeight;
    String userAgent = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";


    String selectedChannelName = "";
    String selectedChannelId;
    /**
     * onLongClick stays set while a long-press favorites dialog is pending and makes onItemClick
     * return early until a dialog button clears it. favoriteClicked is true while chanList shows
     * favorites instead of a category.
     */
    boolean onLongClick = false, favoriteClicked = false;
    FavChannelsDB favChDatabase;


    /**
     * Counters for extra getChannelsOfCat calls in DownloadMovieList; each retry loop resets its
     * counter to 1 and stops after four retries.
     */
    int channelsRetry = 1, channelsRetry1 = 1;


    private Handler mHandler = new Handler();


    /**
     * Favorites of the connected server, read from favChDatabase. While favoriteClicked is true,
     * chanList positions index into this Vector.
     */
    Vector<Channel> curFavChannels = new Vector<>();
    CustomeFavoriteAdapter customFavoriteAdapter;
    /**
     * One-based position of the highlighted channel row, shown on the left of the "n / total"
     * counter.
     */
    int selChannelPos = 0;


    /**
     * Debounces category changes so that moving through catsList loads only the category the user
     * stops on; it runs on the UI thread and reposts itself every 100 ms.
     */
    Runnable catInfoTimer = new Runnable() {


        @Override
        public void run()
        {
            try
            {
                // The category loads only after more than 500 ms without a new selection. Example:
                // rows selected at 0 ms and 300 ms; checks run every 100 ms, and the first one
                // more than 500 ms after 300 ms, at about 900 ms, loads the second row once.
                if (SystemClock.uptimeMillis() - lastCatShowing > 500)
                {
                    // Setting the flag stops the reposting; the next category selection clears it
                    // and posts the timer again.
                    dismissCatInfoLayout = true;
                    sampleImg.setVisibility(View.GONE);

                    try
                    {


                        // Position 0 loads the first category in ChannelManager; the branch below
                        // handles the favorites row and the rest.
                        if (indexIs == 0)
                        {
                            favoriteClicked = false;
                            // A censored value of 0 means the category opens without the parent
                            // PIN.
                            Category category = ChannelManager.getCategories().get(0);
                            if (category.getCensored() == 0)
                            {
                                if (adapter == null)
                                {
                                    adapter = new MovieAdapter(ExoNormalPlayerActivity.this);
                                }
                                adapter.setCategory(category);
                                // The category with id "*" reads from ChannelManager's shared
                                // channel list, so that list is compared with one page; any other
                                // category uses its own channel list, and one with zero total
                                // items is requested again. The first page is asked for as pages 0
                                // to 1.
                                if (category.getId().equalsIgnoreCase("*"))
                                {
                                    if (ChannelManager.getChannelList().size() < category.getMaxPageItems())
                                    {
                                        downloadMovieList(category, 0, 1);
                                    }
                                } else if (category.getTotalItems() == 0 || category.getChannels().size() < category.getMaxPageItems())
                                {
                                    downloadMovieList(category, 0, 1);
                                }
                                // The adapter is notified and reattached right away, so chanList
                                // redraws for the new category while the download runs; rows not
                                // loaded yet fill in later through getView.
                                adapter.notifyDataSetChanged();
                                chanList.setAdapter(adapter);
                                if (channelsCountTv != null && category != null)
                                {
                                    // The counter restarts at "1 / total" for the new category;
                                    // chanList's selection listener updates the left number as the
                                    // user moves.
                                    totalCategoryItems = category.getTotalItems();
                                    channelsCountTv.setText("1 / " + totalCategoryItems);
                                }
                            } else
                            {

                                // For a censored category nothing is loaded until showLockDialog
                                // accepts the parent PIN.
                                ExoNormalPlayerActivity.this.showLockDialog(category, null);


                            }

                        } else if (indexIs == 1)
                        {
                            try
                            {
                                // Favorites are reloaded from the database each time row 1 is
                                // chosen; both ChannelManager's list and the local Vector are
                                // cleared first so entries do not pile up across visits.
                                favoriteClicked = true;
                                ChannelManager.favoriteChannels.clear();
                                curFavChannels.clear();
                                if (favChDatabase != null)
                                {
                                    Vector<Channel> dbChannels = favChDatabase.getFavChannelsData(Constants.connectedServerName);
                                    if (dbChannels != null && !dbChannels.isEmpty())
                                    {
                                        for (int i = 0; i < dbChannels.size(); i++)
                                        {
                                            curFavChannels.add(dbChannels.get(i));
                                            ChannelManager.favoriteChannels.add(dbChannels.get(i));
                                        }

                                    }
                                    // A new favorites adapter over curFavChannels replaces the
                                    // category adapter; rows are then read by position from
                                    // curFavChannels.
                                    customFavoriteAdapter = new CustomeFavoriteAdapter(ExoNormalPlayerActivity.this, R.layout.text_item5, curFavChannels);
                                    customFavoriteAdapter.notifyDataSetChanged();
                                    chanList.setAdapter(customFavoriteAdapter);
                                    chanList.invalidate();
                                    chanList.setSelection(0);

                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        } else
                        {
                            favoriteClicked = false;
                            // Offset by one because catsList row 1 is the favorites entry, not a
                            // category.
                            Category category = ChannelManager.getCategories().get(indexIs - 1);


                            if (category.getCensored() == 0)
                            {
                                if (adapter == null)
                                {
                                    adapter = new MovieAdapter(ExoNormalPlayerActivity.this);
                                }
                                adapter.setCategory(category);
                                if (category.getId().equalsIgnoreCase("*"))
                                {
                                    if (ChannelManager.getChannelList().size() < category.getMaxPageItems())
                                    {
                                        downloadMovieList(category, 0, 1);
                                    }
                                } else if (category.getTotalItems() == 0 || category.getChannels().size() < category.getMaxPageItems())
                                {
                                    downloadMovieList(category, 0, 1);
                                }
                                adapter.notifyDataSetChanged();
                                chanList.setAdapter(adapter);
                                if (channelsCountTv != null && category != null)
                                {
                                    totalCategoryItems = category.getTotalItems();
                                    channelsCountTv.setText("1 / " + totalCategoryItems);
                                }
                            } else
                            {


                                ExoNormalPlayerActivity.this.showLockDialog(category, null);


                            }


                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    // Still inside the 500 ms window: check again in 100 ms unless a load has
                    // already dismissed the preview.
                    if (!dismissCatInfoLayout)
                    {
                        new Handler().postDelayed(catInfoTimer, 100);
                    }
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };


    int totalCategoryItems;
    Channel selectedChannel;
    boolean dismissCatInfoLayout;
    String timeStart, timeNow;
    private SeekBar progressBar, progressBar2;
    private Utilities utils;
    SimpleDateFormat timeDateFormatHour;
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
    boolean dismissChannelInfoLayout = false;


    /**
     * Hides the channel info panel once 5 s have passed since the last show or refresh, checking
     * once a second.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run()
        {
            try
            {
                // Example: shown at 0 ms and refreshed by a channel change at 3000 ms; the panel
                // is hidden at the first once-a-second check later than 8000 ms.
                if (SystemClock.uptimeMillis() - lastShowing > 5000)
                {
                    dismissChannelInfoLayout = true;
                    if (channelInfo != null)
                    {
                        channelInfo.setVisibility(View.GONE);
                    }

                } else
                {
                    if (!dismissChannelInfoLayout)
                    {
                        new Handler().postDelayed(channelInfoTimer, 1000);
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the screen, wires all list listeners and starts the first genre download; the
     * download is started last because its callbacks fill catsList and chanList, whose listeners
     * are set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exo_normal_player);
        try
        {
            mainBackLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);


            // The background image is loaded through Glide; the plain setting color is shown while
            // it loads and when it fails.
            Glide
                    .with(this)
                    .load(R.drawable.home_bg_v1)
                    .into(new CustomTarget<Drawable>()
                    {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition)
                        {
                            mainBackLayout.setBackground(resource);

                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder)
                        {
                            mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoNormalPlayerActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable)
                        {
                            mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoNormalPlayerActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder)
                        {

                        }
                    });

        } catch (Exception e)
        {
            // If the Glide call itself throws, the plain background color is used instead.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.colorSettingBackground));
            e.printStackTrace();
        }
        HomeActivity.hideActionBar(this);
        execOncePlease = false;
        goTofullScreenByKeyPad = false;
        clickedChannelIndex = 0;
        isInFront = true;
        favChDatabase = new FavChannelsDB(this);
        favoriteClicked = false;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.d(TAG, "metrics density: " + dm.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        // Height is snapped: 1001 to 1399 becomes 1080 and 651 to 799 becomes 720; other values
        // are kept. Example: a measured height of 1200 becomes 1080.
        if (displayHeight > 1000 && displayHeight < 1400)
        {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800)
        {
            displayHeight = 720;
        }
        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        // Width is snapped the same way: 1851 to 1999 becomes 1920 and 1201 to 1349 becomes 1280.
        // Example: 1280 stays 1280, 1900 becomes 1920.
        if (displayWidth > 1850 && displayWidth < 2000)
        {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350)
        {
            displayWidth = 1280;
        }
        // Starts the EPG progress timer after one second; it then reposts itself every five
        // seconds until destroying is set.
        new Handler().postDelayed(playedEpgTimer, 1000);
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        // Both seek bars show the current program's progress as a percentage, so their range is 0
        // to 100.
        progressBar.setMax(100);
        progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);

        utils = new Utilities();
        timeDateFormatHour = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");
        // Sixteen-by-nine height for the display width, for example 1080 for 1920; it is only
        // logged.
        int ht = displayWidth * 9 / 16;

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        Log.d(TAG, "onCreate: " + ht);
        // The surface starts unfocusable so D-pad focus stays on the lists in the windowed layout;
        // enterFullscreen makes it focusable.
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);

        // Clicking the video toggles between fullscreen and the windowed preview.
        surfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (!isFullscreen)
                {
                    enterFullscreen();
                } else
                {
                    exitFullscreen();
                }
            }
        });

        sampleImg = (ImageView) findViewById(R.id.sample_img);
        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (ListView) findViewById(R.id.chan_list);
        shortEPG = (ListView) findViewById(R.id.short_epg);
        // D-pad right on the category list jumps to the first channel. Returning false lets the
        // list handle the key as well.
        catsList.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
            {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                {
                    try
                    {
                        chanList.setSelection(0);
                        chanList.requestFocus();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                return false;
            }
        });

        // D-pad right on a channel opens the guide for the highlighted channel and waits for
        // REQ_MANAGE_EPG; D-pad left returns focus to the categories. Both return false so the
        // list still sees the key.
        chanList.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
            {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                {

                    try
                    {
                        if (selectedChannel != null)
                        {
                            Intent intent = new Intent(ExoNormalPlayerActivity.this, TvGuideActivity.class);
                            intent.putExtra(CURRENT_CHANNEL, selectedChannel);
                            startActivityForResult(intent, REQ_MANAGE_EPG);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                {
                    try
                    {
                        catsList.requestFocus();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }


                return false;
            }
        });
        // One adapter feeds shortEPG for every channel; updateShortEPG and updateShortEPG2 clear
        // and refill it.
        epgAdapter = new ArrayAdapter<>(this,
                R.layout.text_item1);
        shortEPG.setAdapter(epgAdapter);
        // shortEPG cannot take focus, so D-pad left and right move only between catsList, chanList
        // and the guide screen.
        shortEPG.setFocusable(false);
        currentChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        currentChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
        currentChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);


        channelInfo = (LinearLayout) findViewById(R.id.channel_info_layout);


        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullText = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        channelFullNumber = (TextView) findViewById(R.id.channel_full_number);

        timeShiftLogo = findViewById(R.id.timeshift_logo);
        channelsCountTv = (TextView) findViewById(R.id.channels_count);

        // Shared channel and category state is emptied before the first download so lists left
        // from an earlier visit are not mixed with the new ones.
        ChannelManager.channelList.clear();
        ChannelManager.categories.clear();
        Category.clear();
        Channel.clear();

        ChannelManager.censoredMap.clear();

        // Moving the selection in catsList, not clicking, starts the debounced category load
        // through catInfoTimer.
        catsList.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {


                try
                {
                    if (execOncePlease)
                    {
                        indexIs = position;
                        // If the preview image is already visible a timer is running, so only its
                        // stamp moves; otherwise the flag is cleared, the timer posted and the
                        // image shown.
                        if (sampleImg.getVisibility() == View.VISIBLE)
                        {
                            lastCatShowing = SystemClock.uptimeMillis();
                        } else
                        {
                            dismissCatInfoLayout = false;
                            new Handler().postDelayed(catInfoTimer, 100);
                            lastCatShowing = SystemClock.uptimeMillis();
                            sampleImg.setVisibility(View.VISIBLE);
                        }


                    }

                    execOncePlease = true;


                } catch (Exception e)
                {
                    e.printStackTrace();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });


        // In fullscreen a click only returns to the windowed layout. In windowed mode it plays the
        // clicked channel or, if that channel is already playing, goes fullscreen.
        chanList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                try
                {
                    if (isFullscreen)
                    {
                        exitFullscreen();
                        return;
                    }
                    if (onLongClick)
                    {
                        return;
                    }
                    if (favoriteClicked)
                    {
                        // Favorites rows map one-to-one to curFavChannels, and playingChannelIndex
                        // follows that list.
                        Channel channel = curFavChannels.get(position);
                        playingChannelIndex = position;
                        // The clicked channel counts as already playing when both numbers match
                        // ignoring case and the playing name contains the clicked name, or when
                        // the names are equal ignoring case. Then the stream is not restarted, and
                        // fullscreen is entered only once the player is ready. After onPause has
                        // released the player, the channel is played again.
                        if (channel != null && playingChannel != null && mExoPlayer != null && ((playingChannel.channelNumber() != null && playingChannel.channelNumber().equalsIgnoreCase(channel.channelNumber()) && playingChannel.channelName().toLowerCase().contains(channel.channelName().toLowerCase())) || playingChannel.channelName().equalsIgnoreCase(channel.channelName())))
                        {
                            if (mExoPlayer.getPlaybackState() == SimpleExoPlayer.STATE_READY)
                            {
                                enterFullscreen();
                            }
                            return;
                        }
                        playChannel(channel);
                    } else
                    {
                        // A category titled ALL reads positions from ChannelManager's shared list;
                        // any other category reads from its own channel list.
                        Category category = adapter.getCategory();
                        Channel channel;
                        if (category.getTitle().equalsIgnoreCase("ALL"))
                        {
                            channel = ChannelManager.getChannelList().get(position);
                        } else
                        {
                            channel = category.getChannels().get(position);
                        }
                        playingChannelIndex = position;
                        // Same already-playing test as in the favorites branch.
                        if (channel != null && playingChannel != null && mExoPlayer != null && ((playingChannel.channelNumber() != null && playingChannel.channelNumber().equalsIgnoreCase(channel.channelNumber()) && playingChannel.channelName().toLowerCase().contains(channel.channelName().toLowerCase())) || playingChannel.channelName().equalsIgnoreCase(channel.channelName())))
                        {
                            if (mExoPlayer.getPlaybackState() == SimpleExoPlayer.STATE_READY)
                            {
                                enterFullscreen();
                            }

                            return;
                        }
                        // A locked channel of an unlocked category plays once the parent PIN is
                        // entered.
                        if (channel != null && channel.isCensored() && category.getCensored() == 0)
                        {
                            showLockDialog(category, channel);
                            return;
                        }

                        playChannel(channel);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });


        // A long press offers to add the channel to favorites, or to remove it while favorites are
        // shown. Censored channels are refused with a toast.
        chanList.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Set before anything else so onItemClick ignores clicks until the dialog is
                // answered.
                onLongClick = true;
                Channel channel = null;


                if (favoriteClicked)
                {


                    channel = curFavChannels.get(position);

                } else
                {


                    Category category = adapter.getCategory();

                    if (category.getTitle().equalsIgnoreCase("ALL"))
                    {
                        channel = ChannelManager.getChannelList().get(position);

                    } else
                    {
                        channel = category.getChannels().get(position);

                    }
                }


                // The channel is looked up the same way as in onItemClick; the dialog appears only
                // for a non-null channel.
                if (channel != null)
                {
                    if (channel.isCensored())
                    {

                        onLongClick = false;

                        Toast.makeText(ExoNormalPlayerActivity.this, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
                        return false;


                    }
                    // The name is used in the dialog text; the database calls take the Channel
                    // itself.
                    selectedChannelName = channel.channelName();
                    selectedChannelId = String.valueOf(channel.channelId());
                    final Dialog favDialog = new Dialog(ExoNormalPlayerActivity.this);
                    LayoutInflater layoutinflater = getLayoutInflater();
                    final View dialogView = layoutinflater.inflate(R.layout.app_fav_dialog, null);
                    favDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    favDialog.setContentView(dialogView);
                    try
                    {
                        favDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    final TextView fav_text = (TextView) dialogView
                            .findViewById(R.id.fav_text);
                    final Button okBtn = (Button) dialogView
                            .findViewById(R.id.dialog_okay);
                    final Button cancelBtn = (Button) dialogView
                            .findViewById(R.id.dialog_cancel);

                    // Final copy of the channel for the button listeners.
                    final Channel curCh = channel;
                    if (favoriteClicked)
                    {
                        // The dialog is not cancelable, so it closes only through its buttons,
                        // which also clear onLongClick.
                        favDialog.setCancelable(false);
                        fav_text.setText("Do you want to remove channel " + selectedChannelName + " from Favorite?");
                        okBtn.setText("Remove");
                        okBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    if (favChDatabase != null)
                                    {
                                        // After deletion the list is reloaded from the database
                                        // into the same Vector object that customFavoriteAdapter
                                        // was created with, and ChannelManager's favorites are
                                        // updated from it before the list redraws.
                                        favChDatabase.deleteFavChannel(curCh, Constants.connectedServerName);
                                        ChannelManager.favoriteChannels.clear();
                                        curFavChannels.clear();
                                        curFavChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
                                        ChannelManager.updateFavoriteChannels(curFavChannels);
                                        customFavoriteAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                onLongClick = false;
                                if (favDialog.isShowing())
                                {
                                    favDialog.dismiss();
                                }
                            }
                        });

                        cancelBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    onLongClick = false;
                                    if (favDialog.isShowing())
                                    {
                                        favDialog.dismiss();
                                    }
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                            }
                        });

                        favDialog.show();
                    } else
                    {
                        favDialog.setCancelable(false);
                        fav_text.setText("Do you want to add channel " + selectedChannelName + " to Favourite?");
                        okBtn.setText("Add");
                        okBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                if (favChDatabase != null)
                                {
                                    // Existence is checked by channel id and server name, so a
                                    // channel already saved for this server is not inserted a
                                    // second time.
                                    boolean check = favChDatabase.checkAlreadyExist(curCh.channelId(), Constants.connectedServerName);

                                    if (check)
                                    {
                                        Toast.makeText(getBaseContext(), "Already In Favorites.", Toast.LENGTH_LONG).show();

                                    } else
                                    {
                                        favChDatabase.insertFavChannel(curCh, Constants.connectedServerName);
                                        Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();

                                    }
                                }
                                onLongClick = false;
                                if (favDialog.isShowing())
                                {
                                    favDialog.dismiss();
                                }
                            }
                        });

                        cancelBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {

                                try
                                {
                                    onLongClick = false;
                                    if (favDialog.isShowing())
                                    {
                                        favDialog.dismiss();
                                    }
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }


                            }
                        });

                        favDialog.show();
                    }


                }


                return false;
            }
        });


        // Moving the selection records selectedChannel, updates the counter and shows the short
        // EPG of the highlighted channel, which may differ from the playing one.
        chanList.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {


                Channel channel;
                try
                {

                    if (favoriteClicked)
                    {
                        channel = curFavChannels.get(position);


                    } else
                    {
                        Category category = adapter.getCategory();
                        if (category.getTitle().equalsIgnoreCase("ALL"))
                        {
                            channel = ChannelManager.getChannelList().get(position);
                        } else
                        {
                            channel = category.getChannels().get(position);
                        }


                    }
                    selectedChannel = channel;
                    selChannelPos = position + 1;
                    // A cached EPG is reused when its created time is at most 300000 ms, five
                    // minutes, old; otherwise a worker thread fetches it, stores it on the channel
                    // and updates the list on the UI thread.
                    if (channel.epg != null && System.currentTimeMillis() - channel.epg.getCreated().getTime() <= 300000)
                    {
                        updateShortEPG(channel.epg);
                    } else
                    {

                        Thread fetchShortEpgTask = new Thread(new FetchShortEpgRunnable(ExoNormalPlayerActivity.this, "" + channel.channelId(), channel));

                        fetchShortEpgTask.start();
                    }


                    try
                    {
                        if (channelsCountTv != null)
                        {
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }


                } catch (Exception e)
                {
                    e.printStackTrace();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {


            }
        });


        // A null category fetches the genre list first and then the first category's channels;
        // both lists are filled through the task's callbacks.
        downloadMovieList(null, 0, 1);

        destroying = false;


        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                // Hide the system bars again shortly after the status or navigation bar shows up.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
                {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            HomeActivity.hideActionBar(ExoNormalPlayerActivity.this);
                        }
                    }, 2000);
                }
            }
        });


    }


    /**
     * Opens a category locked by the parent PIN. An empty entry and a wrong PIN only show a toast
     * and keep the dialog open. A match loads the category the same way an unlocked one is loaded,
     * or, when a locked channel ch is given, plays that channel.
     */
    public void showLockDialog(Category cat, Channel ch)
    {
        try
        {
            final Dialog lockDialog = new Dialog(this);
            LayoutInflater layoutinflater = getLayoutInflater();
            final View dialogView = layoutinflater.inflate(R.layout.lock_dialog, null);
            final EditText reqET = dialogView.findViewById(R.id.lock_et);
            final Button okBtn = dialogView
                    .findViewById(R.id.lock_ok_button);
            final Button cancelBtn = dialogView
                    .findViewById(R.id.lock_cancel_button);

            lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            lockDialog.setContentView(dialogView);

            try
            {
                lockDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e)
            {
                e.printStackTrace();
            }


            okBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view)
                {


                    if (!reqET.getText().toString().equals("") && !reqET.getText().toString().isEmpty())
                    {
                        if (StalkerProtocol.getParentPassword().equals(reqET.getText().toString()))
                        {
                            // With a locked channel given, the PIN only unlocks that channel; the
                            // category list is left as it is.
                            if (ch != null)
                            {
                                lockDialog.dismiss();
                                playChannel(ch);
                                return;
                            }

                            // Same loading steps as catInfoTimer uses for an unlocked category.
                            if (adapter == null)
                            {
                                adapter = new MovieAdapter(ExoNormalPlayerActivity.this);
                            }
                            adapter.setCategory(cat);
                            if (cat.getId().equalsIgnoreCase("*"))
                            {
                                if (ChannelManager.getChannelList().size() < cat.getMaxPageItems())
                                {
                                    downloadMovieList(cat, 0, 1);
                                }
                            } else if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems())
                            {
                                downloadMovieList(cat, 0, 1);
                            }
                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);
                            if (channelsCountTv != null)
                            {
                                if (cat != null)
                                {
                                    totalCategoryItems = cat.getTotalItems();
                                    channelsCountTv.setText("1 / " + totalCategoryItems);
                                }

                            }


                            if (lockDialog.isShowing())
                            {
                                lockDialog.dismiss();
                            }


                        } else
                        {

                            Toast.makeText(ExoNormalPlayerActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();

                        }
                    } else
                    {
                        Toast.makeText(ExoNormalPlayerActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();


                    }
                }
            });

            cancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if (lockDialog.isShowing())
                    {
                        lockDialog.dismiss();
                    }

                }
            });
            lockDialog.show();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Returns true only when the system reports an active network and that network is connected;
     * no active network gives false.
     */
    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    //full screen
    void enterFullscreen()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);


        // The surface's RelativeLayout params are changed in place to fill the parent with no
        // margins; exitFullscreen puts the windowed size back.
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        relParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        relParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        relParams.alignWithParent = true;
        relParams.leftMargin = 0;
        relParams.topMargin = 0;
        relParams.rightMargin = 0;
        surfaceView.setLayoutParams(relParams);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        // The lists lose focusability so D-pad keys reach onKeyDown, where up and down change
        // channel.
        catsList.setFocusable(false);
        chanList.setFocusable(false);


        isFullscreen = true;

        // If the info panel is already up only its stamp is refreshed, so no second timer is
        // started; otherwise the panel is shown and channelInfoTimer hides it after five seconds.
        if (channelInfo.getVisibility() == View.VISIBLE)
        {
            lastShowing = SystemClock.uptimeMillis();
        } else
        {
            dismissChannelInfoLayout = false;
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();

            channelInfo.setVisibility(View.VISIBLE);
        }
        HomeActivity.hideActionBar(this);
    }


    void exitFullscreen()
    {
        // The list selection moves back to the playing channel, but only when its index is inside
        // the channels loaded so far.
        if (!goTofullScreenByKeyPad)
        {
            Category category = adapter.getCategory();
            if (category.getTitle().equalsIgnoreCase("ALL"))
            {
                int size = ChannelManager.getChannelList().size();
                if (playingChannelIndex < size)
                {
                    chanList.setSelection(playingChannelIndex);
                }
            } else
            {
                if (playingChannelIndex < category.getChannels().size())
                {
                    chanList.setSelection(playingChannelIndex);
                }

            }
        }
        goTofullScreenByKeyPad = false;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        // Windowed size in density-independent units: 500 by 281, about sixteen by nine, at left
        // 730 and top 80. Example at density 1.5: 750 by 421 pixels at 1095, 120.
        relParams.width = (int) (500 * dm.density);
        relParams.height = (int) (281 * dm.density);
        relParams.leftMargin = (int) (730 * dm.density);
        relParams.topMargin = (int) (80 * dm.density);
        // The info panel is hidden, the surface gives up focus and the lists take it back, ending
        // on the channel list.
        channelInfo.setVisibility(View.GONE);
        surfaceView.setLayoutParams(relParams);
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        catsList.setFocusable(true);
        chanList.setFocusable(true);

        isFullscreen = false;
        chanList.requestFocus();
        HomeActivity.hideActionBar(this);
    }

    /**
     * Starts playback of a channel and updates the info panel, EPG and play log. A null channel
     * only clears playInFullscreen.
     */
    void playChannel(Channel ch)
    {
        if (ch != null)
        {
            if (progressBar != null)
            {
                progressBar.setProgress(0);
            }


            if (progressBar2 != null)
            {

                progressBar2.setProgress(0);

            }

            if (timeShiftLogo != null)
            {
                // An archive value other than "0" marks a channel with timeshift, shown by the
                // logo.
                if (!(ch.getArchive().equals("0")))
                {
                    timeShiftLogo.setVisibility(View.VISIBLE);
                } else
                {
                    timeShiftLogo.setVisibility(View.GONE);
                }
            }
            // Cancels a replay queued by onPlayerError so it cannot restart the old channel over
            // the new one.
            reconnectHandler.removeCallbacks(replayRunnable);
            isErrorOccured = false;


            String cmd = ch.streamUrl();

            int offset = cmd.indexOf(" ");

            if (offset > 0)
            {
                cmd = cmd.substring(offset + 1);
            }

            // Temporary-link channels need a URL from StalkerProtocol.createTmpUrl, made off the
            // UI thread by AsyncTuneRunnable. Name, logo and number appear at once, but
            // playingChannel changes only when asyncTune runs.
            if (ch.useTmpLink())
            {
                currentChannelText.setText(ch.channelName());
                channelFullText.setText(ch.channelName());

                try
                {
                    if (ch.logoUrl().isEmpty())
                    {
                        Picasso.with(this).load(R.drawable.placefinal2).into(channelFullLogo);
                    } else
                    {
                        Picasso.with(this).load(ch.logoUrl()).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                channelFullNumber.setText("" + ch.channelNumber());

                Thread asyncCreateTmpLinkTask = new Thread(new AsyncTuneRunnable(this, cmd, ch));

                asyncCreateTmpLinkTask.start();

                // playInFullscreen is still needed by asyncTune
                return;

            } else
            {
                String header = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
                Map<String, String> curHeaders = new HashMap<String, String>();

                curHeaders.put("User-Agent", header);
                curHeaders.put("X-User-Agent", "Model: MAG250; Link: Ethernet");


                // A direct command is played at once.
                playStream(cmd);


                // playingChannel is set before the EPG update because updateShortEPG2 and the
                // progress bars read it.
                this.playingChannel = ch;
                currentChannelText.setText(ch.channelName());
                channelFullText.setText(ch.channelName());

                try
                {
                    if (ch.logoUrl().isEmpty())
                    {
                        Picasso.with(this).load(R.drawable.placefinal2).into(channelFullLogo);
                    } else
                    {
                        Picasso.with(this).load(ch.logoUrl()).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }


                channelFullNumber.setText("" + ch.channelNumber());


                // A fullscreen request set before this call takes effect with the new channel.
                if (playInFullscreen)
                {
                    enterFullscreen();
                }
                // Same five-minute cache rule as for the highlighted channel, but through the
                // variant that also fills the windowed program line, description and progress
                // bars.
                if (ch.epg != null && System.currentTimeMillis() - ch.epg.getCreated().getTime() <= 300000)
                {
                    updateShortEPG2(ch.epg);
                } else
                {
                    Thread fetchShortEpgTask = new Thread(new FetchShortEpgRunnable2(this, "" + ch.channelId(), ch));
                    fetchShortEpgTask.start();
                }

                try
                {
                    // The play log goes out on a background task with the channel id and link id.
                    setLogPlayTask log = new setLogPlayTask();

                    log.execute(ch.channelId(), ch.getChannelLinkId());
                } catch (Exception e)
                {
                    e.printStackTrace();
                }


            }
        }
        // Cleared so a fullscreen request applies to one tune only; the temporary-link path
        // returns earlier and leaves it for asyncTune.
        playInFullscreen = false;
    }


    /**
     * D-pad up in fullscreen. At the end of the list the current channel is restarted rather than
     * wrapping to the first.
     */
    void playNextChannel()
    {
        try
        {
            if (favoriteClicked)
            {

                if (playingChannelIndex + 1 < curFavChannels.size())
                {

                    playingChannelIndex += 1;
                    playChannel(curFavChannels.get(playingChannelIndex));
                } else
                {
                    playChannel(playingChannel);
                }
            } else
            {


                Category category = adapter.getCategory();
                int size;
                if (category.getTitle().equalsIgnoreCase("ALL"))
                {
                    size = ChannelManager.getChannelList().size();
                } else
                {
                    size = category.getChannels().size();
                }
                if (playingChannelIndex + 1 < size)
                {

                    playingChannelIndex += 1;
                    // Reaching the last loaded channel of a larger category queues the next page.
                    // Example: 28 loaded, 14 per page, 100 total; moving to index 27 gives 27 + 1
                    // = 28, so start = 28 / 14 = 2 and pages 2 to 3 are requested.
                    if (size < currentCategory.getTotalItems() && playingChannelIndex + 1 == size)
                    {
                        int start = (playingChannelIndex + 1) / currentCategory.getMaxPageItems();
                        downloadMovieList(currentCategory, start, start + 1);
                    }
                    if (category.getTitle().equalsIgnoreCase("ALL"))
                    {
                        playChannel(ChannelManager.getChannelList().get(playingChannelIndex));
                    } else
                    {
                        Channel channel = category.getChannels().get(playingChannelIndex);
                        playChannel(channel);
                    }
                } else
                {
                    playChannel(playingChannel);
                }
            }
            // In fullscreen the info panel is shown for the new channel or its timer is extended.
            if (isFullscreen)
            {
                if (channelInfo.getVisibility() == View.VISIBLE)
                {
                    lastShowing = SystemClock.uptimeMillis();
                } else
                {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();

                    channelInfo.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * D-pad down in fullscreen. At index 0 the current channel is restarted; no page is prefetched
     * going backwards.
     */
    void playPrevChannel()
    {
        try
        {
            if (favoriteClicked)
            {
                if (playingChannelIndex - 1 >= 0)
                {

                    playingChannelIndex -= 1;
                    playChannel(curFavChannels.get(playingChannelIndex));
                } else
                {
                    playChannel(playingChannel);
                }
            } else
            {
                Category category = adapter.getCategory();
                if (playingChannelIndex - 1 >= 0)
                {

                    playingChannelIndex -= 1;
                    if (category.getTitle().equalsIgnoreCase("ALL"))
                    {
                        playChannel(ChannelManager.getChannelList().get(playingChannelIndex));
                    } else
                    {
                        playChannel(category.getChannels().get(playingChannelIndex));
                    }
                } else
                {
                    playChannel(playingChannel);
                }
            }
            if (isFullscreen)
            {
                if (channelInfo.getVisibility() == View.VISIBLE)
                {
                    lastShowing = SystemClock.uptimeMillis();
                } else
                {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();

                    channelInfo.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Fills the short EPG list, and the fullscreen program line when epg is the playing channel's.
     * The first program is treated as current and shown as "start - end     name". Returns null
     * when there are no programs, and the program line is then cleared.
     */
    String updateShortEPG(ChannelEPG epg)
    {
        Vector<ChannelEPG.Program> programs = epg.getPrograms();
        epgAdapter.clear();
        int cnt = 0;
        String title = null;
        for (ChannelEPG.Program program : programs)
        {
            String[] pieces = program.time.split(" ");
            // Each list row is "start - name" using the program's 24-hour start time.
            epgAdapter.add(program.t_time_24 + " - " + program.name);
            if (cnt == 0)
            {
                title = program.t_time_24 + " - " + program.t_time_to_24 + "     " + program.name;
            }


            cnt++;
        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();
        // The test is by reference: only the EPG object held by the playing channel updates the
        // fullscreen program line; a highlighted channel that is not playing changes only the
        // list.
        if (playingChannel == null || playingChannel.epg != epg)
        {
            return title;
        }
        if (channelFullProgram != null && title != null)
        {
            channelFullProgram.setText(title);
        } else
        {
            channelFullProgram.setText("");
        }
        return title;

    }


    /**
     * Fills the short EPG list for the playing channel and sets the fullscreen and windowed
     * program lines and the description from the first program, clearing them when there are none,
     * then recomputes the progress bars. Returns the first program's title or null.
     */
    String updateShortEPG2(ChannelEPG epg)
    {
        Vector<ChannelEPG.Program> programs = epg.getPrograms();
        epgAdapter.clear();
        int cnt = 0;
        String title = null;
        String description = null;
        for (ChannelEPG.Program program : programs)
        {
            String[] pieces = program.time.split(" ");
            epgAdapter.add(program.t_time_24 + " - " + program.name);
            if (cnt == 0)
            {
                title = program.t_time_24 + " - " + program.t_time_to_24 + "     " + program.name;
                description = program.descr;
            }


            cnt++;
        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();
        if (channelFullProgram != null && title != null)
        {
            channelFullProgram.setText(title);
        } else
        {
            channelFullProgram.setText("");
        }
        if (currentChannelProgram != null && title != null)
        {
            currentChannelProgram.setText(title);
        } else
        {
            currentChannelProgram.setText("");
        }

        if (currentChannelDesc != null && description != null)
        {
            currentChannelDesc.setText(description);
        } else
        {
            currentChannelDesc.setText("");
        }

        setProgressBarPlease();

        return title;

    }

    /**
     * Computes how far the first EPG program of the playing channel has run and puts that
     * percentage on both seek bars; exceptions, such as a parse failure, leave the bars unchanged.
     */
    private void setProgressBarPlease()
    {
        try
        {
            if (playingChannel != null && playingChannel.epg != null)
            {
                if (!playingChannel.epg.programs.isEmpty())
                {
                    final Calendar now = Calendar.getInstance();
                    timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                    // Both times are in the "hh:mm aa" form, so both parse to the same calendar
                    // day and only the clock time counts.
                    timeNow = simpleDateFormat.format(now.getTime());

                    Date d1 = null;
                    Date d2 = null;

                    d1 = simpleDateFormat.parse(timeStart);
                    d2 = simpleDateFormat.parse(timeNow);

                    // program started before midnight and it is now after midnight
                    if((timeStart.contains("PM") || timeStart.contains("pm")) &&
                            (timeNow.contains("AM") || timeNow.contains("am")))
                    {
                        long diff = d1.getTime() - d2.getTime();
                        long diffSeconds = diff / 1000 % 60;
                        long diffMinutes = diff / (60 * 1000) % 60;
                        long diffHours = diff / (60 * 60 * 1000);
                        String elapsedt = diffHours + ":" + diffMinutes + ":" + diffSeconds;



                        // Example: start 11:30 PM, now 12:15 AM. d1 - d2 is 23 h 15 min, 83700 s;
                        // 86400 - 83700 = 2700 s, so 45 minutes have elapsed.
                        long totalSeconds =  24*60*60 - (TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds);
                        // The duration is multiplied by 1000 to match the elapsed value, which is
                        // also passed as seconds times 1000.
                        long totalTime =  (playingChannel.epg.programs.get(0).duration) * 1000;
                        int progress = utils.getProgressPercentage(totalSeconds * 1000, totalTime);

                        progressBar.setProgress(progress);
                        progressBar2.setProgress(progress);


                    }
                    else
                    {


                        long diff = d2.getTime() - d1.getTime();
                        long diffSeconds = diff / 1000 % 60;
                        long diffMinutes = diff / (60 * 1000) % 60;
                        long diffHours = diff / (60 * 60 * 1000);
                        String elapsedt = diffHours + ":" + diffMinutes + ":" + diffSeconds;


                        // Example: start 08:00 PM, now 08:20 PM gives 1200 s elapsed; with a
                        // duration of 3600 the helper gets 1,200,000 and 3,600,000.
                        long totalSeconds =  TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;
                        long totalTime =  (playingChannel.epg.programs.get(0).duration) * 1000;
                        int progress = utils.getProgressPercentage(totalSeconds * 1000, totalTime);

                        progressBar.setProgress(progress);
                        progressBar2.setProgress(progress);


                    }


                }

            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Static value set in onCreate; it stays 0 until an instance has been created.
     */
    public static int getScreenWidth()
    {
        return displayWidth;
    }

    public static int getScreenHeight()
    {
        return displayHeight;
    }

    /**
     * Request 100 reloads the genres when no categories are present. Returning from the guide
     * replays the channel, because onPause released the player when the guide opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("StalkerProtocol", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 100)
        {
            if (ChannelManager.getCategories().isEmpty())
            {
                downloadMovieList(null, 0, 1);
            }
        } else if (requestCode == REQ_MANAGE_EPG)
        {
            // onActivityResult runs before onResume, so isInFront is set here; otherwise
            // playStream would build the player but not prepare it.
            isInFront = true;
            playChannel(playingChannel);
        }
    }

    /**
     * Records whether a connection is in progress and marks it as not yet read.
     */
    public void setConnecting(boolean connecting)
    {
        isConnecting = connecting;
        isConnectRead = false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The search key is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            return true;
        }
        // Up and down change channel only in fullscreen; in windowed mode they fall through to
        // super and move the list selection.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
        {
            if (isFullscreen)
            {
                playNextChannel();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
        {
            if (isFullscreen)
            {
                playPrevChannel();
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        {
            // left/right have no action here

        } else if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME))
        {
            // Back in fullscreen only returns to the windowed layout. Otherwise back or home
            // finishes the activity, and the key still goes to super.
            if (isFullscreen && keyCode == KeyEvent.KEYCODE_BACK)
            {
                exitFullscreen();
                return true;
            } else
            {
                finish();
            }

        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * True until onMoviesListUpdate first fills catsList.
     */
    boolean catsListEmpty = true;
    /**
     * Channel whose stream is loaded; replayRunnable and onActivityResult replay it, and EPG
     * updates compare against it.
     */
    Channel playingChannel;
    /**
     * gettingMovieList is true while a DownloadMovieList runs and blocks dequeueDownload.
     * playInFullscreen asks the next tune to go fullscreen.
     */
    boolean gettingMovieList, playInFullscreen;
    DownloadMovieList currentDownloadTask;
    Category lastCat, currentCategory;
    AlertDialog errorDialog = null;

    /**
     * Worker-thread part of a temporary-link tune: it re-authenticates when needed, asks for a
     * temporary URL and hands the result to asyncTune on the UI thread.
     */
    class AsyncTuneRunnable implements Runnable
    {
        ExoNormalPlayerActivity context;
        String cmd, streamUrl;
        Channel ch;

        public AsyncTuneRunnable(ExoNormalPlayerActivity context, String cmd, Channel ch)
        {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        @Override
        public void run()
        {
            streamUrl = "";
            boolean doTry = true;
            int count = 0;

            while (doTry)
            {
                // Authentication runs when there is no token or on a second pass. A login answer
                // with stored credentials triggers doAuth and a profile reload; any failure breaks
                // out with streamUrl still empty.
                if (count > 0 || StalkerThread.getAuth() == null)
                {
                    String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(bearer);

                    int ret = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);

                    if (ret == StalkerProtocol.LOGIN && StalkerThread.getActiveServer().isCredetialUsed())
                    {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), bearer, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()) || StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context) != 0)
                        {
                            break;
                        }
                    } else if (ret != 0)
                    {
                        break;
                    }
                }
                streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);

                // urlRetry is this tune's own. It limits each pass to three createTmpUrl calls: the
                // first one plus at most two while the result is empty.
                int urlRetry = 1;
                while (streamUrl.isEmpty())
                {
                    streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);

                    if (urlRetry > 1)
                    {
                        break;
                    } else
                    {
                        urlRetry++;
                    }
                }
                count++;

                // A second pass runs only when the last error is 403 after the first pass, so
                // there are at most two passes, the second re-authenticating first.
                if (StalkerProtocol.getLastError() == 403 && count < 2)
                {
                    doTry = true;
                } else
                {
                    doTry = false;
                }
            }
            // The result goes back to the UI thread because asyncTune touches the player and
            // views; an empty URL still arrives there.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    context.asyncTune(ch, streamUrl);

                }
            });
        }
    }

    /**
     * UI-thread end of a temporary-link tune: plays the URL, makes ch the playing channel, updates
     * EPG and play log, and applies a pending fullscreen request.
     */
    public void asyncTune(Channel ch, String streamUrl)
    {
        // Any error left by the last portal call, or a destroyed screen, cancels the tune. The
        // previous playingChannel stays, and the fullscreen request is dropped.
        int err = StalkerProtocol.getLastError();
        if (err != 0 || destroying)
        {
            playInFullscreen = false;
            return;
        }
        String header = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
        Map<String, String> curHeaders = new HashMap<String, String>();

        curHeaders.put("User-Agent", header);
        curHeaders.put("X-User-Agent", "Model: MAG250; Link: Ethernet");
        playStream(streamUrl);


        this.playingChannel = ch;

        if (playInFullscreen)
        {
            enterFullscreen();
        }
        // Same five-minute EPG cache rule as playChannel.
        if (ch.epg != null && System.currentTimeMillis() - ch.epg.getCreated().getTime() <= 300000)
        {
            updateShortEPG2(ch.epg);
        } else
        {
            Thread fetchShortEpgTask = new Thread(new FetchShortEpgRunnable2(this, "" + ch.channelId(), ch));
            fetchShortEpgTask.start();
        }

        try
        {

            setLogPlayTask log = new setLogPlayTask();

            log.execute(ch.channelId(), ch.getChannelLinkId());
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        playInFullscreen = false;
    }

    /**
     * Fetches the short EPG of a highlighted channel on a worker thread and shows it on the UI
     * thread.
     */
    class FetchShortEpgRunnable implements Runnable
    {
        ExoNormalPlayerActivity context;
        String channelId;
        ChannelEPG epg;
        Channel ch;

        public FetchShortEpgRunnable(ExoNormalPlayerActivity context, String channelId, Channel ch)
        {
            this.context = context;
            this.channelId = channelId;
            this.ch = ch;
        }

        @Override
        public void run()
        {
            // Network call off the UI thread; a null result leaves the channel's cached EPG and
            // the screen untouched.
            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), channelId);
            if (epg == null)
            {
                return;
            }
            // Stored on the channel so a selection within five minutes reuses it without a new
            // request.
            ch.epg = epg;

            context.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // updateShortEPG fills the list; the program line is set again here when this
                    // channel is the one playing.
                    String title = updateShortEPG(epg);
                    if (ch == playingChannel && title != null)
                    {
                        channelFullProgram.setText(title);
                    }
                }
            });
        }
    }

    /**
     * Same fetch as FetchShortEpgRunnable, but the result goes through updateShortEPG2; used for
     * the playing channel by playChannel, asyncTune and playedEpgTimer.
     */
    class FetchShortEpgRunnable2 implements Runnable
    {
        ExoNormalPlayerActivity context;
        String channelId;
        ChannelEPG epg;
        Channel ch;

        public FetchShortEpgRunnable2(ExoNormalPlayerActivity context, String channelId, Channel ch)
        {
            this.context = context;
            this.channelId = channelId;
            this.ch = ch;
        }

        @Override
        public void run()
        {
            // Off the UI thread; null leaves the old EPG and the progress bars as they were.
            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), channelId);
            if (epg == null)
            {
                return;
            }
            ch.epg = epg;

            context.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    String title = updateShortEPG2(epg);
                    if (ch == playingChannel && title != null)
                    {
                        currentChannelProgram.setText(title);
                        channelFullProgram.setText(title);
                    }
                }
            });
        }
    }


    /**
     * Background download of either the genre list with the first category's channels (null
     * category) or one page range of a category. Its progress and finish callbacks run on the UI
     * thread.
     */
    class DownloadMovieList extends AsyncTask<String, String, String>
    {
        ExoNormalPlayerActivity context;
        int start, end;
        boolean canceled;
        Category cat;

        /**
         * Only sets a flag that the genre branch checks when it gets an empty list; this differs
         * from AsyncTask.cancel, used in onDestroy.
         */
        public void Cancel()
        {
            canceled = true;
        }

        public DownloadMovieList(ExoNormalPlayerActivity context, Category cat, int start, int end)
        {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        @Override
        protected String doInBackground(String... args)
        {
            context.gettingMovieList = true;

            boolean doTry = true;
            int count = 0;
            while (doTry)
            {
                // Same authentication sequence as AsyncTuneRunnable; any failure breaks out and
                // the task finishes with nothing loaded.
                if (count > 0 || StalkerThread.getAuth() == null)
                {
                    String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(bearer);

                    int ret = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                    if (ret == StalkerProtocol.LOGIN && StalkerThread.getActiveServer().isCredetialUsed())
                    {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), bearer, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                        {
                            break;
                        } else if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context) != 0)
                        {
                            break;
                        }
                    } else if (ret != 0)
                    {
                        break;
                    }
                }
                if (cat != null)
                {

                    // An empty result is retried; the counter starts at 1 and stops once it passes
                    // 3, so there are at most five calls in all.
                    Vector<Channel> channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                    channelsRetry1 = 1;
                    while (channels.isEmpty())
                    {
                        channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                        if (channelsRetry1 > 3)
                        {
                            break;
                        } else
                        {
                            channelsRetry1++;
                        }
                    }


                    try
                    {
                        totalCategoryItems = cat.getTotalItems();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }


                    // Only for a category titled ALL is the result copied into ChannelManager's
                    // shared channel list here.
                    if (cat.getTitle().equalsIgnoreCase("ALL"))
                    {
                        ChannelManager.updateChannelList(channels);
                    }
                    break;
                } else
                {
                    Vector<Category> cats = StalkerProtocol.getGenres(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
                    // Retries continue only while the error is 403 and fewer than three genre
                    // requests were made. Example: 403 three times sets count to 1, 2 and 3, and
                    // the third stops the loop.
                    if (StalkerProtocol.getLastError() != 403 || ++count >= 3)
                    {
                        doTry = false;
                    }
                    if (cats.isEmpty())
                    {
                        // An empty genre list with another try pending loops again, and count
                        // above zero forces re-authentication first.
                        if (!doTry || canceled)
                        {

                            break;
                        }
                    } else
                    {
                        // Categories are stored and published before the first category's channels
                        // are fetched, so catsList appears as early as possible.
                        ChannelManager.updateCategories(cats, ExoNormalPlayerActivity.this);
                        this.publishProgress(args);
                        Vector<Channel> channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), ChannelManager.getCategories().get(0), start, end);

                        // Same retry limit of five calls as the single-category branch.
                        channelsRetry = 1;
                        while (channels.isEmpty())
                        {
                            channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), ChannelManager.getCategories().get(0), start, end);
                            if (channelsRetry > 3)
                            {
                                break;
                            } else
                            {
                                channelsRetry++;
                            }
                        }

                        ChannelManager.updateChannelList(channels);

                        try
                        {
                            totalCategoryItems = ChannelManager.getCategories().get(0).getTotalItems();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
            return null;
        }

        @Override
        protected final void onProgressUpdate(String... args)
        {
            // Runs on the UI thread and fills catsList or refreshes the channel list.
            onMoviesListUpdate(cat);
        }

        @Override
        protected final void onPostExecute(String args)
        {
            // Runs on the UI thread; advances the download queue.
            context.onMovieListDownloaded(cat);
        }
    }

    /**
     * Queues a page range for a category and starts it if nothing is running. An equal request
     * already queued is not added again.
     */
    public void downloadMovieList(Category cat, int start, int end)
    {
        DownloadItem di = new DownloadItem(cat, start, end);
        boolean alreadyThere = false;
        for (DownloadItem queuedItem : downloads)
        {
            if (queuedItem.equals(di))
            {
                Log.d("downloads", "found same download item " + start + " " + end);
                alreadyThere = true;
                break;
            }
        }
        if (!alreadyThere)
        {
            downloads.add(di);
        }

        // Called whether or not an item was added; it returns at once while a download runs.
        dequeueDownload();
    }

    /**
     * Pending downloads; the head stays in the list while it runs and is removed by
     * onMovieListDownloaded.
     */
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();

    /**
     * Starts the head of the queue as a new DownloadMovieList when none is running;
     * gettingMovieList is set here so later calls wait.
     */
    void dequeueDownload()
    {
        if (downloads.isEmpty() || gettingMovieList)
        {
            return;
        }
        DownloadItem item = downloads.get(0);
        gettingMovieList = true;
        if (currentDownloadTask != null)
        {
            // The previous task's flag is set before the new one replaces it.
            currentDownloadTask.Cancel();
        }
        currentDownloadTask = new DownloadMovieList(this, item.cat, item.start, item.end);
        currentDownloadTask.execute();
    }

    /**
     * Stops work before the Activity goes: flags destroying, cancels the running download and any
     * queued replay, then releases the player.
     */
    @Override
    public void onDestroy()
    {
        destroying = true;
        if (currentDownloadTask != null)
        {
            currentDownloadTask.cancel(true);
        }
        currentDownloadTask = null;
        if (currentDownloadThread != null && currentDownloadThread.isAlive())
        {
            currentDownloadThread.stop();
        }
        currentDownloadThread = null;
        reconnectHandler.removeCallbacks(replayRunnable);

        releasePlayer();
        super.onDestroy();
    }

    /**
     * Completion step of a download on the UI thread: updates the counter, creates or refreshes
     * the channel adapter, then removes the finished item and starts the next one.
     */
    public void onMovieListDownloaded(Category cat)
    {
        if (destroying)
        {
            return;
        }
        try
        {
            if (channelsCountTv != null)
            {
                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
            }


            if (adapter == null)
            {
                // With no adapter yet, a genre download shows the first category.
                if (cat == null)
                {
                    cat = ChannelManager.getCategories().get(0);
                }
                if (cat != null)
                {
                    adapter = new MovieAdapter(this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);
                }
            } else
            {
                adapter.notifyDataSetChanged();
                // Below SDK 19 the adapter is reattached and the selection restored from lastId;
                // newer versions only invalidate the list.
                if (Build.VERSION.SDK_INT < 19)
                {
                    int lastId = adapter.getLastId();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(lastId);
                } else
                {
                    chanList.invalidate();
                }

            }

            // Removing the head and clearing the flag before dequeueDownload lets the next queued
            // page start.
            downloads.remove(0);
            gettingMovieList = false;
            dequeueDownload();

            StalkerProtocol.getLastError();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called from the genre download's progress step. The first call fills catsList and gives it
     * focus on row 0; later calls create or refresh the channel adapter.
     */
    public void onMoviesListUpdate(Category cat)
    {
        if (catsListEmpty)
        {

            catsList.setAdapter(new ChannelCustomArrayAdapter4(ExoNormalPlayerActivity.this, ChannelManager.getCategoriesString()));
            catsList.invalidate();
            catsListEmpty = false;
            catsList.requestFocus();
            catsList.setSelection(0);

        } else
        {

            if (cat == null)
            {
                cat = ChannelManager.getCategories().get(0);


            }


            if (adapter == null && cat != null)
            {
                adapter = new MovieAdapter(ExoNormalPlayerActivity.this);

                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();

            } else if (adapter != null && gettingMovieList)
            {
                adapter.notifyDataSetChanged();
                if (Build.VERSION.SDK_INT < 19)
                {
                    int lastId = adapter.getLastId();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(lastId);
                } else
                {
                    chanList.invalidate();
                }
            }
        }
    }

    /**
     * Channel list adapter for one category. It reports the category's total size and requests any
     * page that a shown row needs but that is not loaded yet.
     */
    class MovieAdapter extends BaseAdapter
    {
        private Context context;
        private LayoutInflater inflater;
        Category cat;
        int lastId;

        public MovieAdapter(Context context)
        {
            lastId = -1;
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Also sets currentCategory, which playNextChannel uses to page ahead.
         */
        public void setCategory(Category cat)
        {
            this.cat = cat;
            currentCategory = cat;
        }

        public Category getCategory()
        {
            return cat;
        }

        public int getLastId()
        {
            return lastId;
        }

        /**
         * Uses the total from the server, not the loaded count, so the list can scroll over rows
         * still being downloaded.
         */
        @Override
        public int getCount()
        {
            return cat.getTotalItems();
        }

        /**
         * Rows not loaded yet queue their page and return null. Example: with 14 per page,
         * position 30 gives start 2, so pages 2 to 3 are requested.
         */
        @Override
        public Object getItem(int pos)
        {
            if (pos < 0)
            {
                return null;
            }
            if (cat.getId().equalsIgnoreCase("*"))
            {
                if (pos >= ChannelManager.getChannelList().size() && pos < cat.getTotalItems())
                {
                    final int start = pos / cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);
                    return null;
                }
                return ChannelManager.getChannelList().get(pos);
            }
            if (pos >= cat.getChannels().size() && pos < cat.getTotalItems())
            {
                final int start = pos / cat.getMaxPageItems();
                downloadMovieList(cat, start, start + 1);
                return null;
            }
            return cat.getChannels().get(pos);
        }

        /**
         * Records the last row asked about; below SDK 19 it also calls getItem so the page is
         * queued.
         */
        @Override
        public long getItemId(int pos)
        {
            lastId = pos;
            if (Build.VERSION.SDK_INT < 19)
            {
                // getItem queues the page download when the item is not loaded yet
                Channel ch = (Channel) getItem(lastId);
            }

            return pos;
        }

        /**
         * Reuses convertView when given and fills name, number, timeshift clock, lock icon and
         * logo; an unloaded row queues its page and shows an empty name.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.text_item5, parent, false);
            }
            TextView nameTv = (TextView) convertView.findViewById(R.id.chan_name);
            TextView numberTv = (TextView) convertView.findViewById(R.id.chan_number);
            ImageView ch_logo = (ImageView) convertView.findViewById(R.id.chan_logo);
            ImageView timeshiftImgView = convertView.findViewById(R.id.timeshift_clock);
            ImageView lockImgView = convertView.findViewById(R.id.movie_lock);
            Channel ch = null;
            if (cat.getId().equalsIgnoreCase("*"))
            {
                // Same page rule as getItem for the shared "*" list.
                if (pos >= ChannelManager.getChannelList().size() && pos < cat.getTotalItems())
                {
                    final int start = pos / cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);
                    nameTv.setText("");
                } else
                {
                    ch = ChannelManager.getChannelList().get(pos);
                    nameTv.setText(ch.channelName());
                    if (ch.channelNumber() != null && !(ch.channelNumber().isEmpty()))
                    {
                        numberTv.setVisibility(View.VISIBLE);
                        numberTv.setText("" + ch.channelNumber());
                    }
                    if (!(ch.getArchive().equals("0")))
                    {
                        timeshiftImgView.setVisibility(View.VISIBLE);
                    } else
                    {
                        timeshiftImgView.setVisibility(View.GONE);
                    }


                    try
                    {
                        if (ch.logoUrl().isEmpty())
                        {
                            Picasso.with(ExoNormalPlayerActivity.this).load(R.drawable.placefinal2).into(ch_logo);
                        } else
                        {
                            Picasso.with(ExoNormalPlayerActivity.this).load(ch.logoUrl()).placeholder(R.drawable.placefinal2).into(ch_logo);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }


                    if (ch.isCensored())
                    {
                        lockImgView.setVisibility(View.VISIBLE);
                    } else
                    {
                        lockImgView.setVisibility(View.GONE);
                    }


                }
            } else
            {
                // Same page rule against the category's own channel list.
                if (pos >= cat.getChannels().size() && pos < cat.getTotalItems())
                {
                    final int start = pos / cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);
                    nameTv.setText("");
                } else
                {
                    ch = cat.getChannels().get(pos);
                    nameTv.setText(ch.channelName());

                    if (ch.channelNumber() != null && !(ch.channelNumber().isEmpty()))
                    {
                        numberTv.setVisibility(View.VISIBLE);
                        numberTv.setText("" + ch.channelNumber());
                    }
                    if (!(ch.getArchive().equals("0")))
                    {
                        timeshiftImgView.setVisibility(View.VISIBLE);
                    } else
                    {
                        timeshiftImgView.setVisibility(View.GONE);
                    }

                    try
                    {
                        if (ch.logoUrl().isEmpty())
                        {
                            Picasso.with(ExoNormalPlayerActivity.this).load(R.drawable.placefinal2).into(ch_logo);
                        } else
                        {
                            Picasso.with(ExoNormalPlayerActivity.this).load(ch.logoUrl()).placeholder(R.drawable.placefinal2).into(ch_logo);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }


                    if (ch.isCensored())
                    {
                        lockImgView.setVisibility(View.VISIBLE);
                    } else
                    {
                        lockImgView.setVisibility(View.GONE);
                    }


                }
            }
            return convertView;
        }
    }

    /**
     * isInFront lets playStream prepare the player again.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        isInFront = true;
    }

    /**
     * Leaving the screen releases the player and sends a stop log; isInFront false keeps a tune
     * that finishes meanwhile from preparing the player.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {

            isInFront = false;
            releasePlayer();
            Log.d(TAG, "onPause: called...");
            new setLogStopTask().execute();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean isGettingMovieList()
    {
        return gettingMovieList;
    }

    public Channel getSelectedChannel()
    {
        return selectedChannel;
    }


    /**
     * Backs shortEPG; one row per program.
     */
    ArrayAdapter<String> epgAdapter;

    /**
     * Creates exo player object
     */
    private void initExoPlayer()
    {
        // Adaptive selection lets the selector move between tracks of an adaptive group by
        // measured bandwidth; mTrackSelector is kept for analyzeTracks and getTrackSelector.
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(trackSelectionFactory);

        DefaultLoadControl loadControl = new DefaultLoadControl();

        // EXTENSION_RENDERER_MODE_PREFER places extension decoders before the built-in ones when
        // both are available.
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER),
                mTrackSelector, loadControl);
        /*
        If the surface is SurfaceView you should call {@code player.setVideoSurfaceView(surfaceView)}.
        Do not call this method if using TextureView.
        * */
        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        // Video is drawn into surfaceView; this is set for each new player because releasePlayer
        // discards the old one.
        mExoPlayer.setVideoSurfaceView(surfaceView);

        mExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason)
            {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
            {

            }

            @Override
            public void onLoadingChanged(boolean isLoading)
            {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
            {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode)
            {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled)
            {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error)
            {
                // A playback error shows the info panel for two seconds and schedules a replay of
                // the playing channel in four seconds.
                Log.d("StalkerProtocol", "onPlayerError: called ");
                if (channelInfo.getVisibility() == View.GONE)
                {
                    channelInfo.setVisibility(View.VISIBLE);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            channelInfo.setVisibility(View.GONE);
                        }
                    }, 2000);
                }


                if ((mExoPlayer != null) && (playingChannel != null))
                {
                    // Queued on reconnectHandler so playChannel and onDestroy can remove it.
                    reconnectHandler.postDelayed(replayRunnable, 4000);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason)
            {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters)
            {

            }

            @Override
            public void onSeekProcessed()
            {

            }
        });

        mExoPlayer.addVideoListener(new SimpleExoPlayer.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
            {

            }

            // Track lists are rebuilt once the first frame is shown, when the mapped track info is
            // available.
            @Override
            public void onRenderedFirstFrame()
            {
                Log.e("StalkerProtocol", "play");
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                analyzeTracks(mappedTrackInfo);
            }
        });
    }


    /**
     * analyze various type tracks
     *
     * @param mappedTrackInfo TrackInfo
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo)
    {

        // The lists are replaced before the null check, so a missing track info leaves them empty.
        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();


        if (mappedTrackInfo == null)
        {

            return;
        }
        for (int renderIndex = 0; renderIndex < mappedTrackInfo.getRendererCount(); renderIndex++)
        {
            TrackGroupArray rendererTrackGroup = mappedTrackInfo.getTrackGroups(renderIndex);
            for (int groupIndex = 0; groupIndex < rendererTrackGroup.length; groupIndex++)
            {
                TrackGroup group = rendererTrackGroup.get(groupIndex);
                for (int trackIndex = 0; trackIndex < group.length; trackIndex++)
                {
                    Format format = group.getFormat(trackIndex);
                    // The type of each renderer decides the list: video tracks are labeled by
                    // bitrate, audio and text by language, and each type keeps the last renderer
                    // index seen.
                    int render = mExoPlayer.getRendererType(renderIndex);
                    switch (render)
                    {
                        case C.TRACK_TYPE_VIDEO:
                            videoRenderIndex = renderIndex;
                            exoVideoTrackClasses.add(new ExoTrackClass(groupIndex, rendererTrackGroup, renderIndex, String.valueOf(format.bitrate)));
                            break;
                        case C.TRACK_TYPE_AUDIO:
                            audioRenderIndex = renderIndex;
                            exoAudioTrackClasses.add(new ExoTrackClass(groupIndex, rendererTrackGroup, renderIndex, format.language));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            // CEA-608 caption tracks are not listed as subtitles.
                            if (!format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608))
                            {
                                subtitleRenderIndex = renderIndex;
                                exoSubtitleTrackClasses.add(new ExoTrackClass(groupIndex, rendererTrackGroup, renderIndex, format.language));
                            }
                            break;
                    }
                }
            }

        }
        if (exoSubtitleTrackClasses.size() > 0)
        {
            // When any subtitles exist, an extra entry with group and renderer index -1 is put
            // first.
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "dddddd"));
        }
        mTracksReady = true;
    }

    /*
    Plays stream
     */
    public final void playStream(String streamUrl)
    {
        // Builds a media source for the URL and starts it. The player is created when missing, and
        // any error is only logged.
        try
        {
            if (mExoPlayer == null)
            {

                initExoPlayer();
            }

            // Stops the previous stream before the new source is prepared.
            mExoPlayer.stop();


            // Network reads go through OkHttp with a user agent built by Util.getUserAgent.
            OkHttpClient.Builder okhttpClientBuilder = new OkHttpClient.Builder();

            OkHttpClient okhttpClient = okhttpClientBuilder.build();


            DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                    BANDWIDTH_METER, new OkHttpDataSourceFactory(okhttpClient,
                    Util.getUserAgent(this, "com.cyritor.appledecember")));
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // Flags for MPEG-TS parsing that relax keyframe detection and split video into access
            // units when the stream does not mark them.
            extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);
            BaseMediaSource videoSource = null;
            String videoUrlLastSegment = Uri.parse(streamUrl).getLastPathSegment();

            // media source type is chosen from the last url segment
            if (videoUrlLastSegment.contains("m3u8") || videoUrlLastSegment.contains("m3u") || videoUrlLastSegment.contains("M3U8") || videoUrlLastSegment.contains("M3U"))
            {

                DefaultHlsExtractorFactory factory = new DefaultHlsExtractorFactory();
                videoSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(factory).createMediaSource(Uri.parse(streamUrl));

            } else if (videoUrlLastSegment.contains("mpd") || videoUrlLastSegment.contains("MPD"))
            {

                videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(streamUrl));

            } else
            {
                videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                        .createMediaSource(Uri.parse(streamUrl));
            }

            // Only prepares and starts while the screen is in front; otherwise the new player
            // stays idle.
            if (isInFront)
            {
                mExoPlayer.prepare(videoSource);

                mExoPlayer.setPlayWhenReady(true);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Stop   player and release it
     */
    public void releasePlayer()
    {
        // Stops and releases the player and drops the reference, so the next playStream creates a
        // new one.
        if (mExoPlayer != null)
        {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    /**
     * These getters return null until analyzeTracks has run once.
     */
    public ArrayList<ExoTrackClass> getSubtitleTracks()
    {
        return exoSubtitleTrackClasses;
    }

    public ArrayList<ExoTrackClass> getAudioTracks()
    {
        return exoAudioTrackClasses;
    }

    public ArrayList<ExoTrackClass> getVideoTracks()
    {
        return exoVideoTrackClasses;
    }

    public DefaultTrackSelector getTrackSelector()
    {
        return mTrackSelector;
    }


    /**
     * Restarts the playing channel; posted by onPlayerError after four seconds.
     */
    Runnable replayRunnable = new Runnable() {
        public void run()
        {
            playChannel(playingChannel);
        }
    };


    /**
     * Separate handler so removeCallbacks cancels only queued replays.
     */
    Handler reconnectHandler = new Handler();

    /**
     * Sends the stop log on a background thread; errors are only printed.
     */
    public class setLogStopTask extends AsyncTask<Integer, String, String>
    {

        @Override
        protected String doInBackground(Integer... integers)
        {
            try
            {

                StalkerProtocol.setTvStopLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e)
            {
                e.printStackTrace();
            }


            return "";
        }
    }

    /**
     * Sends the play log on a background thread; execute is passed the channel id then the link
     * id.
     */
    public class setLogPlayTask extends AsyncTask<Integer, String, String>
    {

        @Override
        protected String doInBackground(Integer... integers)
        {
            try
            {

                StalkerProtocol.setTvPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), (int) integers[0], (int) integers[1]);
            } catch (Exception e)
            {
                e.printStackTrace();
            }


            return "";
        }
    }


    /**
     * Every five seconds, refetches the playing channel's EPG when its first program ends this
     * minute and updates both progress bars with the same arithmetic as setProgressBarPlease.
     */
    Runnable playedEpgTimer = new Runnable() {


        @Override
        public void run()
        {
            try
            {

                if (playingChannel != null && playingChannel.epg != null)
                {
                    if (!playingChannel.epg.programs.isEmpty())
                    {

                        final Calendar now = Calendar.getInstance();
                        // current program has ended, refresh the short EPG
                        if (playingChannel.epg.programs.get(0).t_time_to.equalsIgnoreCase(simpleDateFormat.format(now.getTime())))
                        {
                            String channelId = "" + playingChannel.channelId();

                            Thread fetchShortEpgTask = new Thread(new FetchShortEpgRunnable2(ExoNormalPlayerActivity.this, channelId, playingChannel));
                            fetchShortEpgTask.start();
                        }

                        // Same elapsed-time calculation as setProgressBarPlease, including the
                        // midnight case.
                        timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                        timeNow = simpleDateFormat.format(now.getTime());

                        Date d1 = null;
                        Date d2 = null;

                        d1 = simpleDateFormat.parse(timeStart);
                        d2 = simpleDateFormat.parse(timeNow);

                        if((timeStart.contains("PM") || timeStart.contains("pm")) &&
                                (timeNow.contains("AM") || timeNow.contains("am")))
                        {
                            long diff = d1.getTime() - d2.getTime();
                            long diffSeconds = diff / 1000 % 60;
                            long diffMinutes = diff / (60 * 1000) % 60;
                            long diffHours = diff / (60 * 60 * 1000);
                            String elapsedt = diffHours + ":" + diffMinutes + ":" + diffSeconds;


                            long totalSeconds =  24*60*60 - (TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds);
                            long totalTime =  (playingChannel.epg.programs.get(0).duration) * 1000;
                            int progress = utils.getProgressPercentage(totalSeconds * 1000, totalTime);

                            progressBar.setProgress(progress);
                            progressBar2.setProgress(progress);


                        }
                        else
                        {


                            long diff = d2.getTime() - d1.getTime();
                            long diffSeconds = diff / 1000 % 60;
                            long diffMinutes = diff / (60 * 1000) % 60;
                            long diffHours = diff / (60 * 60 * 1000);
                            String elapsedt = diffHours + ":" + diffMinutes + ":" + diffSeconds;


                            long totalSeconds =  TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;
                            long totalTime =  (playingChannel.epg.programs.get(0).duration) * 1000;
                            int progress = utils.getProgressPercentage(totalSeconds * 1000, totalTime);

                            progressBar.setProgress(progress);
                            progressBar2.setProgress(progress);

                        }



                    }

                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // Reposts itself unless the Activity is being destroyed; errors above do not stop the
            // timer.
            if (!destroying)
            {
                new Handler().postDelayed(playedEpgTimer, 5000);
            }
        }
    };

    /**
     * One queued download: a category (null for the genre list) and a page range from start to
     * end.
     */
    class DownloadItem
    {
        public Category cat;
        public int start, end;

        public DownloadItem(Category cat, int start, int end)
        {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        /**
         * Two genre requests (null category) are always equal; category requests are equal when
         * ids match ignoring case and both page numbers match. Example: ids "10" and "10" with
         * pages 2 to 3 are equal.
         */
        public boolean equals(Object obj)
        {
            if (obj instanceof DownloadItem)
            {
                DownloadItem item = (DownloadItem) obj;
                if (item.cat == null && this.cat == null)
                {
                    return true;
                }
                if (item.cat != null && this.cat != null && item.cat.getId().equalsIgnoreCase(this.cat.getId()) && item.start == start && item.end == end)
                {
                    return true;
                }
            }
            return false;
        }
    }

}
