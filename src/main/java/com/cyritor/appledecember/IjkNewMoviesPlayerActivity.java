/*
 * A full-screen player for a single movie or series episode, built on IjkVideoView. The intent
 * supplies the URL, the title and a key; the key is used to store and restore the resume position
 * in PlayerDB. onCreate starts playback and a set of self-rescheduling Handler runnables. Those
 * runnables refresh the clock, refresh the seek bar every 500 ms, auto-hide the controls, and
 * apply D-pad seeks gathered in bursts. Audio language changes restart the same stream: the
 * position is saved, onPrepared seeks back, and onInfo selects the chosen track. StalkerProtocol
 * calls run on background threads to log play and stop, and to resolve temporary stream URLs after
 * re-authenticating once on a 403.
 */
package com.cyritor.appledecember;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyritor.appledecember.Config.Constants;
import com.cyritor.appledecember.Database.PlayerDB;
import com.cyritor.appledecember.Models.AspectRatio;
import com.cyritor.appledecember.Models.EpisodeChannels;
import com.cyritor.appledecember.Utils.Utilities;
import com.squareup.picasso.Picasso;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Registered on the video view as its prepared, error and completion listener, so playback events
 * come straight back to this activity. Most UI state lives in package-private fields shared
 * between the key handlers and the Handler runnables, all of which run on the main thread.
 */
public class IjkNewMoviesPlayerActivity extends Activity implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener{
    private static final String TAG = "IjkNewMoviesPlayerAct";
    /**
     * Language names of the audio tracks, in the order the player reported them at the last
     * rendering start; this list backs the audio choice dialog.
     */
    ArrayList<String> audioTrackArrayList = new ArrayList<>();
    /**
     * Maps each language name to its index in the player's full track array, which is the index
     * selectTrack expects; if two tracks report the same language, the later index wins because
     * put overwrites.
     */
    HashMap<String, Integer> audiotrackMap = new HashMap<String, Integer>();
    /**
     * Captured from onInfo at rendering start so track selection can use the
     * IjkMediaPlayer-specific API.
     */
    IjkMediaPlayer ijkMediaPlayer;
    private Handler mHandler = new Handler();
    static int displayWidth;
    static int displayHeight;
    AlertDialog downDialog;
    List<String> series = new ArrayList<>();
    String cmd = "";
    MediaController mc;
    String movieStreamUrl;
    /**
     * Video id from the intent, default 0; sent as the first argument of the play log request.
     */
    int vId = 0;
    /**
     * True until the first onPrepared has handled the resume prompt; it is then cleared, so later
     * prepares (for example after an audio switch) never prompt again.
     */
    boolean executeOnlyOncePlease;
    Vector<EpisodeChannels> episodeChannelsList = new Vector<>();
    boolean isTvSeries = false;
    boolean setAspectRatioFirstTime;
    Vector<Integer> aspectRatioSizes = new Vector<>();
    Vector<AspectRatio> aspectRatiosList = new Vector<>();
    TextView vodDateTv;
    private LinearLayout playerControlsLayout;
    RelativeLayout playerUpperLayout;
    private ImageView btnPause;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    TextView forwardTimeTV;
    /**
     * Elapsed-realtime of the last left/right press; presses closer than threshHoldDelay (500 ms)
     * count as one accelerating burst.
     */
    private long lastClickTime = 0;
    private long threshHoldDelay = 500;
    LinearLayout For_Back_Layout;
    /**
     * Seek step sizes in seconds, chosen per press from incrementCount, which counts presses in
     * the current burst.
     */
    private int fastForwardTimeIs = 10;
    private int fastBackwardTimeIs = 10;
    private int incrementCount = 0;
    private IndicatorSeekBar progressBar;
    boolean isAscendingOrder;
    String catIdIs;
    int channelIdIs;
    String seasonNameNumberIs;
    int seasonNumberIs;
    int episodePos;
    ImageView playPauseIv;
    LinearLayout languageOption;
    private Utilities utils;
    /**
     * Set by onError and cleared by playChannel; onCompletion keeps the saved resume position
     * while this is true.
     */
    boolean isErrorOccured;
    String orgVodNameIs;
    boolean gridFocusOrNot;
    /**
     * Static, so one PlayerDB is created on first use and then reused by later instances of this
     * activity.
     */
    static PlayerDB playerDB;
    /**
     * True while a channelInfoTimer chain is scheduled for the visible controls; startInfoHandler
     * checks it to avoid starting a second chain.
     */
    boolean checkHandlerRunning;
    String vodOrTvSeries;
    /**
     * Key for the resume position in PlayerDB. It comes from the "name" extra, is empty when that
     * extra is absent, and is rebuilt by asyncTune and getTvSeriesTempLinkTask.
     */
    String channelName;
    /**
     * Once true, setDateTime and mUpdateTimeTask stop rescheduling themselves.
     */
    boolean destroying;
    IjkVideoView videoView;
    TextView channelResolutionTv;
    String updatechannelName;
    /**
     * Set when the user picks an audio track and never cleared, so every later rendering start
     * reselects selectedTrackIs.
     */
    boolean changeDualAudio;
    int selectedTrackIs;
    /**
     * Playback position in ms saved just before an audio switch restarts the stream; onPrepared
     * seeks back to it.
     */
    int seekTimeIs;
    ImageView vodPoster;
    boolean paused;
    TextView vodNameTv;
    boolean tabletSize;

