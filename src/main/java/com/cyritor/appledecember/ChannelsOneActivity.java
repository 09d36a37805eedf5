package com.cyritor.appledecember;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.cyritor.appledecember.Adapters.ChannelCustomArrayAdapter55;
import com.cyritor.appledecember.Adapters.ChannelsOneAdapter;
import com.cyritor.appledecember.Adapters.m3uEpgArrayAdapter;
import com.cyritor.appledecember.Config.Constants;
import com.cyritor.appledecember.Database.FavouriteDB;
import com.cyritor.appledecember.Models.LiveCategory;
import com.cyritor.appledecember.Models.LiveChannels;
import com.cyritor.appledecember.Models.M3uShortEpg;
import com.cyritor.appledecember.Utils.Utilities;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelsOneActivity extends Activity {
    private static final String TAG = "ChannelsOneActivity";
    JSONParser jParser = new JSONParser();
    /**
     * Backing list of channelsOneAdapter, so a row position in chanList indexes straight into it.
     * It is cleared and refilled on each category load, favourite removal and PIN unlock, so an
     * index kept across those, such as playingChannelIndex, may point at a different channel
     * afterwards.
     */
    Vector<LiveChannels> currentChannels = new Vector<>();

    /**
     * tabletSize comes from the isTablet boolean resource in onCreate and decides the window setup
     * there and whether hideActionBar does anything.
     */
    boolean tabletSize, isFocusOnVOD;
    boolean isErrorOccured;

    /**
     * Pick up display sizes here and store
     */
    static int displayHeight;
    static int displayWidth;

    /**
     * Views of the layout and child of
     * surface view for playing video
     */
    SurfaceView surfaceView;
    /**
     * Category list and channel list
     */
    TextView chanCategory;
    ListView catsList;
    ListView chanList;
    ImageView sampleImg;
    /**
     * Views on the channel information in
     * surface view of the layout
     */
    View channelInfo;
    ImageView channelFullLogo;
    TextView channelFullNumber;
    TextView channelFullText;
    TextView channelFullProgram;
    TextView channelResolutionTv;
    ImageView timeShiftLogo;
    TextView channelsCountTv;
    TextView currentChannelText;
    /**
     * progressBar is set by both EPG paths, for the highlighted channel and for the playing one,
     * while progressBar2 only ever follows the playing channel; onCreate gives both a max of 100.
     */
    private SeekBar progressBar, progressBar2;
    /**
     * Volley queue created lazily by the first EPG fetch of either kind and reused by every later
     * one.
     */
    private RequestQueue requestQueue;
    /**
     * Main layout
     */
    RelativeLayout mainBack;
    /**
     * Adapter for the channels ListView
     */
    ChannelsOneAdapter channelsOneAdapter;
    /**
     * Credentials used to build the live stream urls
     */
    String sUserName;
    String sPassword;

    /**
     * Whether the next played channel should be shown in full screen
     */
    boolean playInFullscreen;
    /**
     * Variables saving the state of the player
     */
    protected boolean isFullscreen;
    /**
     * When true, exitFullscreen leaves the channel list highlight where it is instead of moving it
     * back to the playing row; exitFullscreen resets it to false on every call.
     */
    private boolean goTofullScreenByKeyPad = false;
    /**
     * Time stamps of the last time the channel info and category
     * indicator were shown, used to hide them after a while
     */
    long lastShowing;
    /**
     * Both stamps use SystemClock.uptimeMillis, so wall-clock changes do not shorten or stretch
     * how long the overlays stay visible.
     */
    long lastCatShowing;
    /**
     * Whether the activity is in the foreground.
     * Playback is only started while it is.
     */
    private boolean isInFront;
    boolean authenticateAdult = true;
    /**
     * Variable for the index of category
     */
    int indexIs;
    /**
     * Saved index of current playing channel
     */
    int playingChannelIndex = -1;
    int clickedChannelIndex = 0;

    /**
     * View listeners
     * Listeners on long click on channel ListView
     * To check if long clicked happened
     * <p>
     * favoriteClicked: Whether its clicked on favourite category to decide
     * whether to remove or add
     * <p>
     * selectedChannelName: Channel name the user pressed long click
     * <p>
     * selChannelPos: Position of the selected channel
     */
    boolean onLongClick = false;
    boolean favoriteClicked = false;
    String selectedChannelName = "";
    /**
     * Set by the channel selection listener to the highlighted row plus one, and shown as the
     * position part of the (position / total) counter.
     */
    int selChannelPos = 0;
    /**
     * Size of currentChannels as of the last category load, shown as the total part of the
     * counter.
     */
    int totalCategoryItems;
    /**
     * Becomes true after analyzeTracks has built the track lists from non-null mapped track info.
     */
    private boolean mTracksReady;
    /**
     * Set first thing in onDestroy; playedEpgTimer tests it before reposting itself, which is what
     * ends its 5 s chain.
     */
    boolean destroying;

    /**
     * Carries the delayed replay posted by onPlayerError. playChannel and onDestroy call
     * removeCallbacks with the one replayRunnable instance, which drops every pending post of it
     * at once.
     */
    Handler reconnectHandler = new Handler();
    int retryPlayer;
    /**
     * Reads playingChannel only when it runs. A zap during the 4 s wait goes through playChannel,
     * which removes this runnable before starting the new stream, so the old retry never fires.
     */
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };
    /**
     * Favourite channels database
     */
    static FavouriteDB fav;

    /**
     * Width x height text of the current video format, set each time the player reports
     * STATE_READY.
     */
    String videoResolutionIs;

    /***
     * Fields needed to handle the EPG times
     */
    DateTimeFormatter finalFormatter;
    DateTimeFormatter formatterTodayDate;
    /**
     * Patterns shared by the SimpleDateFormat and DateTimeFormatter fields below. EPG start and
     * end strings are parsed with the HH:mm one, so the parsed values carry a time of day but no
     * real date.
     */
    static public String TODAY_DATE_FORMAT = "yyyy-MM-dd";
    static public String EPG_TIME_FORMAT = "HH:mm";
    SimpleDateFormat todayDateFormat;
    SimpleDateFormat todayCurrentTimeFormat;
    /**
     * Parses HH:mm into Dates that all fall on the same fixed day. Subtracting two of them
     * therefore gives a time-of-day difference that turns negative when the end lies past
     * midnight, and the progress code corrects for that case.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(EPG_TIME_FORMAT);
    /**
     * Scratch strings overwritten by playedEpgTimer, selChProgressBar and setProgressBarPlease.
     * All three run on the main thread from Handler posts or Volley responses, so their writes do
     * not interleave.
     */
    String timeStart;
    String timeNow;
    String todayDate;

    String timeEnd;

    String todayCurrentTime;
    /**
     * Both are reset to now at the start of each EPG fetch. genCalendar is handed to
     * M3uShortEpg.fromJSON when the response is parsed, and todayCalendar only supplies todayDate
     * and todayCurrentTime.
     */
    Calendar genCalendar, todayCalendar;
    ZoneId euZoneId, homeZoneId;

    /**
     * Shared by both EPG fetches and the EPG list adapter. Entry 0 is the programme airing now.
     */
    Vector<M3uShortEpg> shortEpgList = new Vector<>();
    /**
     * The playing channel's short EPG, which playedEpgTimer works from. Entry 0 is the programme
     * airing now.
     */
    Vector<M3uShortEpg> playedEpgList = new Vector<>();

    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * Keeps progressBar2 in step with the playing channel's current programme. It first runs 3 s
     * after onCreate and then reposts itself every 5 s on a fresh Handler, even when its body
     * throws, until destroying is set.
     */
    Runnable playedEpgTimer = new Runnable() {

        @Override
        public void run() {
            try {
                // Below API 26 the formatters and zone IDs are never created, so the body is
                // skipped there, but the timer still reposts itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (playingChannel != null) {
                        if (playedEpgList != null && !playedEpgList.isEmpty()) {
                            Calendar curCal = Calendar.getInstance();
                            String currentTime = simpleDateFormat.format(curCal.getTime());
                            // The guide is refetched when entry 0's end string equals the clock's
                            // HH:mm. Because this runs every 5 s, the match holds on each tick
                            // inside that minute, so a request goes out on each of them until a
                            // response replaces entry 0.
                            if (playedEpgList.get(0).getEndTime().equalsIgnoreCase(currentTime)) {
                                Log.d(TAG, "run: update please...");
                                String urlIs = Constants.ServerName + Constants.playerApiURL
                                        + "?username=" + Constants.ServerUserName
                                        + "&password=" + Constants.ServerPassword
                                        + "&action=get_short_epg" +
                                        "&stream_id=" + playingChannel.getStreamId() + "&limit=50";

                                getPlayedChannelShortEpg(urlIs, playingChannel);
                            }
                            if (!playedEpgList.isEmpty()) {
                                timeStart = String.valueOf(playedEpgList.get(0).getStartTime());
                                timeNow = simpleDateFormat.format(curCal.getTime());

                                timeEnd = String.valueOf(playedEpgList.get(0).getEndTime());
                                Date epgStart = simpleDateFormat.parse(timeStart);
                                Date epgNowTime = simpleDateFormat.parse(timeNow);
                                Date epgEndTime = simpleDateFormat.parse(timeEnd);

                                // A programme starting PM while now is AM has crossed midnight
                                if (!((timeStart.contains("PM") || timeStart.contains("pm")) && ((timeNow.contains("AM") || timeNow.contains("am"))))) {
                                    // Elapsed time since the programme began. Example: start 23:30
                                    // and now 00:10 give 00:10 − 23:30 = −23 h 20 min, and adding
                                    // one day's 86,400,000 ms turns that into 40 min.
                                    long different = epgNowTime.getTime() - epgStart.getTime();
                                    if (different < 0) different += 86400000L; // started before midnight
                                    //starting to now..
                                    int hoursNow = (int) (different / (1000 * 60 * 60));
                                    int minutesNow = (int) (different / (1000 * 60)) % 60;
                                    long secondsNow = (int) (different / 1000) % 60;
                                    String timeDiffUpToNow = hoursNow + ":" + minutesNow + ":" + secondsNow;
                                    long totalCurrentProgDuration = TimeUnit.HOURS.toSeconds(hoursNow) + TimeUnit.MINUTES.toSeconds(minutesNow) + secondsNow;

                                    // Programme length from start to end. For 20:00 to 21:30 this
                                    // is 90 min, which becomes 5,400,000 ms once it is scaled back
                                    // up below.
                                    different = epgEndTime.getTime() - epgStart.getTime();
                                    //starting to end..
                                    int hours = (int) (different / (1000 * 60 * 60));
                                    int minutes = (int) (different / (1000 * 60)) % 60;
                                    long seconds = (int) (different / 1000) % 60;
                                    String timeDiffUpToTotalProg = hours + ":" + minutes + ":" + seconds;
                                    long totalProgDuration = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                                    // Both values are turned back into milliseconds, and
                                    // getProgressPercentage then receives elapsed and total in the
                                    // same unit. Its result is set on a bar whose max is 100.
                                    totalProgDuration = totalProgDuration * 1000;
                                    totalCurrentProgDuration = totalCurrentProgDuration * 1000;
                                    // A negative length means the end lies past midnight. With
                                    // integer division and Java's sign-keeping %, 23:30 to 00:30
                                    // gives −23 h, 0 min, 0 s and −82,800 s, so it lands here.
                                    if (totalProgDuration < 0) {
                                        // The default lenient SimpleDateFormat accepts 24:00 as
                                        // the following day's 00:00, so the length becomes (24:00
                                        // − start) + (end − 00:00). For 23:30 to 00:30 that is 30
                                        // + 30 = 60 min.
                                        Date maxEPGTime = simpleDateFormat.parse("24:00");
                                        Date zeroEPGTime = simpleDateFormat.parse("00:00");
                                        different = maxEPGTime.getTime() - epgStart.getTime() + epgEndTime.getTime() - zeroEPGTime.getTime();
                                        //starting to end..
                                        hours = (int) (different / (1000 * 60 * 60));
                                        minutes = (int) (different / (1000 * 60)) % 60;
                                        seconds = (int) (different / 1000) % 60;
                                        String timeDiffUpToTotalProgTest = hours + ":" + minutes + ":" + seconds;
                                        long totalProgDurationTest = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                                        totalProgDurationTest = totalProgDurationTest * 1000;
                                        // curProgramDurationIs is written by all three progress
                                        // calculations, so it holds the last programme length
                                        // computed, in ms, whichever channel that was for.
                                        curProgramDurationIs = totalProgDurationTest;
                                        int progress = utils.getProgressPercentage(totalCurrentProgDuration, totalProgDurationTest);
                                        progressBar2.setProgress(progress);

                                    } else {
                                        curProgramDurationIs = totalProgDuration;
                                        int progress = utils.getProgressPercentage(totalCurrentProgDuration, totalProgDuration);
                                        progressBar2.setProgress(progress);
                                    }

                                } else {
                                    // Taken only when the start string contains PM or pm and the
                                    // current-time string contains AM or am. Elapsed time is then
                                    // one day minus how far the start lies ahead of now on the
                                    // clock, and the length is one day minus (end − start).
                                    long different = epgStart.getTime() - epgNowTime.getTime();
                                    //starting to now..
                                    int hoursNow = (int) (different / (1000 * 60 * 60));
                                    int minutesNow = (int) (different / (1000 * 60)) % 60;
                                    long secondsNow = (int) (different / 1000) % 60;
                                    String timeDiffUpToNow = hoursNow + ":" + minutesNow + ":" + secondsNow;
                                    long totalCurrentProgDuration = TimeUnit.HOURS.toSeconds(hoursNow) + TimeUnit.MINUTES.toSeconds(minutesNow) + secondsNow;
                                    // 86,400 is one day in seconds; both values are still in
                                    // seconds at this point and are scaled to ms a few lines
                                    // below.
                                    totalCurrentProgDuration = (86400L) - (totalCurrentProgDuration);
                                    different = epgEndTime.getTime() - epgStart.getTime();
                                    //starting to end..
                                    int hours = (int) (different / (1000 * 60 * 60));
                                    int minutes = (int) (different / (1000 * 60)) % 60;
                                    long seconds = (int) (different / 1000) % 60;
                                    String timeDiffUpToTotalProg = hours + ":" + minutes + ":" + seconds;
                                    long totalProgDuration = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                                    totalProgDuration = (86400L) - (totalProgDuration);
                                    totalProgDuration = totalProgDuration * 1000;
                                    totalCurrentProgDuration = totalCurrentProgDuration * 1000;
                                    curProgramDurationIs = totalProgDuration;
                                    int progress = utils.getProgressPercentage(totalCurrentProgDuration, totalProgDuration);
                                    progressBar2.setProgress(progress);
                                }

                            }
                        }
                    }
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
            // The chain depends only on destroying and not on isInFront, so it keeps ticking while
            // the activity is paused.
            if (!destroying) new Handler().postDelayed(playedEpgTimer, 5000);
        }
    };
    m3uEpgArrayAdapter epgArrayAdapter;
    ListView shortEPGListView;
    TextView currentChannelProgram;
    TextView currentChannelDesc;
    /**
     * firstProgram and firstProgDesc hold the playing channel's current programme line and
     * description, and selectedProgram and selectedProgDesc hold the highlighted channel's. Each
     * pair is reset to null when its own fetch is queued.
     */
    String firstProgram;
    String firstProgDesc;
    String selectedProgram = null;
    String selectedProgDesc = null;
    private Utilities utils;
    long curProgramDurationIs;

    /**
     * playingChannel changes only in playChannel. selectedChannel follows the list highlight and
     * is also set to the first row after a category load.
     */
    LiveChannels playingChannel, //the channel which is currently playing..
            selectedChannel;
    LiveChannels selCh;
    private SimpleExoPlayer mExoPlayer;
    /**
     * Renderer indexes recorded by analyzeTracks; each keeps the index of the last renderer of
     * that type it met during the walk.
     */
    private int videoRenderIndex;
    private int audioRenderIndex;
    private int subtitleRenderIndex;

    /**
     * Replaced with new lists by analyzeTracks on each first rendered frame and returned as they
     * are by the getters below.
     */
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;
    /**
     * Created together with each new player in initExoPlayer and asked for mapped track info when
     * a frame renders.
     */
    private DefaultTrackSelector mTrackSelector;
    AlertDialog downDialog;

    /**
     * Builds the screen: background, window mode, display size snapping, view lookups, EPG
     * formatters, adapters and every list listener. Channels are not loaded here; they are loaded
     * by catInfoTimer, which the category list's selection listener starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels_one);
        try {
            mainBack = findViewById(R.id.top_relative_layout);

            // The background image loads asynchronously. The setting background colour is shown
            // while it loads and stays if the load fails.
            Glide.with(this)
                    .load(R.drawable.home_bg_v1).into(new CustomTarget<Drawable>() {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(ChannelsOneActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(ChannelsOneActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mainBack.setBackground(resource);
                }
            });

        } catch (Exception err) {
            mainBack.setBackgroundColor(ContextCompat.getColor(ChannelsOneActivity.this, R.color.colorSettingBackground));
            err.printStackTrace();
        }
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideActionBar();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Only the non-tablet branch also keeps the screen on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(TAG, "metrics density: " + displayMetrics.density);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        displayHeight = d.getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        // Sizes close to common panel sizes are snapped: a height from 1001 to 1399 becomes 1080
        // and one from 651 to 799 becomes 720, and a width from 1851 to 1999 becomes 1920 and one
        // from 1201 to 1349 becomes 1280. A reported 1920 x 1032 is stored as 1920 x 1080, and
        // values outside these ranges are kept as reported.
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }
        displayWidth = d.getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }
        //Initialze the views of the layout and child view
        currentChannelText = findViewById(R.id.viewing_channel_text);
        channelsCountTv = findViewById(R.id.channels_count);

        channelInfo = findViewById(R.id.channel_info_layout);
        channelFullLogo = findViewById(R.id.channel_full_logo);
        channelFullText = findViewById(R.id.channel_full_name);
        channelFullProgram = findViewById(R.id.channel_full_program);
        channelFullNumber = findViewById(R.id.channel_full_number);
        chanCategory = findViewById(R.id.channels_category);

        // First run of playedEpgTimer, 3 s from now; after that it reposts itself every 5 s.
        new Handler().postDelayed(playedEpgTimer, 3000);
        try {
            authenticateAdult = true;
            goTofullScreenByKeyPad = false;
            clickedChannelIndex = 0;
            sUserName = Constants.ServerUserName;
            sPassword = Constants.ServerPassword;
            favoriteClicked = false;
            isInFront = true;
            // fav is static, so one FavouriteDB is made per process and every later instance of
            // this activity reuses it.
            if (fav == null) {
                fav = new FavouriteDB(this);
            }
            utils = new Utilities();
            currentChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
            currentChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);
            progressBar = (SeekBar) findViewById(R.id.progressBar);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
            progressBar2.setProgress(0);
            progressBar2.setMax(100);
            shortEPGListView = findViewById(R.id.short_epg);

            // The guide adapter wraps shortEpgList itself, so both EPG fetches update the list on
            // screen by clearing and refilling that vector and then calling notifyDataSetChanged.
            epgArrayAdapter = new m3uEpgArrayAdapter(shortEpgList, ChannelsOneActivity.this);
            shortEPGListView.setAdapter(epgArrayAdapter);
            // The guide list never takes focus, so D-pad navigation passes over it.
            shortEPGListView.setFocusable(false);
            // The formatters and zone IDs exist only on API 26 and above, which is why each EPG
            // path checks the same version before it runs.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                todayDateFormat = new SimpleDateFormat(TODAY_DATE_FORMAT);
                todayCurrentTimeFormat = new SimpleDateFormat(EPG_TIME_FORMAT);
                //Get the server time zone
                euZoneId = ZoneId.of(Constants.timeZoneIs);
                //Get the device time zone
                homeZoneId = ZoneId.of(TimeZone.getDefault().getID());
                finalFormatter = DateTimeFormatter.ofPattern(EPG_TIME_FORMAT);
                formatterTodayDate = DateTimeFormatter.ofPattern(TODAY_DATE_FORMAT);
                Log.d(TAG, "onCreate: " + Constants.timeZoneIs + " " + euZoneId + " " + homeZoneId);
            }
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d(TAG, "onCreate: " + (displayWidth * 9 / 16));

            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            // A tap on the video toggles between the preview box and full screen.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });
            catsList = findViewById(R.id.cat_list);
            chanList = findViewById(R.id.chan_list);
            sampleImg = findViewById(R.id.sample_img);
            channelResolutionTv = findViewById(R.id.channel_resolution);
            timeShiftLogo = findViewById(R.id.timeshift_logo);
            SharedPreferences sharedpreferences = getSharedPreferences("ZappingPreferences", Context.MODE_PRIVATE);
            String playerZapping = sharedpreferences.getString("playerzapping", "nozapping");
            playerZapping.equals("nozapping");

            // D-pad right on a category moves focus to the first channel. Returning false lets the
            // list still handle the key itself.
            catsList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            Log.d(TAG, "onKey: calls");
                            chanList.setSelection(0);
                            chanList.requestFocus();
                        } catch (Exception err) {
                            err.printStackTrace();
                        }

                    }
                    return false;
                }
            });


            // D-pad down and up fetch the short EPG of the row about to be highlighted, taken as
            // the current row ± 1 because a key listener runs before the list moves its selection.
            // Left returns focus to the categories.
            chanList.setOnKeyListener(new View.OnKeyListener() {
                // Row whose EPG was last requested. Rows past the end or below 0 send no request.
                private int ix;

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            LiveChannels selCh = selectedChannel;
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    } else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            catsList.requestFocus();
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            if (chanList != null) {
                                ix = chanList.getSelectedItemPosition() + 1;
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // Example: with five channels and row 4 highlighted, ix is 5
                                    // and fails ix < 5, so pressing down on the last row fetches
                                    // nothing.
                                    if (currentChannels != null && !currentChannels.isEmpty() && ix < currentChannels.size()) {
                                        String urlIs = Constants.ServerName + Constants.playerApiURL
                                                + "?username=" + Constants.ServerUserName
                                                + "&password=" + Constants.ServerPassword
                                                + "&action=get_short_epg" +
                                                "&stream_id=" + currentChannels.get(ix).getStreamId() + "&limit=50";
                                        getSelectedChannelShortEpg(urlIs, currentChannels.get(ix));
                                    }
                                }
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    } else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            if (chanList != null) {
                                ix = chanList.getSelectedItemPosition() - 1;
                                Log.d(TAG, "onKey: " + ix);
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (currentChannels != null && !currentChannels.isEmpty() && ix >= 0) {
                                        String urlIs = Constants.ServerName + Constants.playerApiURL
                                                + "?username=" + Constants.ServerUserName
                                                + "&password=" + Constants.ServerPassword
                                                + "&action=get_short_epg" +
                                                "&stream_id=" + currentChannels.get(ix).getStreamId() + "&limit=50";
                                        getSelectedChannelShortEpg(urlIs, currentChannels.get(ix));
                                    }
                                }
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // Starts empty; catInfoTimer fills it once a category highlight settles.
            currentChannels.clear();
            // catInfoTimer maps category rows to channel sources: row 0 is all channels, row 1 the
            // favourites, and row n ≥ 2 is ChannelManager1.liveCategories[n − 2].
            catsList.setAdapter(new ChannelCustomArrayAdapter55(this, ChannelManager1.getLiveCatString(this)));
            catsList.requestFocus();
            catsList.setSelection(0);
            channelsOneAdapter = new ChannelsOneAdapter(this, R.layout.text_item8, currentChannels);
            channelsOneAdapter.notifyDataSetChanged();
            chanList.setAdapter(channelsOneAdapter);
            if (ChannelManager1.getAllChannels() != null) {
                ChannelManager1.getAllChannels().isEmpty();
            }
            // Each new highlight stores the row in indexIs and restamps lastCatShowing. A new
            // catInfoTimer chain starts only when the sampleImg indicator is hidden; otherwise the
            // running chain sees the fresh stamp and keeps waiting, so fast scrolling loads only
            // the category that rests 500 ms.
            catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    try {
                        TextView showingCatName = (TextView) selectedItemView.findViewById(R.id.cat_name);
                        if (showingCatName != null && chanCategory != null) {
                            chanCategory.setText("Group  |  " + showingCatName.getText().toString());
                        }
                        indexIs = position;
                        if (sampleImg.getVisibility() == View.VISIBLE) {
                            lastCatShowing = SystemClock.uptimeMillis();
                        } else {
                            dismissCatInfoLayout = false;
                            new Handler().postDelayed(catInfoTimer, 100);
                            lastCatShowing = SystemClock.uptimeMillis();
                            sampleImg.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

            // A click in full screen only leaves full screen. Otherwise the clicked row becomes
            // playingChannelIndex and either starts that channel or, when it is already the
            // playing one and the player is READY, enters full screen.
            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    try {
                        if (isFullscreen) {
                            exitFullscreen();
                        } else {
                            if (onLongClick) {
                                /// if long click happened, then return
                                // There is no need to process the click action (take normal control action)
                                return;
                            }
                            final LiveChannels selected;
                            selected = currentChannels.get(position);
                            playingChannelIndex = position;
                            // A new stream starts when nothing is playing, onPause released the
                            // player, or the clicked channel differs from the playing one. A
                            // channel counts as the same when names match ignoring case, or when
                            // numbers match and one name contains the other.
                            if (selected == null
                                    || playingChannel == null || mExoPlayer == null || (!(playingChannel.getNum() != null && playingChannel.getNum().equalsIgnoreCase(selected.getNum()) && playingChannel.getName().toLowerCase().contains(selected.getName().toLowerCase())) && !playingChannel.getName().equalsIgnoreCase(selected.getName()))) {
                                Log.d("Bala", "ijkVideoView Starts ");
                                playChannel(currentChannels.get(position));

                            } else {
                                // When the same channel is still buffering or idle, the click does
                                // nothing.
                                if (mExoPlayer.getPlaybackState() == Player.STATE_READY) {
                                    enterFullscreen();
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Track the highlighted channel and update the counter
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    try {
                        Log.d(TAG, "onItemSelected: called...");
                        // Both selCh and selectedChannel follow the highlight, and the counter is
                        // 1-based: row 0 of 25 shows (1 / 25).
                        selCh = currentChannels.get(position);
                        selectedChannel = selCh;
                        try {
                            selChannelPos = position + 1;
                            if (channelsCountTv != null) {
                                channelsCountTv.setText("(" + selChannelPos + " / " + totalCategoryItems + ")");
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                        currentChannelText.setText(selCh.getName());
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

            // Opens a confirm dialog that offers Remove in the favourites view and Add elsewhere.
            // onLongClick stays true until one of its buttons resets it, the item click listener
            // ignores clicks meanwhile, and the dialog is not cancelable, so only its buttons
            // close it.
            chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                /*
                Dialog pop will appear when long click happens
                If selected item is the Favorite Category, remove option to remove the item from the database (works like toggling)
                If any other category option to add the item in the database
                 */
                    Log.d("Bala", "long click pressed");
                    onLongClick = true; /// long clicked is pressed, so making it true
                    selectedChannelName = currentChannels.get(position).getName();
                    final Dialog dialog = new Dialog(ChannelsOneActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    TextView favText = (TextView) dialogView.findViewById(R.id.fav_text);
                    Button okButton = (Button) dialogView.findViewById(R.id.dialog_okay);
                    Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_cancel);
                    if (favoriteClicked) {

                        okButton.setText("Remove");
                        favText.setText("Do you want to remove channel " + selectedChannelName + " from Favorite?");

                        dialog.setCancelable(false);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Favourites are keyed by server name plus channel name, so
                                    // for server S and channel N the key is S followed by N, and
                                    // the same name on another server is a separate entry. After
                                    // removal the list is rebuilt from the database with the
                                    // prefix stripped and each name looked up in
                                    // LiveChannels.channelMap, and names it does not know are
                                    // skipped.
                                    fav.removeChannel(Constants.ServerName + selectedChannelName);
                                    currentChannels.clear();
                                    for (String fvc : fav.allChannels()) {
                                        if (fvc.startsWith(Constants.ServerName) && LiveChannels.channelMap.get(fvc.substring(Constants.ServerName.length())) != null)
                                            currentChannels.add(LiveChannels.channelMap.get(fvc.substring(Constants.ServerName.length())));
                                        Log.d(TAG, "onClick:1 " + fvc);
                                    }
                                    Log.d(TAG, "onClick: " + currentChannels.size());
                                    channelsOneAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    catsList.clearFocus();
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    onLongClick = false; ///making the long click false after operation
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }

                            }

                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    onLongClick = false; ///making the long click false after operation
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }

                            }

                        });
                        dialog.show();
                    } else {
                        okButton.setText("Add");
                        favText.setText("Do you want to add channel " + selectedChannelName + " to Favourite?");
                        dialog.setCancelable(false);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The full key is checked before adding, so adding a channel
                                    // twice only shows the already-added toast.
                                    if (!fav.allChannels().contains(Constants.ServerName + selectedChannelName)) {
                                        Log.d("Bala", "channel is added to Db " + Constants.ServerName.length() + " " + Constants.ServerName + selectedChannelName);
                                        fav.addChannel(Constants.ServerName + selectedChannelName);
                                        Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getBaseContext(), "Channel Already Added.", Toast.LENGTH_LONG).show();
                                        Log.d("Bala", "exists");
                                    }
                                    onLongClick = false; ///making the long click false after operation
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }
                            }

                        });