    /**
     * Chooses the layout from the isTablet resource, wires the views and listeners, and resets all
     * per-session state. It reads the intent extras, then starts playback, the progress refresh
     * loop and the play log request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isTablet = tabletSize = getResources().getBoolean(R.bool.isTablet);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The tablet layout also hides the platform action bar and calls
        // HomeActivity.hideActionBar; the mobile layout is used as is.
        if (isTablet) {
            setContentView(R.layout.activity_ijk_new_movies_player);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideActionBar(this);
        } else {
            setContentView(R.layout.activity_ijk_mobile_movies_player);
        }
        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        // One second after creation the seek bar's layout params are forced to full width and
        // wrap-content height.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) progressBar.getLayoutParams();
                params.width= LinearLayout.LayoutParams.MATCH_PARENT;
                params.height= LinearLayout.LayoutParams.WRAP_CONTENT;
                progressBar.setLayoutParams(params);
            }
        },1000);
        playPauseIv = (ImageView) findViewById(R.id.play_pause_img);
        playPauseIv.setImageResource(R.drawable.startplay);
        playerUpperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        playerControlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        btnPause = (ImageView) findViewById(R.id.btnply);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        For_Back_Layout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        For_Back_Layout.setVisibility(View.GONE);
        forwardTimeTV = (TextView) findViewById(R.id.sec_forward);
        channelResolutionTv = (TextView) findViewById(R.id.channel_resolution);
        // Fields are reset explicitly so that seek accumulation, auto-hide and the resume prompt
        // start from a known state.
        forwardTime = 0;
        backwardTime = 0;
        isForward = false;
        isBackward = false;
        executeOnlyOncePlease = true;
        orgVodNameIs = "";
        gridFocusOrNot = false;
        isTvSeries = false;
        checkHandlerRunning = false;
        setAspectRatioFirstTime = true;
        fastForwardTimeIs = 10;
        fastBackwardTimeIs = 10;
        incrementCount = 0;
        isAscendingOrder = true;
        // Shared track selections in Constants are set back to 0 so a previous session's choice
        // does not carry over.
        Constants.selectedSubtitleTrackIs = 0;
        Constants.selectedAudioTrackIs = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;

        Log.d(TAG, "metrics density: " + density);

        WindowManager w = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        int height = d.getHeight();
        Log.d(TAG, "Height: " + height);
        IjkNewMoviesPlayerActivity.displayHeight = height;
        if (displayHeight > 1000 && displayHeight < 1400) {
            IjkNewMoviesPlayerActivity.displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            IjkNewMoviesPlayerActivity.displayHeight = 720;
        }

        int width = d.getWidth();
        Log.d(TAG, "Width: " + width);
        IjkNewMoviesPlayerActivity.displayWidth = width;
        if (displayWidth > 1850 && displayWidth < 2000) {
            IjkNewMoviesPlayerActivity.displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            IjkNewMoviesPlayerActivity.displayWidth = 1280;
        }


        // No media controller is attached, so all controls are this activity's own views. The view
        // is not focusable, which lets D-pad keys reach onKeyDown.
        videoView = (IjkVideoView) findViewById(R.id.video_view);
        videoView.setMediaController(null);
        videoView.setOnErrorListener(IjkNewMoviesPlayerActivity.this);
        videoView.setOnCompletionListener(IjkNewMoviesPlayerActivity.this);
        videoView.setOnPreparedListener(IjkNewMoviesPlayerActivity.this);
        videoView.setFocusable(false);
        // Returning false after re-hiding the action bar lets the key continue to normal handling.
        videoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                hideActionBar();
                return false;
            }
        });
        videoView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideActionBar();
            }
        });

        // Shows the clock as "HH:mm | full date" at once, then hands refreshing to setDateTime
        // every 20 seconds.
        try {
            vodDateTv = (TextView) findViewById(R.id.vod_date_time);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            vodDateTv.setText(sdf.format(cal.getTime()) + " | " + sdf1.format(cal.getTime()));
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created only when no earlier instance has created it.
        if (playerDB == null) {
            playerDB = new PlayerDB(this);
        }

        // Each optional extra is read only when present. A missing extras bundle throws inside
        // this try and is just logged, so the fields keep their defaults.
        try {
            if (getIntent().getExtras().containsKey("vivaCatId")) {
                catIdIs = getIntent().getExtras().getString("vivaCatId");
            }
            if (getIntent().getExtras().containsKey("vivaChId")) {
                channelIdIs = getIntent().getExtras().getInt("vivaChId");
            }
            if (getIntent().getExtras().containsKey("cmd")) {
                cmd = getIntent().getExtras().getString("cmd");
            }
            if (getIntent().getExtras().containsKey("epPos")) {
                episodePos = getIntent().getExtras().getInt("epPos");
            }
            if (getIntent().getExtras().containsKey("seasonNo")) {
                seasonNumberIs = getIntent().getExtras().getInt("seasonNo");
            }
            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonNameNumberIs = getIntent().getExtras().getString("seasonNameNumberIs");
            }

            getIntent().getExtras().containsKey("series");
        } catch (Exception e) {
            e.printStackTrace();
        }
        vodPoster = (ImageView) findViewById(R.id.player_vod_logo);
        vodNameTv = (TextView) findViewById(R.id.player_vod_name);
        // The stream URL is played directly by playChannel below; vId defaults to 0.
        movieStreamUrl = getIntent().getStringExtra("url");
        vId = getIntent().getIntExtra("vId", 0);

        String description = getIntent().getStringExtra("description");
        if (description != null) {
            description.isEmpty();
        }

        // The plain name becomes the resume key, while the "orgName" extra below is only shown as
        // the title.
        if (getIntent().getExtras().containsKey("name")) {
            channelName = getIntent().getStringExtra("name");
        } else {
            channelName = "";
        }

        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameTv.setText(getIntent().getStringExtra("orgName"));
            orgVodNameIs = getIntent().getStringExtra("orgName");
        } else {
            vodNameTv.setText("");
            orgVodNameIs = "";
        }

        // Defaults to "vod". Only the value "series", together with gridFocusOrNot, blocks the
        // fast forward and backward handlers.
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrTvSeries = getIntent().getStringExtra("vodOrSeries");
        } else {
            vodOrTvSeries = "vod";
        }

        Log.d(TAG, "onCreate: " + episodePos);
        try {
            // The poster URL is resized to 150×200 with a placeholder while loading; without a
            // logo only the placeholder is shown.
            if (getIntent().getExtras().containsKey("logo")) {
                String logo = getIntent().getExtras().getString("logo");
                Picasso.with(this).load(logo).resize(150, 200).placeholder(R.drawable.placeholderblue1).into(vodPoster);
            } else {
                Picasso.with(this).load(R.drawable.placeholderblue1).fit().into(vodPoster);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // checkPlease first runs after 100 ms, then every 50 ms. Starting from 0 it runs six times
        // (counts 0 to 5) before stopping, hiding the seek bar indicator each time.
        execute5Times = 0;
        new Handler().postDelayed(checkPlease, 100);

        // The sample100_img view is shown only for the first second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
            }
        }, 1000);

        utils = new Utilities();

        // isTvSeries was set to false a few lines earlier, so playback of the intent URL always
        // starts here.
        if (!isTvSeries) {
            playChannel(movieStreamUrl, true);
        }

        // With a maximum of 100, every progress value set by the refresh loop and the seek
        // previews is a percentage of the duration.
        progressBar.setProgress(0);   // Main Progress
        progressBar.setMax(100); // Maximum Progress

        // Updating progress bar
        updateProgressBar();

        // Only user drags on the seek bar seek the video; the percentage is turned into
        // milliseconds by Utilities.
        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Programmatic setProgress calls from the refresh loop and the seek previews also
                // fire this callback, so they are ignored here.
                if (!seekParams.fromUser) {
                    return;
                }

                long totalDuration = videoView.getDuration();

                Log.d(TAG, "onProgressChanged: " + seekParams.progress);
                // converting progress to a position in milliseconds
                int currentPosition = utils.progressToTimer(seekParams.progress, totalDuration);

                // forward or backward to certain seconds
                videoView.seekTo(currentPosition);

                // The labels are refreshed from the player after seeking, and a position past the
                // total is shown as the total.
                long totalDuration1 = videoView.getDuration();
                long currentDuration1 = videoView.getCurrentPosition();

                songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration1));

                if (currentDuration1 > totalDuration1) {
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration1));
                } else {
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration1));
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        // The decor view re-hides the bars whenever either the fullscreen flag or the
        // hide-navigation flag has been cleared.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                        || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    hideActionBar();
                }
            }
        });

        // Reports the start of playback with vId and the stream URL on a background thread.
        try {
            new setVodLogPlayTask().execute(String.valueOf(vId), movieStreamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        languageOption = (LinearLayout) findViewById(R.id.language_option);

        // On tablets these controls are kept out of focus so the D-pad keeps driving onKeyDown
        // rather than moving focus.
        if (isTablet) {
            playPauseIv.setFocusable(false);
            languageOption.setFocusable(false);
            btnPause.setFocusable(false);
        }
    }

    /**
     * Re-posts itself every 20 seconds through a fresh Handler until destroying is set; a failure
     * is logged and ends the chain.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (vodDateTv != null) {
                    vodDateTv.setText(sdf.format(cal.getTime()) + " | " + sdf1.format(cal.getTime()));
                }
                if (!destroying) {
                    new Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("PlayerLog", "Exception in setTime");
            }
        }
    };

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // Each call starts its own 500 ms chain, so calling it more than once would run parallel
        // refreshes. onCreate calls it once.
        Log.d(TAG, "updateProgressBar: called...");
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }

    /**
     * Periodically refreshes the seekbar and time labels
     */
    String currentDurationTime = "";
    String totalDurationTime = "";
    /**
     * Skipped while For_Back_Layout is visible, so a pending seek preview is not overwritten by
     * the real position. Exceptions end the chain because the re-post is inside the try.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                if (For_Back_Layout.getVisibility() != View.VISIBLE && videoView != null) {
                    long totalDuration = videoView.getDuration();
                    long currentDuration = videoView.getCurrentPosition();
                    // A negative duration reported by the player is displayed and used as 0.
                    if (videoView.getDuration() < 0) {
                        totalDuration = 0;
                    }
                    // Displaying Total Duration time
                    currentDurationTime = utils.milliSecondsToTimer(currentDuration);
                    totalDurationTime = utils.milliSecondsToTimer(totalDuration);
                    songTotalDurationLabel.setText("" + totalDurationTime);
                    // Displaying time completed playing

                    if (currentDuration > totalDuration) {
                        songCurrentDurationLabel.setText("" + totalDurationTime);
                    } else {
                        songCurrentDurationLabel.setText("" + currentDurationTime);
                    }

                    // Updating progress bar
                    int progress = utils.getProgressPercentage(currentDuration, totalDuration);
                    // getProgressPercentage turns position and duration into the 0 to 100 scale
                    // set up in onCreate.
                    progressBar.setProgress(progress);
                    // The indicator bubble shows the progress placeholder followed by the current
                    // time text.
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentDurationTime);
                }

                // The loop ends on the first run after destroying is set in onDestroy or on back.
                if (!destroying) {
                    // Running this thread after 500 milliseconds
                    mHandler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only tablets hide the bar; on phones this does nothing.
     */
    void hideActionBar() {
        if (tabletSize) {
            HomeActivity.hideActionBar(this);
        }
    }