//		This is the cancel button code
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    onLongClick = false; /// making the long click false after operation
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }

                            }

                        });
                        dialog.show();
                    }
                    return false;
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the PIN dialog for a locked (adult) category;
     * its channels are loaded once the parental PIN matches
     *
     * @param category the category to unlock
     */
    public void showLockDialog(final LiveCategory category) {
        try {
            final Dialog lockDialog = new Dialog(ChannelsOneActivity.this);
            View textEntryView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText reqET = (EditText) textEntryView.findViewById(R.id.lock_et);
            Button okButton = (Button) textEntryView.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) textEntryView.findViewById(R.id.lock_cancel_button);
            lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            lockDialog.setContentView(textEntryView);
            try {
                lockDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Empty input only shows a toast. A PIN equal to StalkerProtocol.getParentPassword()
            // appends the category's channels to currentChannels, which catInfoTimer has already
            // cleared, and jumps to the first row. A wrong PIN keeps the dialog open for another
            // try.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()) {
                        Toast.makeText(ChannelsOneActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {
                        //Show category
                        currentChannels.addAll(category.getChannels());
                        channelsOneAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                        if (lockDialog.isShowing()) {
                            lockDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(ChannelsOneActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                    }
                }
            });

//        This is the Cancel button code
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lockDialog.isShowing()) {
                        lockDialog.dismiss();
                    }
                }
            });
            lockDialog.show();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Does nothing off tablets; on tablets it hands over to HomeActivity.hideActionBar. It runs
     * after every switch into or out of full screen.
     */
    public void hideActionBar() {
        if (tabletSize) {
            HomeActivity.hideActionBar(this);
        }
    }

    @Override
    public void onDestroy() {
        // destroying is set first so the playedEpgTimer chain stops before the player is released.
        destroying = true;
        // A pending replay would call playChannel, and playStream would then build a new player
        // after releasePlayer freed this one, so the replay is removed first.
        reconnectHandler.removeCallbacks(replayRunnable);
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Expands the video surface to full screen
     * and shows the channel info overlay
     */
    void enterFullscreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The surface fills the parent with no margins. Both lists become unfocusable, so D-pad
        // keys stop moving list selection and reach onKeyDown, where up and down zap.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.alignWithParent = true;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        surfaceView.setLayoutParams(layoutParams);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        catsList.setFocusable(false);
        chanList.setFocusable(false);
        isFullscreen = true;
        // If the overlay is already visible only its stamp is refreshed; otherwise a new
        // channelInfoTimer chain starts. The timer first checks after 1 s and then every second,
        // and hides the overlay once more than 5 s have passed since lastShowing, so it stays
        // about 5 to 6 s after the last refresh.
        if (channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            channelInfo.setVisibility(View.VISIBLE);
        }
        hideActionBar();
    }

    /**
     * Shrinks the video surface back into the layout,
     * hides the channel info overlay and gives focus back to the lists
     */
    void exitFullscreen() {
        // Unless the keypad flag is set, the highlight goes back to the playing channel's row,
        // provided that row still exists in currentChannels.
        if (!goTofullScreenByKeyPad) {
            try {
                if (playingChannelIndex < currentChannels.size()) {
                    chanList.setSelection(playingChannelIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        goTofullScreenByKeyPad = false;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        // The preview box is 500 x 281 dp, close to 16:9, set 730 dp from the left and 80 dp from
        // the top. At density 1.5 that is 750 x 421 px at (1095, 120), since the int cast
        // truncates 421.5.
        layoutParams.width = (int) (500 * displayMetrics.density);
        layoutParams.height = (int) (281 * displayMetrics.density);
        layoutParams.leftMargin = (int) (730 * displayMetrics.density);
        layoutParams.topMargin = (int) (80 * displayMetrics.density);
        channelInfo.setVisibility(View.GONE);
        surfaceView.setLayoutParams(layoutParams);
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        catsList.setFocusable(true);
        chanList.setFocusable(true);
        isFullscreen = false;
        chanList.requestFocus();
        hideActionBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Only this request code restarts the last playing channel. isInFront is set first because
        // playStream prepares a source only while it is true.
        if (requestCode == 12219) {
            isInFront = true;
            playChannel(playingChannel);
        }
    }

    /**
     * Generates the url of the live stream for the given stream id
     *
     * @param stream stream id of the channel
     */
    private String makeLiveUrl(String stream) {
        // Example: server S, user u, password p and stream id 123 give S/u/p/123. playStream picks
        // the media type from this last segment, so the stream id text decides between HLS, DASH
        // and progressive.
        return (Constants.ServerName + "/" + sUserName + "/" + sPassword + "/" + stream);
    }

    /**
     * Starts a channel: resets the playing bar, cancels any pending error replay, starts the
     * stream, then records it as playingChannel, fetches its guide and fills the full screen
     * overlay. A null channel does nothing except clear playInFullscreen.
     */
    void playChannel(LiveChannels playChannel) {
        if (playChannel != null) {
            if (progressBar2 != null) {
                progressBar2.setProgress(0);
            }
            isErrorOccured = false;
            reconnectHandler.removeCallbacks(replayRunnable);
            // playingChannel is assigned only after playStream returns, so anything that runs
            // inside playStream still sees the previous channel.
            playStream(makeLiveUrl(playChannel.getStreamId()));
            Log.d("Bala", "ijkVideoView Actually Starts ");
            playingChannel = playChannel;

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String urlIs = Constants.ServerName + Constants.playerApiURL
                            + "?username=" + Constants.ServerUserName
                            + "&password=" + Constants.ServerPassword
                            + "&action=get_short_epg" +
                            "&stream_id=" + playingChannel.getStreamId() + "&limit=50";
                    // The response refills playedEpgList, which playedEpgTimer reads on its next
                    // tick.
                    getPlayedChannelShortEpg(urlIs, playingChannel);
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
            channelFullText.setText(playChannel.getName());
            try {
                // An empty icon URL loads the placeholder directly; any other URL shows the
                // placeholder while loading and on error.
                if (playChannel.getStreamIcon().isEmpty()) {
                    Picasso.with(this)
                            .load(R.drawable.placefinal2)
                            .into(channelFullLogo);
                } else {
                    Picasso.with(this)
                            .load(playChannel.getStreamIcon())
                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2)
                            .into(channelFullLogo);
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
            channelFullNumber.setText("" + playChannel.getNum());
            if (timeShiftLogo != null) {
                // Any tv_archive value other than the string "0" shows the timeshift logo.
                if (!playChannel.getTvArchive().equals("0")) {
                    timeShiftLogo.setVisibility(View.VISIBLE);
                } else {
                    timeShiftLogo.setVisibility(View.GONE);
                }
            }
            // playInFullscreen is one-shot: it is cleared below whether or not a channel was
            // given.
            if (playInFullscreen) {
                enterFullscreen();
            }
            Log.d("Bala", "at the end of play LiveChannels ");
        }
        playInFullscreen = false;
    }

    /**
     * Moves to the next row of currentChannels, or restarts the current channel at the last row.
     * Example: with 10 channels and index 9, 10 < 10 fails, so the same channel is replayed. In
     * full screen the overlay is shown or kept the same way enterFullscreen does it.
     */
    void playNextChannel() {
        try {
            if ((playingChannelIndex + 1) < currentChannels.size()) {
                playingChannelIndex++;
                playChannel(currentChannels.get(playingChannelIndex));
            } else {
                playChannel(playingChannel);
            }
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    /**
     * Mirror of playNextChannel. At index 0, or at −1 before any click, the playing channel is
     * replayed instead, and when none is playing playChannel does nothing.
     */
    void playPrevChannel() {
        try {
            if ((playingChannelIndex - 1) >= 0) {
                playingChannelIndex--;
                playChannel(currentChannels.get(playingChannelIndex));
            } else {
                playChannel(playingChannel);
            }
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    /**
     * Only marks the activity as in front; the player freed in onPause is rebuilt by the next
     * playChannel.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isInFront = true;
    }

    /**
     * isInFront is cleared here, so a replay that fires while paused creates a player but does not
     * prepare the stream.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            isInFront = false;
            releasePlayer();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Handles key events: in fullscreen mode up/down zap to the
     * next/previous channel, back leaves fullscreen, menu enters it
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Up zaps to the next row and down to the previous, only in full screen. These branches
        // then fall through to the checks below and to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
            //Go to the next channel (only when in full screen mode)
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
            //Go to the previous channel (only when in full screen mode)
            playPrevChannel();
        }
        // Back in full screen first hides the overlay and on a second press leaves full screen,
        // consuming the key both times. Outside full screen it calls finish() and still passes the
        // key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    channelInfo.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            } else {
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU && !isFullscreen) {
            //Trigger full screen mode if menu button is pressed in normal mode
            enterFullscreen();

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates the player with an adaptive track selector, default load control and extension
     * renderers preferred over platform ones, attaches it to surfaceView and adds listeners for
     * state, errors and the first frame. playStream calls it whenever mExoPlayer is null.
     */
    private void initExoPlayer() {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

        mTrackSelector = new DefaultTrackSelector(trackSelectionFactory);

        DefaultLoadControl loadControl = new DefaultLoadControl();

        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this,
                        DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER),
                mTrackSelector,
                loadControl);

        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        mExoPlayer.setVideoSurfaceView(surfaceView);
        mExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // On READY the video format's size is shown, for example 1920 x 1080. The catch
                // keeps a missing video format from breaking the callback.
                if (playbackState != Player.STATE_BUFFERING) {
                    if (playbackState == Player.STATE_READY && mExoPlayer != null && channelResolutionTv != null) {
                        try {
                            videoResolutionIs = mExoPlayer.getVideoFormat().width + " x " + mExoPlayer.getVideoFormat().height;
                            channelResolutionTv.setText(videoResolutionIs);
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Flashes the channel overlay for 2 s if it is hidden, then schedules
                // replayRunnable 4 s later. Each further error schedules another replay, so a
                // failing channel is retried about every 4 s plus load time until another channel
                // plays or the activity is destroyed.
                Log.d(TAG, "onPlayerError: called " + retryPlayer);
                if (channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channelInfo.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
                // The replay is queued only while a player and a playing channel both exist.
                if(mExoPlayer != null && playingChannel != null) {
                    reconnectHandler.postDelayed(replayRunnable, 4000);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        mExoPlayer.addVideoListener(new SimpleExoPlayer.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            @Override
            public void onRenderedFirstFrame() {
                // The first frame resets retryPlayer and rebuilds the audio, video and subtitle
                // track lists from the selector's mapped info.
                Log.e(TAG, "play");
                retryPlayer = 0;
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                analyzeTracks(mappedTrackInfo);
            }
        });
    }

    /**
     * Walks every renderer, group and track and files each track under its renderer's type,
     * labelled by language for audio and subtitles and by bitrate for video. Text tracks whose
     * MIME type is CEA-608 are skipped. The lists are replaced on each call, and stay empty when
     * there is no mapped info.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {

        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                TrackGroup trackGroup = trackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    Format format = trackGroup.getFormat(trackIndex);
                    switch (mExoPlayer.getRendererType(i)) {
                        case C.TRACK_TYPE_AUDIO:
                            audioRenderIndex = i;
                            exoAudioTrackClasses.add(new ExoTrackClass(groupIndex, trackGroups, i, format.language));
                            break;
                        case C.TRACK_TYPE_VIDEO:
                            videoRenderIndex = i;
                            exoVideoTrackClasses.add(new ExoTrackClass(groupIndex, trackGroups, i, String.valueOf(format.bitrate)));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            if (!format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {
                                subtitleRenderIndex = i;
                                exoSubtitleTrackClasses.add(new ExoTrackClass(groupIndex, trackGroups, i, format.language));
                            }
                            break;
                    }

                }
            }
        }
        // When subtitles exist, an extra entry with group and renderer index −1 goes first, so the
        // real subtitle tracks start at index 1.
        if (exoSubtitleTrackClasses.size() > 0) {
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "dddddd"));
        }

        mTracksReady = true;
    }

    /**
     * Reuses the player when one exists and stops its current stream, then builds a fresh
     * OkHttp-backed data source and media source on every call.
     */
    public final void playStream(String urlWithEpgID) {
        if (mExoPlayer == null) {
            initExoPlayer();
        }
        mExoPlayer.stop();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter,
                new OkHttpDataSourceFactory(new OkHttpClient(), Util.getUserAgent(this, "com.google.android.exoplayer2.core")));

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(9);
        BaseMediaSource videoSource;
        Uri uri = Uri.parse(urlWithEpgID);
        // The media type comes from the URL's last path segment. Any of m3u8, m3u, M3U8 or M3U in
        // it selects HLS, mpd or MPD selects DASH, and anything else plays as a progressive stream
        // with the TS extractor flags above. So …/123.m3u8 is HLS and …/123 is progressive.
        String pathLastSegment = uri.getLastPathSegment();
        if (pathLastSegment.contains("m3u8") || pathLastSegment.contains("m3u") || pathLastSegment.contains("M3U8") || pathLastSegment.contains("M3U")) {
            DefaultHlsExtractorFactory defaultHlsExtractorFactory = new DefaultHlsExtractorFactory();
            videoSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setExtractorFactory(defaultHlsExtractorFactory)
                    .createMediaSource(Uri.parse(urlWithEpgID));
        } else if (pathLastSegment.contains("mpd") || pathLastSegment.contains("MPD")) {
            videoSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(urlWithEpgID));
        } else {
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                    .createMediaSource(Uri.parse(urlWithEpgID));
        }

        // The source is always built, but it is prepared and started only while isInFront is true.
        if (isInFront) {
            mExoPlayer.prepare(videoSource);
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Nulling the field is what makes the next playStream build a new player, and a second call
     * finds null and does nothing.
     */
    public void releasePlayer() {
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    /**
     * These getters return the lists built by analyzeTracks: null before the first rendered frame,
     * then a new list object after each later analysis.
     */
    public ArrayList<ExoTrackClass> getSubtitleTracks() {
        return exoSubtitleTrackClasses;
    }

    public ArrayList<ExoTrackClass> getAudioTracks() {
        return exoAudioTrackClasses;
    }

    public ArrayList<ExoTrackClass> getVideoTracks() {
        return exoVideoTrackClasses;
    }

    /**
     * Null until initExoPlayer has run; a new selector replaces it each time the player is
     * recreated.
     */
    public DefaultTrackSelector getTrackSelector() {
        return mTrackSelector;
    }

    /**
     * Requests the short EPG of a highlighted channel and shows its first programme in
     * currentChannelProgram, currentChannelDesc and progressBar. synchronized covers only the
     * setup and queueing here, and the response runs later on Volley's delivery thread, which is
     * the main thread by default.
     */
    private synchronized void getSelectedChannelShortEpg(final String url, final LiveChannels stream) {
        try {
            genCalendar = Calendar.getInstance();
            todayCalendar = Calendar.getInstance();

            // todayDate, todayCurrentTime and genCalendar are shared fields recomputed on every
            // request and read when a response is parsed, so a later request can change them
            // before an earlier response arrives.
            todayDate = todayDateFormat.format(todayCalendar.getTime());
            todayCurrentTime = todayCurrentTimeFormat.format(todayCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            // Cleared so that a response without a usable first entry leaves the text blank
            // instead of showing the previous channel's programme.
            selectedProgram = null;
            selectedProgDesc = null;
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray epgListingArray = jsonObject.getJSONArray("epg_listings");

                                    // shortEpgList is shared with getPlayedChannelShortEpg and
                                    // the epg list adapter. Whichever response arrives last
                                    // decides what the list shows.
                                    shortEpgList.clear();
                                    // An empty listing clears the programme text, the description,
                                    // the bar and the guide list.
                                    if (epgListingArray.length() == 0) {
                                        currentChannelProgram.setText("");
                                        if (progressBar != null) {
                                            progressBar.setProgress(0);
                                        }
                                        currentChannelDesc.setText("");
                                        epgArrayAdapter.notifyDataSetChanged();
                                        shortEPGListView.invalidate();

                                    } else {
                                        for (int i = 0; i < epgListingArray.length(); i++) {
                                            // Only entries 0 to 3 are read; entries for which
                                            // fromJSON returns null are skipped but still count
                                            // toward that limit.
                                            if (i > 3) {
                                                break;
                                            }
                                            M3uShortEpg epg = M3uShortEpg.fromJSON(epgListingArray.getJSONObject(i), euZoneId, homeZoneId, genCalendar, finalFormatter, todayDate, formatterTodayDate);
                                            if (epg != null) {
                                                shortEpgList.add(epg);
                                                // Entry 0 is taken as the programme airing now, and
                                                // its line reads start - end, five spaces, then the
                                                // title.
                                                if (i == 0) {
                                                    selectedProgram = epg.getStartTime() + " - " + epg.getEndTime() + "     " + epg.getTitle();
                                                    selectedProgDesc = epg.getDescription();
                                                    selChProgressBar(epg, stream);

                                                }
                                            }
                                        }
                                        epgArrayAdapter.notifyDataSetChanged();
                                        shortEPGListView.invalidate();
                                        if (currentChannelProgram != null && selectedProgram != null) {
                                            currentChannelProgram.setText(selectedProgram);
                                        } else {
                                            currentChannelProgram.setText("");
                                            if (progressBar != null) {
                                                progressBar.setProgress(0);
                                            }
                                        }
                                        if (currentChannelDesc != null && selectedProgDesc != null) {
                                            currentChannelDesc.setText(selectedProgDesc);
                                        } else {
                                            currentChannelDesc.setText("");
                                        }
                                    }

                                }

                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }
            );

            // 4,000 ms timeout, one retry and a backoff multiplier of 1. Caching is off, so every
            // highlight asks the server again.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 1, 1));
            stringRequest.setShouldCache(false);
            // Add the request to the RequestQueue.
            requestQueue.add(stringRequest);

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Sets the progress bar of the highlighted channel's current programme
     */
    private void selChProgressBar(M3uShortEpg epg, LiveChannels stream) {
        // Same clock arithmetic as playedEpgTimer, writing only progressBar. Example without
        // midnight: start 20:00, end 21:30 and now 20:45 give 2,700,000 ms elapsed of 5,400,000
        // ms, and both values go to getProgressPercentage.
        if (epg != null && stream != null) {
            try {
                Calendar curCal = Calendar.getInstance();
                timeStart = String.valueOf(epg.getStartTime());
                timeNow = simpleDateFormat.format(curCal.getTime());
                timeEnd = String.valueOf(epg.getEndTime());
                Date epgStart = simpleDateFormat.parse(timeStart);
                Date epgNowTime = simpleDateFormat.parse(timeNow);
                Date epgEndTime = simpleDateFormat.parse(timeEnd);
                // A programme starting PM while now is AM has crossed midnight
                if (!((timeStart.contains("PM") || timeStart.contains("pm")) && ((timeNow.contains("AM") || timeNow.contains("am"))))) {
                    long different = epgNowTime.getTime() - epgStart.getTime();
                    if (different < 0) different += 86400000L; // started before midnight
                    //starting to now..
                    int hoursNow = (int) (different / (1000 * 60 * 60));
                    int minutesNow = (int) (different / (1000 * 60)) % 60;
                    long secondsNow = (int) (different / 1000) % 60;
                    String timeDiffUpToNow = hoursNow + ":" + minutesNow + ":" + secondsNow;
                    long totalCurrentProgDuration = TimeUnit.HOURS.toSeconds(hoursNow) + TimeUnit.MINUTES.toSeconds(minutesNow) + secondsNow;

                    different = epgEndTime.getTime() - epgStart.getTime();
                    //starting to end..
                    int hours = (int) (different / (1000 * 60 * 60));
                    int minutes = (int) (different / (1000 * 60)) % 60;
                    long seconds = (int) (different / 1000) % 60;
                    String timeDiffUpToTotalProg = hours + ":" + minutes + ":" + seconds;
                    long totalProgDuration = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                    totalProgDuration = totalProgDuration * 1000;
                    totalCurrentProgDuration = totalCurrentProgDuration * 1000;
                    if (totalProgDuration < 0) {
                        Date maxEPGTime = simpleDateFormat.parse("24:00");
                        Date zeroEPGTime = simpleDateFormat.parse("00:00");
                        different = maxEPGTime.getTime() - epgStart.getTime() + epgEndTime.getTime() - zeroEPGTime.getTime();

                        //starting to end..
                        hours = (int) (different / (1000 * 60 * 60));
                        minutes = (int) (different / (1000 * 60)) % 60;
                        seconds = (int) (different / 1000) % 60;
                        String timeDiffUpToTotalProgTest = hours + ":" + minutes + ":" + seconds;
                        long totalProgDurationTest = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                        totalProgDurationTest = totalProgDurationTest * 1000;

                        curProgramDurationIs = totalProgDurationTest;

                        int progress = utils.getProgressPercentage(totalCurrentProgDuration,
                                totalProgDurationTest);
                        progressBar.setProgress(progress);

                    } else {
                        curProgramDurationIs = totalProgDuration;

                        int progress = utils.getProgressPercentage(totalCurrentProgDuration,
                                totalProgDuration);
                        progressBar.setProgress(progress);
                    }

                } else {
                    // Start in PM with now in AM: elapsed is one day minus (start − now) and
                    // length is one day minus (end − start), both in seconds until they are scaled
                    // just below.
                    long different = epgStart.getTime() - epgNowTime.getTime();
                    //starting to now..
                    int hoursNow = (int) (different / (1000 * 60 * 60));
                    int minutesNow = (int) (different / (1000 * 60)) % 60;
                    long secondsNow = (int) (different / 1000) % 60;
                    String timeDiffUpToNow = hoursNow + ":" + minutesNow + ":" + secondsNow;
                    long totalCurrentProgDuration = TimeUnit.HOURS.toSeconds(hoursNow) + TimeUnit.MINUTES.toSeconds(minutesNow) + secondsNow;
                    totalCurrentProgDuration = (86400L) - (totalCurrentProgDuration);


                    different = epgEndTime.getTime() - epgStart.getTime();
                    //starting to end..
                    int hours = (int) (different / (1000 * 60 * 60));
                    int minutes = (int) (different / (1000 * 60)) % 60;
                    long seconds = (int) (different / 1000) % 60;
                    String timeDiffUpToTotalProg = hours + ":" + minutes + ":" + seconds;
                    long totalProgDuration = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                    totalProgDuration = (86400L) - (totalProgDuration);
                    totalProgDuration = totalProgDuration * 1000;
                    totalCurrentProgDuration = totalCurrentProgDuration * 1000;
                    curProgramDurationIs = totalProgDuration;

                    int progress = utils.getProgressPercentage(totalCurrentProgDuration,
                            totalProgDuration);
                    progressBar.setProgress(progress);

                }

            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Requests the playing channel's short EPG. Besides shortEpgList it refills playedEpgList,
     * writes the overlay's channelFullProgram, and sets both bars through setProgressBarPlease.
     */
    private void getPlayedChannelShortEpg(final String url, final LiveChannels stream) {
        try {
            genCalendar = Calendar.getInstance();
            todayCalendar = Calendar.getInstance();

            todayDate = todayDateFormat.format(todayCalendar.getTime());
            todayCurrentTime = todayCurrentTimeFormat.format(todayCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            firstProgram = null;
            firstProgDesc = null;
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray epgListingArray = jsonObject.getJSONArray("epg_listings");

                                    // Both lists are cleared together and refilled with the same
                                    // entries, so the guide shows the playing channel until a
                                    // highlight fetch replaces shortEpgList.
                                    shortEpgList.clear();
                                    playedEpgList.clear();
                                    for (int i = 0; i < epgListingArray.length(); i++) {
                                        M3uShortEpg epg = M3uShortEpg.fromJSON(epgListingArray.getJSONObject(i), euZoneId, homeZoneId, genCalendar, finalFormatter, todayDate, formatterTodayDate);
                                        if (epg != null) {
                                            // The limit is tested after the null check, so a null
                                            // entry past index 3 does not end the loop, but no
                                            // entry past index 3 is ever added.
                                            if (i > 3) {
                                                break;
                                            }
                                            shortEpgList.add(epg);
                                            playedEpgList.add(epg);
                                            if (i == 0) {
                                                firstProgram = epg.getStartTime() + " - " + epg.getEndTime() + "     " + epg.getTitle();
                                                firstProgDesc = epg.getDescription();
                                                setProgressBarPlease(epg);

                                            }
                                        }
                                    }
                                    epgArrayAdapter.notifyDataSetChanged();
                                    shortEPGListView.invalidate();
                                    // If either text view is missing or entry 0 gave no usable
                                    // programme, both texts and both bars are cleared.
                                    if (currentChannelProgram != null && channelFullProgram != null && firstProgram != null) {
                                        currentChannelProgram.setText(firstProgram);
                                        channelFullProgram.setText(firstProgram);
                                    } else {
                                        currentChannelProgram.setText("");
                                        channelFullProgram.setText("");
                                        if (progressBar != null) {
                                            progressBar.setProgress(0);
                                        }
                                        if (progressBar2 != null) {
                                            progressBar2.setProgress(0);
                                        }
                                    }
                                    if (currentChannelDesc != null && firstProgDesc != null) {
                                        currentChannelDesc.setText(firstProgDesc);
                                    } else {
                                        currentChannelDesc.setText("");
                                    }
                                }

                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }
            );

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 1, 1));
            stringRequest.setShouldCache(false);
            // Add the request to the RequestQueue.
            requestQueue.add(stringRequest);

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Sets both progress bars from the start and end time
     * of the playing channel's current programme
     */
    private void setProgressBarPlease(M3uShortEpg epg) {
        // Same calculation once more, setting both bars to one value. Example across midnight:
        // start 23:30, end 00:30 and now 00:10 give 40 min elapsed of a 60 min programme.
        if (epg != null) {
            try {
                Calendar curCal = Calendar.getInstance();
                timeStart = String.valueOf(epg.getStartTime());
                timeNow = simpleDateFormat.format(curCal.getTime());
                timeEnd = String.valueOf(epg.getEndTime());
                Date epgStart = simpleDateFormat.parse(timeStart);
                Date epgNowTime = simpleDateFormat.parse(timeNow);
                Date epgEndTime = simpleDateFormat.parse(timeEnd);
                // A programme starting PM while now is AM has crossed midnight
                if (!((timeStart.contains("PM") || timeStart.contains("pm")) && ((timeNow.contains("AM") || timeNow.contains("am"))))) {
                    long different = epgNowTime.getTime() - epgStart.getTime();
                    if (different < 0) different += 86400000L; // started before midnight
                    //starting to now..
                    int hoursNow = (int) (different / (1000 * 60 * 60));
                    int minutesNow = (int) (different / (1000 * 60)) % 60;
                    long secondsNow = (int) (different / 1000) % 60;
                    String timeDiffUpToNow = hoursNow + ":" + minutesNow + ":" + secondsNow;
                    long totalCurrentProgDuration = TimeUnit.HOURS.toSeconds(hoursNow) + TimeUnit.MINUTES.toSeconds(minutesNow) + secondsNow;

                    different = epgEndTime.getTime() - epgStart.getTime();
                    //starting to end..
                    int hours = (int) (different / (1000 * 60 * 60));
                    int minutes = (int) (different / (1000 * 60)) % 60;
                    long seconds = (int) (different / 1000) % 60;
                    String timeDiffUpToTotalProg = hours + ":" + minutes + ":" + seconds;
                    long totalProgDuration = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                    totalProgDuration = totalProgDuration * 1000;
                    totalCurrentProgDuration = totalCurrentProgDuration * 1000;
                    if (totalProgDuration < 0) {
                        Date maxEPGTime = simpleDateFormat.parse("24:00");
                        Date zeroEPGTime = simpleDateFormat.parse("00:00");
                        different = maxEPGTime.getTime() - epgStart.getTime() + epgEndTime.getTime() - zeroEPGTime.getTime();

                        //starting to end..
                        hours = (int) (different / (1000 * 60 * 60));
                        minutes = (int) (different / (1000 * 60)) % 60;
                        seconds = (int) (different / 1000) % 60;
                        String timeDiffUpToTotalProgTest = hours + ":" + minutes + ":" + seconds;
                        long totalProgDurationTest = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                        totalProgDurationTest = totalProgDurationTest * 1000;

                        curProgramDurationIs = totalProgDurationTest;

                        int progress = utils.getProgressPercentage(totalCurrentProgDuration,
                                totalProgDurationTest);
                        progressBar.setProgress(progress);
                        progressBar2.setProgress(progress);

                    } else {
                        curProgramDurationIs = totalProgDuration;

                        int progress = utils.getProgressPercentage(totalCurrentProgDuration,
                                totalProgDuration);
                        progressBar.setProgress(progress);
                        progressBar2.setProgress(progress);
                    }

                } else {
                    long different = epgStart.getTime() - epgNowTime.getTime();
                    //starting to now..
                    int hoursNow = (int) (different / (1000 * 60 * 60));
                    int minutesNow = (int) (different / (1000 * 60)) % 60;
                    long secondsNow = (int) (different / 1000) % 60;
                    String timeDiffUpToNow = hoursNow + ":" + minutesNow + ":" + secondsNow;
                    long totalCurrentProgDuration = TimeUnit.HOURS.toSeconds(hoursNow) + TimeUnit.MINUTES.toSeconds(minutesNow) + secondsNow;
                    totalCurrentProgDuration = (86400L) - (totalCurrentProgDuration);


                    different = epgEndTime.getTime() - epgStart.getTime();
                    //starting to end..
                    int hours = (int) (different / (1000 * 60 * 60));
                    int minutes = (int) (different / (1000 * 60)) % 60;
                    long seconds = (int) (different / 1000) % 60;
                    String timeDiffUpToTotalProg = hours + ":" + minutes + ":" + seconds;
                    long totalProgDuration = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                    totalProgDuration = (86400L) - (totalProgDuration);
                    totalProgDuration = totalProgDuration * 1000;
                    totalCurrentProgDuration = totalCurrentProgDuration * 1000;
                    curProgramDurationIs = totalProgDuration;

                    int progress = utils.getProgressPercentage(totalCurrentProgDuration,
                            totalProgDuration);
                    progressBar.setProgress(progress);
                    progressBar2.setProgress(progress);
                }

            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Variable to decide whether to dismiss channel info layout
     * true if dismiss else false
     */
    boolean dismissChannelInfoLayout = false;
    /**
     * Polls once a second. When more than 5,000 ms have passed since lastShowing it hides the
     * overlay and sets dismissChannelInfoLayout, and any other running chain then stops on its
     * next tick. Callers reset the flag to false before posting a new chain.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                long currentShowing = SystemClock.uptimeMillis();
                long diff = currentShowing - lastShowing;
                if (diff > 5000) {
                    dismissChannelInfoLayout = true;
                    if (channelInfo != null) {
                        channelInfo.setVisibility(View.GONE);
                    }
                } else {
                    if (!dismissChannelInfoLayout) {
                        new Handler().postDelayed(channelInfoTimer, 1000);
                    }
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    };

    /**
     * Variable to decide whether to dismiss category info layout
     * true if dismiss else false
     */
    boolean dismissCatInfoLayout = false;
    /**
     * Polls every 100 ms until the category highlight has been still for more than 500 ms, then
     * hides sampleImg and loads the channels for indexIs. Example: moving through three categories
     * 200 ms apart keeps restamping lastCatShowing, so only the last one loads, about 0.5 to 0.6 s
     * after the final move.
     */
    Runnable catInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                long currentShowing = SystemClock.uptimeMillis();
                long diff = currentShowing - lastCatShowing;
                if (diff > 500 /* 0.5 Sec */) {
                    //Category selection has settled: hide the indicator and load its channels
                    dismissCatInfoLayout = true;
                    sampleImg.setVisibility(View.GONE);
                    try {
                        //If fullscreen has started while loading just dismiss the dialog and never load the channels
                        if (isFullscreen) {
                            return;
                        }
                        authenticateAdult = true;
                        // The list is cleared before any source is added, so switching categories
                        // replaces the channels rather than appending to them.
                        currentChannels.clear();
                        if (indexIs == 0) {
                            favoriteClicked = false;
                            currentChannels.addAll(ChannelManager1.getAllChannels());
                            channelsOneAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        } else if (indexIs == 1) {
                            // favoriteClicked makes the long-press dialog offer Remove instead of
                            // Add.
                            favoriteClicked = true;
                            /// fav should be clicked

                            for (String fvc : fav.allChannels()) {
                                try {
                                    // Only favourites saved under the current server name are
                                    // shown. The prefix is stripped and the rest looked up in
                                    // LiveChannels.channelMap, and names it does not know are
                                    // dropped.
                                    if (fvc.startsWith(Constants.ServerName)) {
                                        if (LiveChannels.channelMap.get(fvc.substring(Constants.ServerName.length())) != null)
                                            currentChannels.add(LiveChannels.channelMap.get(fvc.substring(Constants.ServerName.length())));
                                    }
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }

                            }
                            channelsOneAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        } else {
                            favoriteClicked = false;
                            // Rows from 2 upward map to liveCategories[indexIs − 2]. A category
                            // name containing adult, in any letter case, opens the PIN dialog
                            // instead of loading the channels.
                            LiveCategory liveCategory = ChannelManager1.liveCategories.get(indexIs - 2);
                            if (liveCategory.getCatName().toLowerCase().contains("adults") || liveCategory.getCatName().toLowerCase().contains("adult")) {
                                showLockDialog(liveCategory);

                            } else {
//		Load a regular category of channels
                                currentChannels.addAll(liveCategory.getChannels());
                                channelsOneAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            }
                        }
                        try {
                            if (!currentChannels.isEmpty()) {
                                // selectedChannel moves to the first row whenever the new list has
                                // channels, so it does not keep pointing into the previous
                                // category.
                                selectedChannel = currentChannels.get(0);
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                        return;
                    }
                    try {
                        // The counter keeps selChannelPos from the last highlight and only
                        // refreshes the total; the next channel-list selection updates the
                        // position.
                        totalCategoryItems = currentChannels.size();
                        if (channelsCountTv != null) {
                            channelsCountTv.setText("(" + selChannelPos + " / " + totalCategoryItems + ")");
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                } else {
                    if (!dismissCatInfoLayout) {
                        // Not settled yet: check again in 100 ms, unless a finished run has
                        // already set the flag.
                        new Handler().postDelayed(catInfoTimer, 100);
                    }
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    };


}