    /**
     * A touch-down only shows or extends the controls; the event is still passed to the default
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                try {
                    startInfoHandler();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * BACK either hides the controls or saves the resume position before leaving. MENU opens the
     * audio dialog, up/down show the controls, center toggles play, and left/right feed the
     * accumulated seek.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first back press while the controls show only hides them and consumes the key.
            // dismissChannelInfoLayout stops the pending auto-hide chain.
            if (playerControlsLayout.getVisibility() == View.VISIBLE) {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
                playerUpperLayout.setVisibility(View.GONE);
                checkHandlerRunning = false;
                dismissChannelInfoLayout = true;
                return true;
            }

            // destroying stops the repeating runnables before the activity finishes through
            // super.onKeyDown below.
            try {
                destroying = true;
                String temp = channelName;
                long current = videoView.getCurrentPosition();
                Log.d(TAG, "back: " + temp + " " + current + " " + videoView.getDuration());

                // Within the last minute the record is deleted, so the title starts fresh next
                // time. For example, with a duration of 5,400,000 ms and a position of 5,350,000
                // ms (at least 5,340,000), the record is removed. Positions of 60 seconds or less
                // are never written, so 45,000 ms leaves any existing record unchanged.
                if (videoView.getDuration() >= 0) {
                    if (current >= videoView.getDuration() - 60000 && videoView.getDuration() != -1) {
                        if (playerDB.checkExist().contains(temp)) {
                            playerDB.removeChannel(temp);
                        }
                        Log.d(TAG, "onKeyDown: last minute...");
                    } else {
                        if (playerDB.checkExist().contains(temp)) {
                            Log.d(TAG, "onKeyDown: update timing " + current);
                            if (current > 60000) {
                                playerDB.updateChannel(temp, String.valueOf(current));
                            }
                        } else {
                            Log.d(TAG, "onKeyDown: add timing " + current);
                            if (current > 60000) {
                                playerDB.addChannel(temp, String.valueOf(current));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                showAudioDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            startInfoHandler();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            playControl();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            fastBackwardPlease();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            fastForwardPlease();
        }

        // Every path except the consumed ones reaches the default handling, so BACK here finishes
        // the activity.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lists the audio languages collected in onInfo. Choosing one restarts the same stream so
     * onPrepared and onInfo can restore the position and select that track.
     */
    private void showAudioDialog() {
        try {
            Dialog seriesEpDialog = new Dialog(IjkNewMoviesPlayerActivity.this);

            View dialogView = getLayoutInflater().inflate(R.layout.series_episode_listview, null);
            ListView listView = (ListView) dialogView.findViewById(R.id.series_ep_listview);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(dialogView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyAdapter myAdapter = new MyAdapter(IjkNewMoviesPlayerActivity.this, R.layout.series_episode_listitems, audioTrackArrayList);
            listView.setAdapter(myAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The position is saved before stopping, because stopPlayback resets it.
                        seekTimeIs = videoView.getCurrentPosition();
                        changeDualAudio = true;
                        // The index stored in audiotrackMap is an index into the full track array,
                        // as selectTrack needs.
                        selectedTrackIs = audiotrackMap.get(audioTrackArrayList.get(position));

                        // Reopening the URL triggers onPrepared again. executeOnlyOncePlease is
                        // already false, so no resume dialog appears, and changeDualAudio makes it
                        // seek back to seekTimeIs.
                        videoView.stopPlayback();

                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                        headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");

                        videoView.setAspectRatio(0);
                        // Sends the same header pair as playChannel so the server sees the same
                        // client for the restarted stream.
                        videoView.setVideoURI(Uri.parse(movieStreamUrl), headers);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The dialog is closed even if restarting the stream threw.
                    if (seriesEpDialog != null) {
                        seriesEpDialog.cancel();
                    }
                }
            });

            seriesEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int execute5Times = 0;
    Runnable checkPlease = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }

            // Re-posts only while the count is below 5; the increment after the check gives six
            // runs in total.
            if (execute5Times < 5) {
                new Handler().postDelayed(checkPlease, 50);
            }
            execute5Times++;
        }
    };

    /**
     * Set when the seek preview has been applied, which stops channelSeekbarInfoTimer from
     * rescheduling itself.
     */
    boolean dismissSeekbarInfoLayout = false;
    /**
     * Uptime of the latest left/right press; the preview is applied 1 second after this.
     */
    long lastSeekbarShowing;
    /**
     * Polls every 100 ms while a left/right burst is in progress. One second after the last press
     * it applies the accumulated seek once, resets the accumulators, hides the preview and shows
     * the auto-hiding controls.
     */
    Runnable channelSeekbarInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - lastSeekbarShowing) > 1000) {
                    dismissSeekbarInfoLayout = true;

                    if (forwardTimeTV != null) {
                        // forwardTime holds seconds and is converted to ms before seeking. For
                        // example, with 30 s queued, a position of 60,000 ms and a duration of
                        // 600,000 ms, the seek goes to 90,000; a target past the end seeks to the
                        // duration.
                        if (isForward && videoView != null) {
                            int currentTime = videoView.getCurrentPosition();

                            if ((forwardTime * 1000 + currentTime) <= videoView.getDuration()) {
                                forwardTime = forwardTime * 1000;
                                videoView.seekTo(currentTime + forwardTime);
                            } else {
                                videoView.seekTo(videoView.getDuration());
                            }
                        }

                        // backwardTime is zero or negative seconds, and Math.max keeps the target
                        // at or above 0. For example, -20 s from 15,000 ms gives -5,000, which
                        // seeks to 0.
                        if (isBackward && videoView != null) {
                            int currentTime = videoView.getCurrentPosition();

                            if ((backwardTime + currentTime) <= videoView.getDuration()) {
                                backwardTime = backwardTime * 1000;
                                videoView.seekTo(Math.max(0, currentTime + backwardTime));
                            } else {
                                videoView.seekTo(videoView.getDuration());
                            }
                        }

                        // Clears both directions so the next burst starts from the real position.
                        forwardTime = 0;
                        backwardTime = 0;
                        isForward = false;
                        isBackward = false;
                        For_Back_Layout.setVisibility(View.GONE);

                        if (progressBar != null) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        startInfoHandler();
                    }
                } else {
                    // A burst is still running, so it checks again in 100 ms unless the preview
                    // was already applied.
                    if (!dismissSeekbarInfoLayout) {
                        new Handler().postDelayed(channelSeekbarInfoTimer, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Set to stop the auto-hide chain, as on back or pause; startInfoHandler clears it when it
     * starts a new chain.
     */
    boolean dismissChannelInfoLayout = false;
    /**
     * Uptime of the last request to show the controls; the controls hide 4 seconds after it.
     */
    long lastShowing;
    /**
     * Polls every 200 ms while the controls are up. Once 4 seconds have passed since lastShowing
     * it hides both layouts and clears checkHandlerRunning so the next startInfoHandler starts a
     * new chain.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                Log.d(TAG, "run: show info....");
                if ((SystemClock.uptimeMillis() - lastShowing) > 4000) {
                    dismissChannelInfoLayout = true;
                    playerUpperLayout.setVisibility(View.GONE);
                    playerControlsLayout.setVisibility(View.GONE);
                    checkHandlerRunning = false;
                } else {
                    if (!dismissChannelInfoLayout) {
                        new Handler().postDelayed(channelInfoTimer, 200);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Pending seek for the current burst, in seconds: forwardTime counts up from 0 and
     * backwardTime counts down from 0.
     */
    int forwardTime = 0, backwardTime = 0;
    boolean isForward = false, isBackward = false;

    /**
     * Adds one backward step to the pending seek and shows its preview; the real seek is applied
     * later by channelSeekbarInfoTimer.
     */
    private void fastBackwardPlease() {
        try {
            if (videoView != null) {
                // In a series, seeking is ignored while gridFocusOrNot is set; onCreate sets it to
                // false.
                if (gridFocusOrNot && vodOrTvSeries.equals("series")) {
                    return;
                }
                // Switching direction discards any pending forward amount.
                forwardTime = 0;
                isForward = false;
                isBackward = true;
                startInfoHandler();
                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                // Presses within 500 ms of the previous one keep the burst going and choose a
                // larger step from incrementCount. A slower press resets the step to 10 s and the
                // count to 0. For example, quick presses use 10 s up to count 5, then 20 s from
                // count 6 to 10.
                long duration = SystemClock.elapsedRealtime() - lastClickTime;

                if (duration < threshHoldDelay) {
                    if (incrementCount >= 0 && incrementCount <= 5) {
                        fastBackwardTimeIs = 10;
                    } else if (incrementCount >= 5 && incrementCount <= 10) {
                        fastBackwardTimeIs = 20;
                    } else if (incrementCount >= 15 && incrementCount <= 20) {
                        fastBackwardTimeIs = 30;
                    } else {
                        fastBackwardTimeIs = 50;
                    }
                } else {
                    fastBackwardTimeIs = 10;
                    incrementCount = 0;
                }
                Log.d(TAG, "fastBackwardPlease: less then 0.5 seconds " + fastBackwardTimeIs + " " + incrementCount);
                // The count and click time are updated after the step is chosen, so the first
                // press of a burst always uses the step picked above.
                incrementCount = incrementCount + 1;
                lastClickTime = SystemClock.elapsedRealtime();
                // The preview is already showing, so only the 1 second deadline and the pending
                // amount move.
                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastSeekbarShowing = SystemClock.uptimeMillis();

                    // For example, two backward steps of 10 s from 100,000 ms preview 100,000 +
                    // (-20 × 1000) = 80,000 ms.
                    backwardTime = backwardTime - fastBackwardTimeIs;
                    long currentPosition = (long) videoView.getCurrentPosition() + (backwardTime * 1000);

                    // A preview at or before 0 is shown as 0:00 with 0% progress.
                    if (currentPosition > 0) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(currentPosition) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                        int progressPercentage = utils.getProgressPercentage(currentPosition, videoView.getDuration());
                        progressBar.setProgress(progressPercentage);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPosition));
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPosition));
                    } else {
                        forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                        progressBar.setProgress(0);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                        songCurrentDurationLabel.setText("" + "0:00");
                    }
                } else {
                    // First press of a burst: it arms channelSeekbarInfoTimer and makes the
                    // preview visible, which also pauses the refresh loop's label updates.
                    dismissSeekbarInfoLayout = false;
                    new Handler().postDelayed(channelSeekbarInfoTimer, 100);

                    lastSeekbarShowing = SystemClock.uptimeMillis();
                    For_Back_Layout.setVisibility(View.VISIBLE);

                    backwardTime = backwardTime - fastBackwardTimeIs;
                    long currentPosition = (long) videoView.getCurrentPosition() + (backwardTime * 1000);

                    if (currentPosition > 0) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(currentPosition) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                        int progressPercentage = utils.getProgressPercentage(currentPosition, videoView.getDuration());
                        progressBar.setProgress(progressPercentage);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPosition));
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPosition));
                    } else {
                        forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                        progressBar.setProgress(0);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                        songCurrentDurationLabel.setText("" + "0:00");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of fastBackwardPlease: it adds forward steps with the same acceleration, and the
     * pending backward amount is discarded.
     */
    private void fastForwardPlease() {
        try {
            if (videoView != null) {
                if (gridFocusOrNot && vodOrTvSeries.equals("series")) {
                    return;
                }
                backwardTime = 0;
                isForward = true;
                isBackward = false;
                startInfoHandler();

                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                long duration = SystemClock.elapsedRealtime() - lastClickTime;

                if (duration < threshHoldDelay) {
                    if (incrementCount >= 0 && incrementCount <= 5) {
                        fastForwardTimeIs = 10;
                    } else if (incrementCount >= 5 && incrementCount <= 10) {
                        fastForwardTimeIs = 20;
                    } else if (incrementCount >= 15 && incrementCount <= 20) {
                        fastForwardTimeIs = 30;
                    } else {
                        fastForwardTimeIs = 50;
                    }
                } else {
                    fastForwardTimeIs = 10;
                    incrementCount = 0;
                }
                Log.d(TAG, "fastForwardPlease: less then 0.5 seconds " + fastForwardTimeIs + " " + incrementCount);
                incrementCount = incrementCount + 1;
                lastClickTime = SystemClock.elapsedRealtime();

                // Later press in the same burst: the 1 second deadline is pushed back and the step
                // is added to forwardTime.
                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastSeekbarShowing = SystemClock.uptimeMillis();

                    forwardTime = forwardTime + fastForwardTimeIs;
                    long currentPosition = (long) videoView.getCurrentPosition() + (forwardTime * 1000);

                    // A preview past the end is shown as the full duration at 100%.
                    if (currentPosition <= videoView.getDuration()) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(currentPosition) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                        int progressPercentage = utils.getProgressPercentage(currentPosition, videoView.getDuration());
                        progressBar.setProgress(progressPercentage);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPosition));
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPosition));
                    } else {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(videoView.getDuration()) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                        progressBar.setProgress(100);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoView.getDuration()));
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoView.getDuration()));
                    }
                } else {
                    // First press of a burst: it arms the apply timer and shows the preview
                    // layout.
                    dismissSeekbarInfoLayout = false;
                    new Handler().postDelayed(channelSeekbarInfoTimer, 100);

                    lastSeekbarShowing = SystemClock.uptimeMillis();
                    For_Back_Layout.setVisibility(View.VISIBLE);
                    forwardTime = forwardTime + fastForwardTimeIs;
                    long currentPosition = (long) videoView.getCurrentPosition() + (forwardTime * 1000);

                    if (currentPosition <= videoView.getDuration()) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(currentPosition) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                        int progressPercentage = utils.getProgressPercentage(currentPosition, videoView.getDuration());
                        progressBar.setProgress(progressPercentage);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPosition));
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPosition));
                    } else {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(videoView.getDuration()) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                        progressBar.setProgress(100);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoView.getDuration()));
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoView.getDuration()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Renders the audio language names in the audio dialog, one TextView per row.
     */
    class MyAdapter extends ArrayAdapter<String> {

        Context myContext;
        List<String> newList;
        LayoutInflater layoutInflater;

        public MyAdapter(Context context, int textViewResourceId,
                         List<String> originalList) {
            super(context, textViewResourceId, originalList);
            myContext = context;
            newList = originalList;
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Reuses recycled rows through ViewHolder, so each row is inflated only once.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.series_episode_listitems, null);
                holder.tvSname = (TextView) convertView.findViewById(R.id.tvtext_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvSname.setText(newList.get(position).toString());

            return convertView;
        }
    }

    /**
     * Row view cache shared by all three adapters; each stores its single TextView here.
     */
    private class ViewHolder {
        TextView tvSname;
    }

    /**
     * Stops playback and reports a stop to the server whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            Log.d(TAG, "onPause: called");
            if (videoView != null) {
                videoView.stopPlayback();
            }
            new setVodLogStopTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Center is consumed on release as well, since onKeyDown already toggled playback.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d(TAG, "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Setting destroying first stops the repeating runnables from rescheduling after the view is
     * gone.
     */
    @Override
    protected void onDestroy() {
        destroying = true;

        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Toggles play and pause. Pausing shows both layouts and sets dismissChannelInfoLayout, which
     * stops channelInfoTimer from rescheduling itself.
     */
    public void playControl() {
        if (videoView.isPlaying()) {
            if (videoView != null) {
                dismissChannelInfoLayout = true;
                videoView.pause();
                playPauseIv.setImageResource(R.drawable.startplay);
                btnPause.setBackgroundResource(R.drawable.startplay);
                playerUpperLayout.setVisibility(View.VISIBLE);
                playerControlsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (videoView != null) {
                videoView.start();
                playPauseIv.setImageResource(R.drawable.pauseplay);
                btnPause.setBackgroundResource(R.drawable.pauseplay);
                // Clearing checkHandlerRunning forces startInfoHandler to start a fresh auto-hide
                // chain instead of only extending the old one.
                checkHandlerRunning = false;
                startInfoHandler();
            }
        }
    }

    /**
     * Runs on the UI thread after AsyncTuneRunnable. Any StalkerProtocol error, or a null or empty
     * URL, leaves the current playback untouched; otherwise the resume key is reset to the title.
     */
    public void asyncTune(String streamUrl) {
        if (StalkerProtocol.getLastError() != 0) {
            return;
        }
        if (streamUrl != null && !streamUrl.isEmpty()) {
            channelName = orgVodNameIs;
            playChannel(streamUrl, true);
        }
    }

    /**
     * Resolves a temporary stream URL for an episode file id on a worker thread, then hands it to
     * asyncTune on the UI thread.
     */
    class AsyncTuneRunnable implements Runnable {
        Context context;
        String episodeId;
        boolean canceled;
        String streamUrl;
        String seriesNumber;

        public AsyncTuneRunnable(Context context, String episodeId, String seriesNumber) {
            super();
            this.context = context;
            this.episodeId = episodeId;
            this.seriesNumber = seriesNumber;
        }

        /**
         * Only checked between passes of the retry loop and before posting to the UI thread; a
         * request already in flight still completes.
         */
        public void Cancel() {
            canceled = true;
        }

        /**
         * Makes at most two passes: the second happens only after a 403, with a fresh token. An
         * authentication failure breaks out early and leaves streamUrl empty.
         */
        @Override
        public void run() {
            boolean once = false;
            int tries = 0;

            streamUrl = "";
            do {
                // Re-authenticate when there is no token yet or the last request was rejected
                if (once || StalkerThread.getAuth() == null) {
                    String token;
                    int profileErr;

                    // Fetches a new token, stores it in StalkerThread, then loads the profile with
                    // it.
                    token = StalkerProtocol.getBearer
                            (StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(token);
                    profileErr = StalkerProtocol.getProfiles
                            (StalkerThread.getMac(), StalkerThread.getHost(), token, context);
                    // A LOGIN answer on a server with credentials triggers a credential login,
                    // which must succeed, followed by a profile reload that must return 0. Any
                    // other non-zero profile error ends the attempt.
                    if (profileErr == StalkerProtocol.LOGIN && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(),
                                StalkerThread.getHost(), token,
                                StalkerThread.getActiveServer().getUsername(),
                                StalkerThread.getActiveServer().getPassword()) ||
                                StalkerProtocol.getProfiles(StalkerThread.getMac(),
                                        StalkerThread.getHost(), token, context) != 0) {
                            break;
                        }
                    } else {
                        if (profileErr != 0) {
                            break;
                        }
                    }
                }
                // The file id is wrapped into the path form that createVodTmpUrl receives, for
                // example episode id 42 becomes "/media/file_42.mpg".
                String id = "/media/file_" + episodeId + ".mpg";
                String seriesNumberNow = seriesNumber;
                Log.d(TAG, "run: " + id + " " + seriesNumberNow);
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth(), id, seriesNumberNow, "");

                once = false;
                // A 403 starts one re-authenticated retry; tries reaches 2 on a second 403, so the
                // loop ends.
                if (StalkerProtocol.getLastError() == 403) {
                    tries += 1;
                    if (tries < 2) // Only do this once
                    {
                        once = true;
                    }
                }
            } while (once && !canceled);
            // A canceled runnable never touches the UI.
            if (!canceled) {
                IjkNewMoviesPlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        asyncTune(streamUrl);
                    }
                });
            }
        }
    }

    /**
     * If the controls already show with a live chain, it only pushes the 4 second deadline back.
     * Otherwise it clears the stop flag, marks the chain running, posts channelInfoTimer and makes
     * the controls visible.
     */
    public void startInfoHandler() {
        if (playerControlsLayout.getVisibility() == View.VISIBLE && checkHandlerRunning) {
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            checkHandlerRunning = true;
            new Handler().postDelayed(channelInfoTimer, 200);
            lastShowing = SystemClock.uptimeMillis();
            playerControlsLayout.setVisibility(View.VISIBLE);
        }
    }

    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(movieStreamUrl, false);
        }
    };

    /**
     * Resets the error flag and opens the URL with a fixed User-Agent and X-User-Agent header
     * pair. Playback starts in onPrepared; iss is only logged.
     */
    void playChannel(String url, boolean iss) {

        try {
            Log.d(TAG, "playChannel: " + iss);
            isErrorOccured = false;

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");

            // Created once; its show() calls hide(), so this controller never appears.
            if (mc == null) {
                mc = new MediaController(this, true) {
                    @Override
                    public void show() {
                        super.hide();
                    }
                };
                mc.hide();
            }

            videoView.setAspectRatio(0);
            videoView.setVideoURI(Uri.parse(url), headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the resolution, installs the track listener, and starts playback. If an audio switch
     * is pending, it seeks back to the saved position. On the first prepare only, it offers to
     * resume from the PlayerDB position.
     */
    @Override
    public void onPrepared(IMediaPlayer mediaPlayer) {
        hideActionBar();

        try {
            if (channelResolutionTv != null) {
                // Displayed as width, " * ", height; for example "1920 * 1080".
                videoResolutionIs = mediaPlayer.getVideoWidth() + " * " + mediaPlayer.getVideoHeight();
                channelResolutionTv.setText(videoResolutionIs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tracks are read when the first frame renders. Each rendering start rebuilds both audio
        // collections from scratch.
        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    ijkMediaPlayer = (IjkMediaPlayer) mediaPlayer;
                    IjkTrackInfo[] trackInfo = ijkMediaPlayer.getTrackInfo();
                    audioTrackArrayList.clear();
                    audiotrackMap.clear();
                    Log.d(TAG, "onInfoooo: " + trackInfo.length);
                    for (int j = 0; j < trackInfo.length; ++j) {
                        Log.d(TAG, "onInfo inside: " + trackInfo[j].getLanguage() + " " + trackInfo[j].getTrackType() + " " + trackInfo[j].getInfoInline());

                        // Only audio tracks are kept, and j is the index in the full track list,
                        // including video and subtitle tracks.
                        if (trackInfo[j].getTrackType() == IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                            audioTrackArrayList.add(trackInfo[j].getLanguage());
                            audiotrackMap.put(trackInfo[j].getLanguage(), j);
                        }
                    }

                    // The current audio track is deselected before the chosen one is selected.
                    if (changeDualAudio) {
                        Log.d(TAG, "onPrepared: on info" + selectedTrackIs + " " + ijkMediaPlayer.getSelectedTrack(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        ijkMediaPlayer.deselectTrack(ijkMediaPlayer.getSelectedTrack(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        ijkMediaPlayer.selectTrack(selectedTrackIs);
                    }
                }

                return true;
            }

        });

        Log.d(TAG, "onPrepared: " + seekTimeIs + " " + videoView.getDuration());
        // After an audio switch it seeks back if the saved position fits. For example, with a
        // saved 120,000 ms and a duration of 3,600,000 ms, it starts and then seeks to 120,000.
        if (seekTimeIs <= videoView.getDuration() && changeDualAudio) {
            videoView.start();
            videoView.seekTo(seekTimeIs);
        } else {
            videoView.start();
        }

        // The resume check runs only for the first prepare of this activity.
        if (executeOnlyOncePlease) {
            updatechannelName = channelName;
            if (playerDB.checkExist().contains(updatechannelName)) {
                // The stored value is a millisecond string written by onKeyDown.
                final int time = Integer.parseInt(playerDB.getChannelTime(updatechannelName));
                Log.d("PlayerLog", "channelTime: " + time + " " + videoView.getDuration());
                // A stored time within the duration pauses playback and asks the user. A stored
                // time past the duration leaves playback running with no prompt.
                if (time <= videoView.getDuration()) {
                    dismissChannelInfoLayout = true;
                    videoView.pause();
                    playPauseIv.setImageResource(R.drawable.startplay);

                    final Dialog playerDialogue = new Dialog(IjkNewMoviesPlayerActivity.this);
                    View view = getLayoutInflater().inflate(R.layout.app_player_dialog, null);

                    playerDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    playerDialogue.setContentView(view);
                    try {
                        playerDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Button buttonResume = (Button) view.findViewById(R.id.dialog_resume);
                    Button buttonStart = (Button) view.findViewById(R.id.dialog_start);

                    // Cancelling the dialog leaves the video paused with the record kept.
                    playerDialogue.setCancelable(true);

                    // Resume starts playback, then seeks to the stored time.
                    buttonResume.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                videoView.start();
                                playPauseIv.setImageResource(R.drawable.pauseplay);
                                startInfoHandler();
                                videoView.seekTo(time);
                                if (playerDialogue.isShowing()) {
                                    playerDialogue.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Start over deletes the record, so the prompt will not appear next time, and
                    // plays from the beginning.
                    buttonStart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                playerDB.removeChannel(updatechannelName);
                                videoView.start();
                                playPauseIv.setImageResource(R.drawable.pauseplay);

                                startInfoHandler();
                                if (playerDialogue.isShowing()) {
                                    playerDialogue.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    playerDialogue.show();
                }
            } else {
                // With no record, the icon switches to pause and the controls show briefly.
                playPauseIv.setImageResource(R.drawable.pauseplay);
                startInfoHandler();
            }

            executeOnlyOncePlease = false;
        }
    }

    /**
     * Flags the error so a following onCompletion keeps the resume record. Returning false leaves
     * the player's own error handling in place.
     */
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        Log.d(TAG, "onError: " + videoView.getCurrentPosition());
        isErrorOccured = true;

        hideActionBar();
        return false;
    }

    /**
     * A clean end of playback stops the stream and deletes the resume record, so the title is
     * considered finished.
     */
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        hideActionBar();
        try {
            if (!isErrorOccured) {
                isErrorOccured = false;
                if (videoView != null) {
                    videoView.stopPlayback();
                }
                Log.d(TAG, "onPlayerStateChanged: State end called...");

                String temp = channelName;
                if (playerDB.checkExist().contains(temp)) {
                    playerDB.removeChannel(temp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the playable file id of a series episode from category, channel, season and
     * episode, retrying once on 403 like AsyncTuneRunnable. A non-empty id starts an
     * AsyncTuneRunnable on a new thread with epNoIs.
     */
    class TVSerialDownloader extends AsyncTask<String, String, String> {
        Context context;
        String Id = "";
        String catId;
        int chId;
        String seasonId;
        String episodeId;
        String epNoIs;
        boolean canceled;

        public TVSerialDownloader(Context contextP, String catIdP, int chIdP, String seasonIdP, String episodeIdP, String epNoIsP) {
            context = contextP;
            catId = catIdP;
            chId = chIdP;
            seasonId = seasonIdP;
            episodeId = episodeIdP;
            epNoIs = epNoIsP;
        }

        //Tell the task to cancel
        public void Cancel() {
            canceled = true;
        }

        /**
         * The authentication and retry logic matches AsyncTuneRunnable.run. Canceling only takes
         * effect between passes.
         */
        @Override
        protected String doInBackground(String... args) {
            boolean once = false;
            int tries = 0;

            do {
                // Re-authenticate when there is no token yet or the last request was rejected
                if (once || StalkerThread.getAuth() == null) {
                    String token;
                    int profileErr;

                    token = StalkerProtocol.getBearer
                            (StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(token);
                    profileErr = StalkerProtocol.getProfiles
                            (StalkerThread.getMac(), StalkerThread.getHost(), token, context);
                    if (profileErr == StalkerProtocol.LOGIN && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(),
                                StalkerThread.getHost(), token,
                                StalkerThread.getActiveServer().getUsername(),
                                StalkerThread.getActiveServer().getPassword()) ||
                                StalkerProtocol.getProfiles(StalkerThread.getMac(),
                                        StalkerThread.getHost(), token, context) != 0) {
                            break;
                        }
                    } else {
                        if (profileErr != 0) {
                            break;
                        }
                    }
                }
                Log.d(TAG, "doInBackground: " + catId + " " + chId + " " + seasonId + " " + episodeId);
                // Id is cleared before each request so a failed second pass does not reuse the
                // first pass's value.
                Id = "";
                Id = StalkerProtocol.getPlayerVodFiles(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth(), catId, chId, 1, seasonId, episodeId);
                once = false;
                if (StalkerProtocol.getLastError() == 403) {
                    tries += 1;
                    if (tries < 2) // Only do this once
                    {
                        once = true;
                    }
                }
            } while (once && !canceled);
            // A canceled task never starts tuning.
            if (canceled) {
                return null;
            }
            // A null or empty id means no file was found, and nothing is played.
            if (Id != null && !Id.isEmpty()) {
                Log.d(TAG, "doInBackground: " + Id + " " + epNoIs);
                new Thread(new AsyncTuneRunnable(IjkNewMoviesPlayerActivity.this, Id, epNoIs)).start();
            }
            return null;

        }
    }

    /**
     * Shows the episode number of each EpisodeChannels entry, using the series_player_listitems1
     * row layout.
     */
    class MyM3uAdapter extends ArrayAdapter<EpisodeChannels> {

        Context myContext;
        Vector<EpisodeChannels> newList;
        LayoutInflater layoutInflater;

        public MyM3uAdapter(Context context, int textViewResourceId,
                            Vector<EpisodeChannels> originalList) {
            super(context, textViewResourceId, originalList);
            myContext = context;
            newList = originalList;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.series_player_listitems1, null);
                holder.tvSname = (TextView) convertView.findViewById(R.id.episode_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvSname.setText("" + newList.get(position).getEpisodeNum());
            return convertView;
        }
    }

    /**
     * Shows plain strings in the same episode row layout as MyM3uAdapter.
     */
    class MyStalkerAdapter extends ArrayAdapter<String> {

        Context myContext;
        List<String> newList;
        LayoutInflater layoutInflater;

        public MyStalkerAdapter(Context context, int textViewResourceId,
                                List<String> originalList) {
            super(context, textViewResourceId, originalList);
            myContext = context;
            newList = originalList;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.series_player_listitems1, null);
                holder.tvSname = (TextView) convertView.findViewById(R.id.episode_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvSname.setText("" + newList.get(position).toString());
            return convertView;
        }
    }

    /**
     * Takes a View, which matches the android:onClick handler signature; it toggles playback like
     * the center key.
     */
    public void playPause(View view) {
        try {
            playControl();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click entry point for the audio language dialog; exceptions are logged and swallowed.
     */
    public void languageOptions(View view) {
        try {
            showAudioDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second click entry point for toggling playback; like playPause it swallows exceptions.
     */
    public void bigPlayButton(View view) {
        try {
            playControl();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String videoResolutionIs;

    /**
     * Receives an id in strings[0] and an episode number in strings[1]. It resolves a temporary
     * series URL into movieStreamUrl in the background and plays it on the UI thread.
     */
    public class getTvSeriesTempLinkTask extends AsyncTask<String, String, String> {
        String seriesEpNo = "";

        @Override
        protected String doInBackground(String... strings) {
            seriesEpNo = "";
            try {
                movieStreamUrl = StalkerProtocol.createSeriesTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), strings[0], strings[1], "");
                seriesEpNo = strings[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // The resume key joins title, season text and episode number with no separator;
                // for example "Show", "S1" and "3" give "ShowS13".
                channelName = orgVodNameIs + seasonNameNumberIs + seriesEpNo;
                playChannel(movieStreamUrl, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects strings[0] as the video id and strings[1] as the stream URL, as onCreate passes
     * them; failures are only logged.
     */
    public class setVodLogPlayTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                StalkerProtocol.setVodPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), strings[0], strings[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Takes no parameters; it sends the stop log for the current session with the stored token.
     */
    public class setVodLogStopTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.setTvStopLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }
}
