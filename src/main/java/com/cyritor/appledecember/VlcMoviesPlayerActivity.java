/*
 * Plays a film or series episode stream through LibVLC on a full-screen SurfaceView, with a seek
 * bar, D-pad seeking, resume prompts and audio and subtitle menus. onCreate reads the intent and
 * fills an episode grid from either a list of episode strings or an M3U season, then starts
 * playback. For string episodes, each click fetches a link through getTvSeriesTempLinkTask.
 * playStream releases the old player and builds a new one. playerInterface turns VLC's fractional
 * position into milliseconds for the seek bar, timers and key handlers. MyPlayerListener restores
 * or offers a saved position on Playing and moves to the next episode on EndReached. The Handler
 * loops refresh the labels until destroying is set.
 */
package com.cyritor.appledecember;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyritor.appledecember.Adapters.AudioTrackAdapter;
import com.cyritor.appledecember.Adapters.SubtitleAdapter;
import com.cyritor.appledecember.Config.Constants;
import com.cyritor.appledecember.Database.PlayerDB;
import com.cyritor.appledecember.Models.AudioTrack;
import com.cyritor.appledecember.Models.EpisodeChannels;
import com.cyritor.appledecember.Models.SeasonChannels;
import com.cyritor.appledecember.Models.Subtitle;
import com.cyritor.appledecember.Utils.Utilities;
import com.squareup.picasso.Picasso;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Registered as the VLC video-output callback in playStream and removed again in releasePlayer.
 * Its two surface callbacks below only log or do nothing, so layout comes from mWidth and mHeight,
 * not from these events.
 */
public class VlcMoviesPlayerActivity extends AppCompatActivity implements IVLCVout.Callback {
    public static String VIDEO_HLS = "hlsvideo";
    public static String VIDEO_DASH = "dashvideo";
    public static String VIDEO_MPEG = "mpegvideo";
    public static String VIDEO_EXTRACTOR = "videoextractor";
    private static final String TAG = "VlcMoviesPlayerActivity";
    /**
     * Null only until the first playStream. Most controls test it before acting through
     * playerInterface, and every playStream replaces it with a new instance.
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * Created with the activity on the main thread and shared by mUpdateTimeTask and
     * mHideControls. Because of this, stopHandler can remove just the hide task without touching
     * the progress loop.
     */
    private Handler mHandler = new Handler();

    private ImageView btnPause;
    /**
     * Its range is 0 to 100, set in onCreate. Every value written to it is a percentage of the
     * duration from utils.getProgressPercentage, or the fixed ends 0 and 100.
     */
    private IndicatorSeekBar progressBar;
    private TextView songTitleLabel;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;

    String channelName;
    private MediaController controller;
    private Utilities utils;
    private LibVLC libvlc;
    private SurfaceView mSurface;
    private SurfaceHolder holder;
    ImageView playPauseIv;
    RelativeLayout playerUpperLayout;
    private LinearLayout playerControlsLayout;
    String movieStreamUrl;
    boolean paused;
    LinearLayout For_Back_Layout;
    /**
     * These hold the pending D-pad seek in seconds. They move in steps of 10 (backwardTime goes
     * negative) while the seek overlay is shown. channelInfoTimer multiplies them by 1000 when it
     * seeks and then resets both to 0.
     */
    int forwardTime, backwardTime;
    /**
     * These tell channelInfoTimer which offset to apply. Each D-pad handler sets one true and the
     * other false.
     */
    boolean isForward, isBackward;
    TextView forwardTimeTV;
    /**
     * Uptime in ms of the latest left or right press. channelInfoTimer commits the seek once more
     * than 1000 ms have passed since this value with no new press.
     */
    long lastShowing;
    TextView epgProgramResolution, channelResolutionTv;
    String videoResolutionIs;
    int selectedTrackIs;
    ArrayList<String> audioTrackArrayList = new ArrayList<>();
    HashMap<String, Integer> audiotrackMap = new HashMap<>();
    boolean changeDualAudio;
    private int retryCount = 0;
    private boolean checkChannelPlays = false;
    private boolean isFrameError = false;
    /**
     * The last non-zero position in ms recorded by mUpdateTimeTask. onRestart copies it into
     * recordedSeekTime so the rebuilt player can go back there.
     */
    private long currentSeekTime = 0;
    private int recordedSeekTime = 0;
    /**
     * Set by onRestart. The next Playing event seeks to recordedSeekTime once and clears this
     * flag, so later pauses and resumes do not jump back.
     */
    private boolean checkIfStart = false;
    /**
     * Set by saveMovieLastTime and onDestroy. Once it is true, setDateTime and mUpdateTimeTask
     * stop posting themselves again.
     */
    boolean destroying;
    MediaController mc;
    /**
     * Index of the current episode in seriesEpGridView. It comes from the 'epPos' extra and
     * changes on grid clicks, on previous/next and when an episode ends.
     */
    int episodePos;
    /**
     * The first argument of getTvSeriesTempLinkTask. A string-list episode click only fetches a
     * link when this is non-empty.
     */
    String cmd = "";
    /**
     * Episode strings from the 'series' extra. Each is shown as is by MyStalkerAdapter and sent as
     * the second task argument when clicked.
     */
    List<String> series = new ArrayList<>();
    int vId = 0;
    /**
     * Set to 'vod' unless the intent gives 'vodOrSeries'. Only the value 'series' enables the
     * episode-advance paths and lets grid focus take left and right away from seeking.
     */
    String vodOrTvSeries;
    /**
     * The numeric season, used in the M3U resume key. seasonNameNumberIs plays the same part in
     * the key built by getTvSeriesTempLinkTask.
     */
    int seasonNumberIs;
    String seasonNameNumberIs;
    /**
     * A private copy of the M3U season's episodes. Grid positions index straight into it, both for
     * building URLs and for the end-of-list checks.
     */
    Vector<EpisodeChannels> episodeChannelsList = new Vector<>();
    /**
     * Read from the R.bool.isTablet resource. hideActionBar only acts when it is true.
     */
    boolean tabletSize;
    LinearLayout liveLaytout, vodLaytout;
    ImageView livePoster, vodPoster;
    TextView vodNameTv;
    /**
     * The display title from 'orgName', or empty. It starts every resume key built for episodes,
     * and asyncTune uses it alone as channelName.
     */
    String orgVodNameIs;
    int seekTimeIs;
    AlertDialog downDialog;
    TextView vodDateTv;
    /**
     * The window size handed to VLC in playStream, taken from the display size after the rounding
     * in onCreate.
     */
    public int mWidth, mHeight;
    /**
     * Writes 'HH:mm | weekday, day. month year' into vodDateTv. While destroying is false it posts
     * itself again after 20 s, so the clock stays within that interval of the real time. Any
     * exception is only logged.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {

                Calendar cal = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (vodDateTv != null) {
                    vodDateTv.setText(timeFormat.format(cal.getTime()) + " | " + dateFormat.format(cal.getTime()));
                }
                if (!destroying) {
                    new Handler().postDelayed(setDateTime, 20000);
                }

            } catch (Exception exception) {
                Log.d("Pavo", "Exception in setTime");
            }
        }
    };

    /**
     * True while the episode grid holds focus. In series mode the D-pad left/right handlers then
     * do nothing, so the keys move through the grid instead of seeking.
     */
    boolean gridFocusOrNot;
    GridView seriesEpGridView;
    Dialog dialogIntro;
    /**
     * Static, so one instance is shared by every activity instance and created only once. Keys are
     * channelName values and values are resume positions in ms, stored as strings.
     */
    static PlayerDB playerDB;
    static String PLAYER_PREF_KEY = "playerinfois";
    static String PLAYER_PREF_NAME = "playerintro";

    /**
     * Static display size after the rounding in onCreate. It is copied into mWidth and mHeight.
     */
    static int displayWidth, displayHeight;

    /**
     * The formatted position and length from the last mUpdateTimeTask run. The seek bar bubble is
     * built from currentDurationTime.
     */
    String currentDurationTime = "";
    String totalDurationTime = "";

    /**
     * Set true before the first programmatic grid click, so that onCreate skips playing the intent
     * 'url' and the episode click supplies the stream instead.
     */
    boolean isTvSeries = false;

    /**
     * The order of steps matters here. Views are bound and extras read, then any episode grid is
     * built and its first click issued. Only after that is the intent url played, so isTvSeries
     * can suppress the direct playStream. The progress loop and the auto-hide timer start only
     * after playback has begun.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlc_movies_player);
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        HomeActivity.hideActionBar(VlcMoviesPlayerActivity.this);

        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);

        // After 1 s the seek bar is stretched to the full width. The cast needs its parent to be a
        // LinearLayout. The cast runs inside the posted runnable, so a failure would surface then,
        // not here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                progressBar.setLayoutParams(params);
            }
        }, 1000);

        playPauseIv = (ImageView) findViewById(R.id.play_pause_img);
        playPauseIv.setImageResource(R.drawable.pauseplay);

        playerUpperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        playerControlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        btnPause = (ImageView) findViewById(R.id.btnply);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        For_Back_Layout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        For_Back_Layout.setVisibility(View.GONE);
        forwardTimeTV = (TextView) findViewById(R.id.sec_forward);
        channelResolutionTv = (TextView) findViewById(R.id.channel_resolution);
        epgProgramResolution = (TextView) findViewById(R.id.channel_tv_resolution);
        livePoster = (ImageView) findViewById(R.id.live_poster);
        liveLaytout = (LinearLayout) findViewById(R.id.tv_layout);
        vodLaytout = (LinearLayout) findViewById(R.id.vod_layout);
        forwardTime = 0;
        backwardTime = 0;
        isForward = false;
        isBackward = false;
        retryCount = 0;
        isFrameError = false;
        checkChannelPlays = false;
        // Arms the one-time resume check in checkEitherMovieAlreadyPlayed for the first Playing
        // event of this activity.
        executeOnlyOncePlease = true;
        orgVodNameIs = "";
        gridFocusOrNot = false;
        isTvSeries = false;
        // The shared track selections in Constants are reset so that each playback starts with
        // index 0 for both.
        Constants.selectedSubtitleTrackIs = 0;
        Constants.selectedAudioTrackIs = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        Log.d(TAG, "metrics density: " + density);

        WindowManager wind = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Raw pixel sizes are snapped to common video sizes. Heights from 1001 to 1399 become
        // 1080, and heights from 651 to 799 become 720. For example, a reported 1053 becomes 1080.
        // Heights outside both ranges pass through unchanged.
        displayHeight = wind.getDefaultDisplay().getHeight();

        Log.d(TAG, "Height: " + displayHeight);
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }
        displayWidth = wind.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        // Widths from 1851 to 1999 become 1920, and widths from 1201 to 1349 become 1280. For
        // example, a 1872 x 1053 window ends up as 1920 x 1080 for VLC, while a 2560-wide display
        // is kept as is.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }
        mWidth = displayWidth;
        mHeight = displayHeight;

        mSurface = (SurfaceView) findViewById(R.id.surface);
        holder = mSurface.getHolder();
        Log.d(TAG, "onCreate: " + mWidth + " " + mHeight);
        // The clock is written once at once, then setDateTime takes over every 20 s. A layout
        // without vod_date_time makes the first setText throw, which is caught here.
        try {
            vodDateTv = (TextView) findViewById(R.id.vod_date_time);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            vodDateTv.setText(timeFormat.format(cal.getTime()) + " | " + dateFormat.format(cal.getTime()));
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Created only on the first activity instance in the process, then reused through the
        // static field.
        if (playerDB == null) {
            playerDB = new PlayerDB(this);
        }

        seriesEpGridView = (GridView) findViewById(R.id.series_episodes_gridview);

        try {
            // All the series extras are read inside one try. If the extras bundle or the season
            // lookup is missing, grid setup is skipped and the intent url plays instead, because
            // isTvSeries stays false.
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

            // In string-list series mode, each grid cell is one episode string. Its link is only
            // fetched from the server when the cell is clicked.
            if (getIntent().getExtras().containsKey("series")) {
                series = getIntent().getExtras().getStringArrayList("series");

                int seriesSize = series.size();
                MyStalkerAdapter adapter = new MyStalkerAdapter(VlcMoviesPlayerActivity.this, R.layout.series_player_listitems1, series);

                seriesEpGridView.setAdapter(adapter);
                seriesEpGridView.setSelection(episodePos);
                // A click records the position and starts getTvSeriesTempLinkTask with cmd and
                // that episode string. Playback starts later, in the task's onPostExecute on the
                // UI thread. With a null or empty cmd the click only logs.
                seriesEpGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            Log.d(TAG, "onItemClick: " + series.get(position));
                            if (cmd != null && !cmd.isEmpty()) {
                                episodePos = position;

                                new getTvSeriesTempLinkTask().execute(cmd, series.get(position));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Records grid focus so the D-pad handlers leave left and right to the grid. The
                // seek bar thumb is hidden while the grid is focused and shown again when focus
                // leaves.
                seriesEpGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            gridFocusOrNot = true;
                            progressBar.hideThumb(true);
                        } else {
                            gridFocusOrNot = false;
                            progressBar.hideThumb(false);

                        }
                    }
                });

                // Series mode is marked first, then the start episode is clicked programmatically
                // so that playback runs through the listener above. The listener reads only the
                // position. So the view argument does not matter to it, even though getChildAt
                // counts only laid-out children and is likely null this early.
                try {
                    isTvSeries = true;
                    seriesEpGridView.performItemClick(
                            seriesEpGridView.getChildAt(episodePos),
                            episodePos,
                            episodePos
                    );
                } catch (Exception exception) {
                }

            }
            // In M3U series mode, the season is looked up by 'seasonNo' and its episodes are
            // copied into episodeChannelsList. A season missing from the map throws here, and the
            // outer catch then skips the grid.
            if (getIntent().getExtras().containsKey("isM3uSeries")) {
                if (getIntent().getExtras().getBoolean("isM3uSeries")) {
                    episodeChannelsList.clear();
                    SeasonChannels seasonChannels = ChannelManager1.seasonChannelsHashMap.get(getIntent().getExtras().getInt("seasonNo"));
                    for (int i = 0; i < seasonChannels.getEpisodes().size(); i++) {
                        episodeChannelsList.add(seasonChannels.getEpisodes().get(i));
                    }
                    int seriesSize = episodeChannelsList.size();
                    MyM3uAdapter adapter = new MyM3uAdapter(VlcMoviesPlayerActivity.this, R.layout.series_player_listitems1, episodeChannelsList);

                    seriesEpGridView.setAdapter(adapter);
                    seriesEpGridView.setSelection(episodePos);
                    // Builds the URL as server/series/user/password/episodeId.ext from Constants
                    // and plays it straight away. channelName joins the title, season number and
                    // episode number into the resume key. For example, title 'X', season 2 and
                    // episode 5 give 'X25'.
                    seriesEpGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                movieStreamUrl = Constants.ServerName + "/series/" + Constants.ServerUserName + "/" + Constants.ServerPassword + "/" + episodeChannelsList.get(position).getEpisodeId() + "." + episodeChannelsList.get(position).getEpisodeExt();
                                episodePos = position;
                                channelName = orgVodNameIs + seasonNumberIs + episodeChannelsList.get(position).getEpisodeNum();
                                playStream(movieStreamUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    seriesEpGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                gridFocusOrNot = true;
                                progressBar.hideThumb(true);
                            } else {
                                gridFocusOrNot = false;
                                progressBar.hideThumb(false);
                            }
                        }
                    });

                    // As in the string-list branch, isTvSeries is set before the click, so
                    // onCreate does not also play the intent url.
                    try {
                        isTvSeries = true;
                        seriesEpGridView.performItemClick(
                                seriesEpGridView.getChildAt(episodePos),
                                episodePos,
                                episodePos
                        );
                    } catch (Exception exception) {
                    }

                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        vodPoster = (ImageView) findViewById(R.id.player_vod_logo);
        vodNameTv = (TextView) findViewById(R.id.player_vod_name);
        // The intent url. It is played directly below only when no episode click has taken over,
        // and it is also what the play log task reports.
        movieStreamUrl = getIntent().getStringExtra("url");
        vId = getIntent().getIntExtra("vId", 0);
        String description = getIntent().getStringExtra("description");
        // channelName is the playerDB key for this title's resume position. Without a 'name' extra
        // it is empty.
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
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrTvSeries = getIntent().getStringExtra("vodOrSeries");
        } else {
            vodOrTvSeries = "vod";
        }

        Log.d(TAG, "onCreate: " + episodePos);
        try {
            // With 'isTv', the live layout shows the 'logo' poster. Otherwise the VOD layout shows
            // the logo resized to 150x200, or the placeholder alone when no logo is given.
            if (getIntent().getExtras().containsKey("isTv")) {
                liveLaytout.setVisibility(View.VISIBLE);
                vodLaytout.setVisibility(View.GONE);
                String poster = getIntent().getExtras().getString("logo");
                Picasso.with(VlcMoviesPlayerActivity.this)
                        .load(poster)
                        .placeholder(R.drawable.placefinal)
                        .into(livePoster);
            } else {
                liveLaytout.setVisibility(View.GONE);
                vodLaytout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    String vodPosterIs = getIntent().getExtras().getString("logo");
                    Picasso.with(VlcMoviesPlayerActivity.this)
                            .load(vodPosterIs)
                            .resize(150,200)
                            .placeholder(R.drawable.placeholderblue1)
                            .into(vodPoster);

                } else {
                    Picasso.with(VlcMoviesPlayerActivity.this)
                            .load(R.drawable.placeholderblue1)
                            .fit()
                            .into(vodPoster);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // checkPlease first runs after 100 ms, then every 50 ms while its counter is below 5, so
        // it runs six times in all. This keeps the seek bar's indicator bubble hidden once the
        // view has settled.
        execute5Times = 0;
        new Handler().postDelayed(checkPlease, 100);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
            }
        }, 1000);

        utils = new Utilities();

        // In series mode the grid click above already chose the stream, so the intent url is not
        // played as well.
        if (!isTvSeries) {
            playStream(movieStreamUrl);
        }

        // The bar starts at 0 of 100. updateProgressBar starts the 500 ms refresh loop, and
        // startHandler arms the 5 s auto-hide.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        // Updating progress bar
        updateProgressBar();

        startHandler();

        // Only user drags seek. The progress percent is converted to ms against the current length
        // by utils.progressToTimer. The labels are then redrawn from what the player reports, so a
        // position past the end shows the total instead.
        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (!seekParams.fromUser) {
                    return;
                }

                long totalDuration = playerInterface.getDuration();
                Log.d(TAG, "onProgressChanged: " + seekParams.progress);
                int currentPosition = utils.progressToTimer(seekParams.progress, totalDuration);

                // forward or backward to certain seconds
                playerInterface.seekTo(currentPosition);

                totalDuration = playerInterface.getDuration();
                currentPosition = playerInterface.getCurrentPosition();

                // Displaying Total Duration time
                songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
                // Displaying time completed playing

                if (currentPosition > totalDuration) {
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
                } else {
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPosition));
                }


            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        // Whenever the navigation or fullscreen flag comes back cleared, hideActionBar runs again.
        // That call only has an effect on tablets.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            hideActionBar();
                        }
                    }
                });

        // Reports the start of play for vId and the intent url on a background thread. Any failure
        // is only logged.
        try {
            new setVodLogPlayTask().execute(String.valueOf(vId), movieStreamUrl);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Counts the runs of checkPlease. onCreate resets it to 0 before the first post.
     */
    int execute5Times = 0;
    /**
     * Hides the seek bar's indicator content view. It reposts itself while the counter is below 5,
     * and the counter rises on each run, so the loop ends by itself.
     */
    Runnable checkPlease = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (execute5Times < 5) {
                new Handler().postDelayed(checkPlease, 50);
            }
            execute5Times++;
        }
    };

    /**
     * Schedules the first run of mUpdateTimeTask after 500 ms, and that task then reposts itself.
     * Call this once, because every call adds another loop on mHandler.
     */
    public void updateProgressBar() {
        Log.d(TAG, "updateProgressBar: called...");
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }

    /**
     * Delegates to HomeActivity only when tabletSize is true. On other devices the visibility
     * listener therefore has no effect.
     */
    void hideActionBar() {
        if (tabletSize) {
            HomeActivity.hideActionBar(this);
        }
    }

    /**
     * Set once channelInfoTimer commits a seek, which stops its 100 ms polling. Each new seek
     * overlay resets it to false.
     */
    boolean dismissChannelInfoLayout = false;
    /**
     * Polls every 100 ms from the first left or right press. Once 1000 ms have passed since
     * lastShowing, it seeks once, using the pending seconds times 1000 from the current position.
     * It then clears the offsets, hides the overlay and makes the grid focusable again. For
     * example, three right presses give forwardTime 30 and a seek to current + 30000 ms.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastShowing > 1000) {
                    dismissChannelInfoLayout = true;
                    if (forwardTimeTV != null) {
                        if (isForward) {
                            if (mMediaPlayer != null) {
                                int currentPosition = playerInterface.getCurrentPosition();
                                if (currentPosition + forwardTime <= playerInterface.getDuration()) {
                                    // Seconds become ms only here, just before the seek. The D-pad
                                    // handlers keep the pending value in seconds.
                                    forwardTime = forwardTime * 1000;
                                    playerInterface.seekTo(currentPosition + forwardTime);
                                } else {
                                    // forward to end position
                                    playerInterface.seekTo(playerInterface.getDuration());
                                }
                            }
                        }
                        if (isBackward) {
                            if (mMediaPlayer != null) {
                                int currentPosition = playerInterface.getCurrentPosition();
                                if (currentPosition + backwardTime <= playerInterface.getDuration()) {
                                    backwardTime = backwardTime * 1000;
                                    // backwardTime is negative, so this moves back. The result is
                                    // clamped at 0, so rewinding past the start lands on 0. For
                                    // example, at 15 s, two left presses give -20 and a seek to 0.
                                    playerInterface.seekTo(Math.max(0, currentPosition + backwardTime));
                                } else {
                                    // forward to end position
                                    playerInterface.seekTo(playerInterface.getDuration());
                                }
                            }
                        }

                        // The D-pad seek handlers made the grid unfocusable so left and right
                        // would not move it. Focus is restored here once the seek is done.
                        seriesEpGridView.setFocusable(true);

                        forwardTime = 0;
                        backwardTime = 0;
                        isForward = false;
                        isBackward = false;
                        For_Back_Layout.setVisibility(View.GONE);
                        if (progressBar != null) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        // Controls are shown again and a new 5 s hide is queued, so the result of
                        // the seek stays visible briefly.
                        showControls();
                        startHandler();
                    }
                } else {
                    //if not 1 second yet we execute again this runnable
                    if (!dismissChannelInfoLayout) {
                        // Not yet 1 s since the last press, and not dismissed: poll again in 100
                        // ms.
                        new Handler().postDelayed(channelInfoTimer, 100);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    };

    /**
     * Periodically refreshes the time labels and the progress bar.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                // Skipped while the seek overlay is shown, so the preview values written by the
                // D-pad handlers are not overwritten before channelInfoTimer seeks.
                if (For_Back_Layout.getVisibility() != View.VISIBLE) {

                    if (mMediaPlayer != null) {
                        long totalDuration = playerInterface.getDuration();
                        long currentDuration = playerInterface.getCurrentPosition();

                        // Displaying Total Duration time
                        if (playerInterface.getDuration() < 0) {
                            // A negative length is shown as 0 and used as 0 for the percentage
                            // below.
                            totalDuration = 0;
                        }
                        currentDurationTime = utils.milliSecondsToTimer(currentDuration);
                        totalDurationTime = utils.milliSecondsToTimer(totalDuration);

                        songTotalDurationLabel.setText("" + totalDurationTime);
                        // Displaying time completed playing
                        if (currentDuration > totalDuration) {
                            songCurrentDurationLabel.setText("" + totalDurationTime);
                        } else {
                            songCurrentDurationLabel.setText("" + currentDurationTime);
                        }
                        try {
                            // Only non-zero readings are kept. A player that reports 0 while
                            // starting or after release therefore leaves the earlier position for
                            // onRestart.
                            if (playerInterface.getCurrentPosition() != 0) {
                                currentSeekTime = playerInterface.getCurrentPosition();
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }


                        // Updating progress bar

                        int progress = utils.getProgressPercentage(currentDuration,
                                totalDuration);
                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + currentDurationTime);
                    }

                }
                if (!destroying) {
                    // Reposts every 500 ms on mHandler until destroying is set. An exception in
                    // one run is logged and skips the repost for that run.
                    mHandler.postDelayed(this, 500);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    };

    /**
     * Any touch-down shows the controls and queues the 5 s hide. The event still goes on to the
     * default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                showControls();
                startHandler();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Saves or clears the resume point for channelName, then finishes the activity. It sets
     * destroying first, so the timer loops stop. Within the last minute (position at or after
     * duration - 60000) the entry is removed, so the title starts over. Otherwise the position is
     * updated or added, but only past the first minute. For example, 30 min into a 100 min film
     * stores 1800000, and 99.5 min in drops the entry. A negative duration skips all storage.
     */
    private void saveMovieLastTime() {
        try {
            destroying = true;
            String saveChannelName = channelName;
            long currentPosition = playerInterface.getCurrentPosition();
            Log.d(TAG, "back: " + saveChannelName + " " + currentPosition + " " + playerInterface.getDuration());
            if (playerInterface.getDuration() >= 0) {
                if (currentPosition >= playerInterface.getDuration() - 60000 && playerInterface.getDuration() != -1) {
                    if (playerDB.checkExist().contains(saveChannelName)) {
                        playerDB.removeChannel(saveChannelName);
                    }
                    Log.d(TAG, "onKeyDown: last minute...");

                } else if (playerDB.checkExist().contains(saveChannelName)) {
                    Log.d(TAG, "onKeyDown: update timing " + currentPosition);
                    if (currentPosition > 60000) {
                        playerDB.updateChannel(saveChannelName, String.valueOf(currentPosition));
                    }
                } else {
                    Log.d(TAG, "onKeyDown: add timing " + currentPosition);
                    if (currentPosition > 60000) {
                        playerDB.addChannel(saveChannelName, String.valueOf(currentPosition));
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        finish();
    }

    /**
     * Shows an exit confirmation. OK dismisses it and runs saveMovieLastTime, which stores the
     * position and finishes. Cancel only dismisses and leaves playback as it was.
     */
    private void showPlayerExitDialogPlease() {

        try {
            final Dialog seriesEpDialog = new Dialog(VlcMoviesPlayerActivity.this);
            View dialogView = getLayoutInflater().inflate(R.layout.exit_player_dialog, null);

            Button exitOkBtn = dialogView.findViewById(R.id.exit_ok_button);
            Button exitCancelBtn = dialogView.findViewById(R.id.exit_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            seriesEpDialog.setContentView(dialogView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            exitOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();
                        }
                        saveMovieLastTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            exitCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seriesEpDialog.isShowing()) {
                        seriesEpDialog.dismiss();
                    }
                }
            });

            seriesEpDialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Back first hides visible controls, and only when they are already hidden does it ask to
     * exit. Menu opens the track menu. Up and down show the controls, center toggles play, and
     * left and right queue a seek. These last keys still fall through to super, so focus
     * navigation also runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (playerControlsLayout.getVisibility() == View.VISIBLE) {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
                return true;
            }

            showPlayerExitDialogPlease();
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {

                playerMenuDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }


            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d(TAG, "up/down button is pressed");
            showControls();
            startHandler();

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            playControl();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            fastBackwardPlease();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            fastForwardPlease();

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps episodePos back by one and clicks that grid item in whichever series mode the extras
     * name. The click then plays it through the grid listener. When the new index is below 0,
     * nothing is clicked.
     */
    private void playPreviousProgramPlease() {
        try {
            if (vodOrTvSeries.equalsIgnoreCase("series")) {
                if (getIntent().getExtras().containsKey("isM3uSeries")) {
                    if (getIntent().getExtras().getBoolean("isM3uSeries") && episodeChannelsList != null && !episodeChannelsList.isEmpty()) {

                        Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                        episodePos = episodePos - 1;
                        Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                        if (episodePos >= 0) {
                            try {
                                if (seriesEpGridView != null) {
                                    isTvSeries = true;
                                    seriesEpGridView.performItemClick(
                                            seriesEpGridView.getChildAt(episodePos),
                                            episodePos,
                                            episodePos
                                    );
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }

                        }

                    }
                }
                if (getIntent().getExtras().containsKey("series")) {
                    if ((!cmd.isEmpty() && cmd != null) || !series.isEmpty()) {
                        if (cmd != null && !cmd.isEmpty() && series != null && !series.isEmpty()) {
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                            episodePos = episodePos - 1;
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                            if (episodePos >= 0) {
                                try {
                                    if (seriesEpGridView != null) {
                                        isTvSeries = true;
                                        seriesEpGridView.performItemClick(
                                                seriesEpGridView.getChildAt(episodePos),
                                                episodePos,
                                                episodePos
                                        );
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Steps episodePos forward by one and clicks that grid item. The upper bound is the size of
     * the list for the active mode, episodeChannelsList or series. Past the last episode nothing
     * plays.
     */
    private void playNextProgramPlease() {
        try {
            if (vodOrTvSeries.equalsIgnoreCase("series")) {
                if (getIntent().getExtras().containsKey("isM3uSeries")) {
                    if (getIntent().getExtras().getBoolean("isM3uSeries") && episodeChannelsList != null && !episodeChannelsList.isEmpty()) {

                        Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                        episodePos = episodePos + 1;
                        Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                        if (episodePos < episodeChannelsList.size()) {

                            try {
                                if (seriesEpGridView != null) {
                                    isTvSeries = true;
                                    seriesEpGridView.performItemClick(
                                            seriesEpGridView.getChildAt(episodePos),
                                            episodePos,
                                            episodePos
                                    );
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }


                        }

                    }
                }

                if (getIntent().getExtras().containsKey("series")) {
                    if ((!cmd.isEmpty() && cmd != null) || !series.isEmpty()) {
                        if (cmd != null && !cmd.isEmpty() && series != null && !series.isEmpty()) {
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                            episodePos = episodePos + 1;
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                            if (episodePos < series.size()) {

                                try {
                                    if (seriesEpGridView != null) {
                                        isTvSeries = true;
                                        seriesEpGridView.performItemClick(
                                                seriesEpGridView.getChildAt(episodePos),
                                                episodePos,
                                                episodePos
                                        );
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }


                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Starts playback only when the player is not already playing. It then shows the pause icon
     * and hides both overlays, so a second call does nothing.
     */
    private void playThePlayerPlease() {
        try {
            if (!playerInterface.isPlaying()) {
                if (mMediaPlayer != null) {
                    playerInterface.start();
                    playPauseIv.setImageResource(R.drawable.pauseplay);
                    playerUpperLayout.setVisibility(View.GONE);
                    playerControlsLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Pauses only when playing, then shows the play icon and both overlays, so the player stays
     * reachable while paused.
     */
    private void pauseThePlayerPlease() {
        try {
            if (playerInterface.isPlaying()) {
                if (mMediaPlayer != null) {
                    playerInterface.pause();
                    playPauseIv.setImageResource(R.drawable.startplay);
                    btnPause.setBackgroundResource(R.drawable.pauseplay);
                    playerUpperLayout.setVisibility(View.VISIBLE);
                    playerControlsLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Releases libvlc and the player, then closes the activity. Both steps are skipped before any
     * player exists.
     */
    private void stopThePlayerPlease() {
        try {
            if (mMediaPlayer != null) {
                releasePlayer();
                finish();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Each left press subtracts 10 from backwardTime. It previews the target (current +
     * backwardTime * 1000 ms) in the overlay, the seek bar and the label without seeking;
     * channelInfoTimer does the seek. For example, two presses at 5:00 preview 4:40. The first
     * press also starts channelInfoTimer, and later presses only refresh lastShowing, which
     * extends the 1 s wait.
     */
    private void fastBackwardPlease() {
        try {
            if (mMediaPlayer != null) {
                // In series mode, while the episode grid has focus, left and right navigate the
                // grid and no seek is queued.
                if (!gridFocusOrNot || !vodOrTvSeries.equals("series")) {
                    // Taken out of focus so the following presses reach this handler and not the
                    // grid. channelInfoTimer restores it.
                    seriesEpGridView.setFocusable(false);
                    // Switching direction drops any pending forward offset, so only the latest
                    // direction counts.
                    forwardTime = 0;
                    isForward = false;
                    isBackward = true;
                    showControls();
                    if (progressBar != null) {
                        progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                    }
                    if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                        ///already timer is running
                        //so we just update here
                        lastShowing = SystemClock.uptimeMillis();
                        backwardTime = backwardTime - 10;
                        long currentPosition = playerInterface.getCurrentPosition() + backwardTime * 1000;
                        // A target at or below 0 is shown as 0:00 with an empty bar, which matches
                        // the clamp to 0 in channelInfoTimer.
                        if (currentPosition > 0) {
                            forwardTimeTV.setText(utils.milliSecondsToTimer(currentPosition) + " / " + utils.milliSecondsToTimer(playerInterface.getDuration()));
                            // Updating progress bar

                            int progress = utils.getProgressPercentage(currentPosition,
                                    playerInterface.getDuration());
                            progressBar.setProgress(progress);
                            progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPosition));
                            songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPosition));
                        } else {
                            //move to start please
                            forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(playerInterface.getDuration()));
                            progressBar.setProgress(0);
                            progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                            songCurrentDurationLabel.setText("0:00");
                        }

                    } else {
                        // First press: polling is armed before the overlay is shown. The overlay's
                        // visibility is what tells the next press to take the branch above.
                        dismissChannelInfoLayout = false;
                        new Handler().postDelayed(channelInfoTimer, 100);
                        lastShowing = SystemClock.uptimeMillis();
                        For_Back_Layout.setVisibility(View.VISIBLE);
                        backwardTime = backwardTime - 10;
                        long currentPosition = playerInterface.getCurrentPosition() + backwardTime * 1000;
                        if (currentPosition > 0) {
                            forwardTimeTV.setText(utils.milliSecondsToTimer(currentPosition) + " / " + utils.milliSecondsToTimer(playerInterface.getDuration()));
                            // Updating progress bar

                            int progress = utils.getProgressPercentage(currentPosition,
                                    playerInterface.getDuration());
                            progressBar.setProgress(progress);
                            progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPosition));
                            songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPosition));
                        } else {
                            //move to start please
                            forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(playerInterface.getDuration()));
                            progressBar.setProgress(0);
                            progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                            songCurrentDurationLabel.setText("0:00");
                        }
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Mirror of fastBackwardPlease: each right press adds 10 to forwardTime and previews current +
     * forwardTime * 1000 ms. For example, three presses at 10:00 preview 10:30. A target beyond
     * the length is shown as the end with a full bar, and the seek is still left to
     * channelInfoTimer.
     */
    private void fastForwardPlease() {
        try {
            if (mMediaPlayer != null) {
                if (!gridFocusOrNot || !vodOrTvSeries.equals("series")) {
                    seriesEpGridView.setFocusable(false);
                    // Switching direction drops any pending backward offset.
                    backwardTime = 0;
                    isForward = true;
                    isBackward = false;
                    showControls();
                    if (progressBar != null) {
                        progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                    }
                    if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                        //already timer is running
                        //so we just update here
                        lastShowing = SystemClock.uptimeMillis();
                        forwardTime = forwardTime + 10;
                        long currentPosition = playerInterface.getCurrentPosition() + forwardTime * 1000;
                        if (currentPosition <= playerInterface.getDuration()) {
                            forwardTimeTV.setText(utils.milliSecondsToTimer(currentPosition) + " / " + utils.milliSecondsToTimer(playerInterface.getDuration()));
                            // Updating progress bar

                            int progress = utils.getProgressPercentage(currentPosition,
                                    playerInterface.getDuration());
                            progressBar.setProgress(progress);
                            progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPosition));
                            songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPosition));
                        } else {
                            //move to end please
                            forwardTimeTV.setText(utils.milliSecondsToTimer(playerInterface.getDuration()) + " / " + utils.milliSecondsToTimer(playerInterface.getDuration()));
                            progressBar.setProgress(100);
                            progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(playerInterface.getDuration()));
                            songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(playerInterface.getDuration()));
                        }

                    } else {

                        // First press: channelInfoTimer polling is armed, then the overlay is
                        // shown so that later presses only extend the wait.
                        dismissChannelInfoLayout = false;
                        new Handler().postDelayed(channelInfoTimer, 100);

                        lastShowing = SystemClock.uptimeMillis();
                        For_Back_Layout.setVisibility(View.VISIBLE);
                        forwardTime = forwardTime + 10;
                        long currentPosition = playerInterface.getCurrentPosition() + forwardTime * 1000;
                        if (currentPosition <= playerInterface.getDuration()) {
                            forwardTimeTV.setText(utils.milliSecondsToTimer(currentPosition) + " / " + utils.milliSecondsToTimer(playerInterface.getDuration()));
                            // Updating progress bar

                            int progress = utils.getProgressPercentage(currentPosition,
                                    playerInterface.getDuration());
                            progressBar.setProgress(progress);
                            progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPosition));
                            songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPosition));
                        } else {
                            //move to end please
                            forwardTimeTV.setText(utils.milliSecondsToTimer(playerInterface.getDuration()) + " / " + utils.milliSecondsToTimer(playerInterface.getDuration()));
                            progressBar.setProgress(100);
                            progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(playerInterface.getDuration()));
                            songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(playerInterface.getDuration()));
                        }
                    }

                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            Log.d(TAG, "onRestart: called");
            playerUpperLayout.setVisibility(View.GONE);
            playerControlsLayout.setVisibility(View.GONE);
            playPauseIv.setImageResource(R.drawable.pauseplay);
            // movieStreamUrl holds the last URL set by the intent, an M3U episode click or
            // getTvSeriesTempLinkTask. The new player goes on from currentSeekTime, the last
            // position seen, once it plays.
            recordedSeekTime = (int) currentSeekTime;
            checkIfStart = true;
            playStream(movieStreamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Releases libvlc and the player on every pause and logs a stop on a background thread.
     * onResume does not rebuild the player; onRestart does.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            Log.d(TAG, "onPause: called");
            releasePlayer();
            new setVodLogStopTask().execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes the center key's up event, so only onKeyDown's playControl acts on the center key.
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
     * Toggles playback. Pausing shows the play icon and both overlays, and starting hides them
     * again. Both branches do nothing before any player exists.
     */
    public void playControl() {
        if (playerInterface.isPlaying()) {
            if (mMediaPlayer != null) {
                playerInterface.pause();
                playPauseIv.setImageResource(R.drawable.startplay);
                btnPause.setBackgroundResource(R.drawable.startplay);
                playerUpperLayout.setVisibility(View.VISIBLE);
                playerControlsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mMediaPlayer != null) {
                playerInterface.start();
                playPauseIv.setImageResource(R.drawable.pauseplay);
                playerUpperLayout.setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Acts only when the controls are hidden. Repeated calls therefore do not pull focus back to
     * the seek bar while the user moves through visible controls.
     */
    public void showControls(){
        if (playerControlsLayout.getVisibility()==View.GONE) {
            playerControlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }
    }


    /**
     * Hides the player controls after five seconds.
     */
    public void startHandler() {

        mHandler.postDelayed(mHideControls, 5000);

    }

    /**
     * Removes every pending mHideControls post from mHandler. The progress loop on the same
     * handler keeps running.
     */
    public void stopHandler() {
        mHandler.removeCallbacks(mHideControls);
    }

    /**
     * Runs before each key or touch is dispatched. Any input therefore cancels the pending hide
     * and starts a fresh 5 s countdown.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        stopHandler();
        startHandler();
    }

    /**
     * Hides only the controls row. The upper layout and the seek overlay keep their own
     * visibility.
     */
    private Runnable mHideControls = new Runnable() {
        @Override
        public void run() {
            playerControlsLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Builds an episode link through StalkerProtocol and hands it to asyncTune on the UI thread
     * through runOnUiThread. If Cancel was called, the link is not delivered.
     */
    class AsyncTuneRunnable implements Runnable {
        Context context;
        boolean canceled;
        String streamUrl;
        String episodeId;
        String seriesNumber;

        public AsyncTuneRunnable(Context context, String episodeId, String seriesNumber) {
            this.context = context;
            this.episodeId = episodeId;
            this.seriesNumber = seriesNumber;
        }


        /**
         * The flag is read as the loop condition and after the loop. It stops further retries and
         * suppresses delivery, but a request already in progress still completes.
         */
        public void Cancel() {
            canceled = true;
        }

        public void run() {
            streamUrl = "";
            int count = 0;
            boolean retry = false;
            do {
                // A new token is fetched when none is stored, or on a retry. If getProfiles
                // reports LOGIN and credentials are set, doAuth runs and getProfiles is checked
                // again. Any non-zero final code breaks out with streamUrl still empty, and
                // asyncTune then plays nothing.
                if (retry == true || StalkerThread.getAuth() == null) {
                    String token = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(token);
                    int code = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, context);
                    if (code == StalkerProtocol.LOGIN && StalkerThread.getActiveServer().isCredetialUsed()) {
                        boolean didAuth = StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), token, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword());
                        if (didAuth) {
                            code = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, context);
                            if (code != 0) {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else if (code != 0) {
                        break;
                    }
                }
                // The command path is built from the episode id, for example id 42 gives
                // '/media/file_42.mpg'. seriesNumber goes along as a separate argument.
                String episodeCmd = "/media/file_" + episodeId + ".mpg";
                Log.d(TAG, "run: " + episodeCmd + " " + seriesNumber);
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), episodeCmd, seriesNumber, "");
                // a forbidden answer is retried once with a fresh token
                if (StalkerProtocol.getLastError() == 403 && ++count < 2) {
                    retry = true;
                } else {
                    retry = false;
                }
            } while (retry == true && canceled == false);
            // After a cancel the result is dropped, and the UI thread never sees it.
            if (canceled == true) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTune(streamUrl);
                }
            });

        }
    }

    /**
     * Plays only when the last protocol call reported no error and the path is non-empty.
     * channelName becomes the bare title, so the resume key for this stream is orgVodNameIs.
     */
    public void asyncTune(String path) {
        int lastError = StalkerProtocol.getLastError();
        if (lastError != 0) {
            return;
        }
        if (path != null && !path.isEmpty()) {
            channelName = orgVodNameIs;
            playStream(path);
        }

    }

    /**
     * Tears down any previous player first, then builds a new LibVLC with OpenSL ES audio output,
     * audio time stretching and verbose logging. The MediaPlayer is fixed at 16:9 and drawn on
     * mSurface at mWidth x mHeight. The local Media is released right after setMedia, since the
     * player keeps its own reference. Any failure, including a null URL in Uri.parse, is logged
     * and shown as a toast.
     */
    void playStream(String streamUrl) {
        try {
            Log.d("Pavo", "inside play channel ");
            releasePlayer();
            final ArrayList<String> args = new ArrayList<>();
            args.add("--aout=opensles");
            args.add("--audio-time-stretch");// time stretching
            args.add("-vvv");// verbosity

            libvlc = new LibVLC(this, args);
            holder.setKeepScreenOn(true);
            libvlc.setUserAgent("User-Agent","Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            libvlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");

            // Create media player
            mMediaPlayer = new MediaPlayer(libvlc);
            // Events go to MyPlayerListener, which handles the resume seek, the resume prompt and
            // advancing to the next episode.
            mMediaPlayer.setEventListener(mPlayerListener);
            mMediaPlayer.setAspectRatio("16:9");
            // Set up video output
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(mSurface);

            vout.setWindowSize(mWidth, mHeight);
            vout.addCallback(this);
            // Views are attached before play is called, so the first frames have a surface to draw
            // on.
            vout.attachViews();

            Media m = new Media(libvlc, Uri.parse(streamUrl));
            mMediaPlayer.setMedia(m);
            m.release();
            mMediaPlayer.play();
            Log.d(TAG, "Vlc Actually Starts " + mWidth + " " + mHeight);
            // A MediaController is wired to playerInterface and anchored to the surface. It reads
            // and seeks through the same millisecond adapter as the other controls.
            controller = new MediaController(this);
            controller.setMediaPlayer(playerInterface);
            controller.setAnchorView(mSurface);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Streamxxxx error...", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * One listener is made with the activity and reused for every player that playStream builds.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(VlcMoviesPlayerActivity.this);
    /**
     * Both lists are cleared and refilled from the live player each time their dialog opens, so
     * they describe the current media.
     */
    Vector<Subtitle> subTitleTrackArrayList = new Vector<>();
    Vector<AudioTrack> audioTrackList = new Vector<>();

    /**
     * Adapts the VLC player to MediaController's millisecond interface. VLC reports position as a
     * fraction from 0 to 1. getCurrentPosition multiplies it by the length and seekTo divides by
     * it. For example, with a 7200000 ms film, 0.25 reads as 1800000, and seekTo(3600000) sets
     * 0.5. Player calls are wrapped in try/catch. Before any player exists or on an error, reads
     * return 0 or false.
     */
    private MediaController.MediaPlayerControl playerInterface = new MediaController.MediaPlayerControl() {
        @Override
        public void start() {
            try {
                if (mMediaPlayer != null) {
                    mMediaPlayer.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void pause() {
            try {
                if (mMediaPlayer != null) {
                    mMediaPlayer.pause();
                }
            } catch (Exception exception) {
            }
        }

        @Override
        public int getDuration() {
            try {
                if (mMediaPlayer != null) {
                    // The length in ms is narrowed to int. The callers treat a negative result as
                    // an unknown length.
                    return (int) mMediaPlayer.getLength();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            try {
                if (mMediaPlayer != null) {
                    // The fraction times the length, truncated to whole ms, so it reads 0 while
                    // the length is still 0.
                    return (int) (mMediaPlayer.getPosition() * getDuration());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public void seekTo(int pos) {
            try {
                if (mMediaPlayer != null) {
                    // Converts ms back to the 0..1 fraction that VLC seeks by, using the length
                    // read at call time.
                    mMediaPlayer.setPosition((float) pos / (float) getDuration());
                }
            } catch (Exception exception) {
            }

        }

        @Override
        public boolean isPlaying() {
            try {
                if (mMediaPlayer != null) {
                    return mMediaPlayer.isPlaying();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public int getBufferPercentage() {
            // Constant answers: no buffer figure or audio session is reported, and pause and both
            // seek directions are always offered.
            return 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    };

    /**
     * Fits the video into the window while keeping its aspect ratio. The decor size is swapped if
     * it disagrees with the orientation, then the side that overflows is shrunk. For example, a
     * 1920x800 video (2.4) on a 1920x1080 screen (1.78) gets height 1920 / 2.4 = 800. The size is
     * stored first, and a width times height of 1 or less returns early, meaning no usable size
     * yet.
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (mVideoWidth * mVideoHeight <= 1) {
            return;
        }

        if (holder == null || mSurface == null) {
            return;
        }

        // get screen size
        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();

        // getWindow().getDecorView() doesn't always take orientation into
        // account, we have to correct the values
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The width and height are swapped when a wide reading comes with portrait orientation, or
        // a tall one with landscape, so w is always the horizontal side.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;

        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // force surface buffer size
        holder.setFixedSize(mVideoWidth, mVideoHeight);

        // set display size
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }

    private int mVideoHeight;
    private int mVideoWidth;


    @Override
    public void onSurfacesCreated(IVLCVout vout) {
        Log.d(TAG, "onSurfacesCreated: " + mSurface.getWidth());
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

    /**
     * True from onCreate until the first resume check finishes. Later episodes in the same
     * activity therefore get no resume prompt.
     */
    boolean executeOnlyOncePlease;

    /**
     * Holds the activity through a WeakReference and reacts to VLC events. That reference is read
     * only for the error toast's context.
     */
    private class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<VlcMoviesPlayerActivity> mOwner;

        public MyPlayerListener(VlcMoviesPlayerActivity owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            VlcMoviesPlayerActivity player = mOwner.get();

            switch (event.type) {
                case MediaPlayer.Event.Buffering:
                    Log.d(TAG, "onEvent: Bufferig");
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Log.d(TAG, "onEvent: error");
                    Toast.makeText(player, "Streamxxxx error...", Toast.LENGTH_LONG).show();
                    break;
                case MediaPlayer.Event.Opening:
                    Log.d(TAG, "onEvent: Opening ");
                    break;
                case MediaPlayer.Event.Paused:
                    Log.d(TAG, "onEvent: pause");
                    break;
                // At the end of media the player is released, the finished title's resume entry is
                // cleared and the next episode is clicked if there is one.
                case MediaPlayer.Event.EndReached:
                    Log.d(TAG, "MediaPlayerEndReached");
                    releasePlayer();
                    checkIfNextEpisodeAvailableToPlay();
                    break;

                // Playing fires on each start and resume, so both steps are guarded. checkIfStart
                // seeks once after onRestart, and the resume prompt runs only on the first Playing
                // event of the activity.
                case MediaPlayer.Event.Playing:
                    if (checkIfStart) {
                        checkIfStart = false;
                        playerInterface.seekTo(recordedSeekTime);
                    }
                    try {
                        checkEitherMovieAlreadyPlayed();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    Log.d(TAG, "onEvent: playing");
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.d(TAG, "onEvent: stopped.");
                    break;

                default:
                    break;
            }


        }
    }


    /**
     * On the first Playing event only, this looks up channelName in playerDB. If a saved time
     * exists and does not exceed the length, it pauses and offers two choices. Resume plays and
     * seeks to the saved ms. Start deletes the entry and plays from 0.
     */
    private void checkEitherMovieAlreadyPlayed() {
        try {
            if (executeOnlyOncePlease) {
                // The key is captured here, so Start removes the entry for the title that raised
                // the prompt even if channelName changes before the click.
                updatechannelName = channelName;
                if (playerDB.checkExist().contains(updatechannelName)) {
                    String checkTime = playerDB.getChannelTime(updatechannelName);
                    // A stored value that is not an int throws to the outer catch before the flag
                    // is cleared, so the check runs again on the next Playing event.
                    final int channelTime = Integer.parseInt(checkTime);
                    Log.d("Pavo", "channelTime: " + channelTime + " " + playerInterface.getDuration());
                    // While the length is still unknown (0 or less), any saved time of a minute or
                    // more exceeds it, so no prompt appears and the flag is still cleared.
                    if (channelTime <= playerInterface.getDuration()) {

                        showControls();
                        if (mMediaPlayer != null && playerInterface != null) {
                            playerInterface.pause();
                        }
                        playPauseIv.setImageResource(R.drawable.startplay);
                        final Dialog playerDialogue = new Dialog(VlcMoviesPlayerActivity.this);
                        View dialogView = getLayoutInflater().inflate(R.layout.app_player_dialog, null);

                        playerDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        playerDialogue.setContentView(dialogView);
                        try {
                            playerDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Button resumeBtn = dialogView.findViewById(R.id.dialog_resume);
                        final Button startBtn = dialogView.findViewById(R.id.dialog_start);
                        // Cancelling with back only closes the dialog, and the player stays paused
                        // with the play icon shown.
                        playerDialogue.setCancelable(true);

                        resumeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (mMediaPlayer != null && playerInterface != null) {
                                        // Playback is started first and the seek made afterwards,
                                        // so the position is set on a player that is already
                                        // running.
                                        playerInterface.start();
                                    }
                                    playerUpperLayout.setVisibility(View.GONE);
                                    playerControlsLayout.setVisibility(View.GONE);
                                    playPauseIv.setImageResource(R.drawable.pauseplay);
                                    showControls();
                                    startHandler();
                                    if (mMediaPlayer != null && playerInterface != null) {
                                        playerInterface.seekTo(channelTime);
                                    }

                                    if (playerDialogue.isShowing()) {
                                        playerDialogue.dismiss();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        startBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    playerDB.removeChannel(updatechannelName);

                                    if (mMediaPlayer != null && playerInterface != null) {
                                        playerInterface.start();
                                    }
                                    playerUpperLayout.setVisibility(View.GONE);
                                    playerControlsLayout.setVisibility(View.GONE);
                                    playPauseIv.setImageResource(R.drawable.pauseplay);
                                    showControls();
                                    startHandler();


                                    if (playerDialogue.isShowing()) {
                                        playerDialogue.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        try {
                            playerDialogue.show();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                    }
                }
                // Cleared whether or not a dialog was shown, so the check cannot run twice for
                // this activity.
                executeOnlyOncePlease = false;
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Drops the finished title's resume entry. In series mode it then advances episodePos and
     * clicks the next item, in the M3U list or in the episode strings. Past the last episode
     * nothing plays and the screen stays on the released player.
     */
    private void checkIfNextEpisodeAvailableToPlay() {
        try {
            Log.d(TAG, "checkIfNextEpisodeAvailableToPlay: called...");
            String saveChannelName = channelName;
            if (playerDB.checkExist().contains(saveChannelName)) {
                playerDB.removeChannel(saveChannelName);
            }
            try {
                if (vodOrTvSeries.equalsIgnoreCase("series")) {
                    if (getIntent().getExtras().containsKey("isM3uSeries")) {
                        if (getIntent().getExtras().getBoolean("isM3uSeries") && episodeChannelsList != null && !episodeChannelsList.isEmpty()) {

                            Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                            episodePos = episodePos + 1;
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                            if (episodePos < episodeChannelsList.size()) {

                                try {
                                    if (seriesEpGridView != null) {
                                        isTvSeries = true;
                                        seriesEpGridView.performItemClick(
                                                seriesEpGridView.getChildAt(episodePos),
                                                episodePos,
                                                episodePos
                                        );
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }

                            }

                        }
                    }

                    if (getIntent().getExtras().containsKey("series")) {
                        if ((!cmd.isEmpty() && cmd != null) || !series.isEmpty()) {
                            if (cmd != null && !cmd.isEmpty() && series != null && !series.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                                episodePos = episodePos + 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                                if (episodePos < series.size()) {
                                    try {
                                        if (seriesEpGridView != null) {
                                            isTvSeries = true;
                                            seriesEpGridView.performItemClick(
                                                    seriesEpGridView.getChildAt(episodePos),
                                                    episodePos,
                                                    episodePos
                                            );
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }

                                }
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The resume key captured when the prompt opened. The Start button deletes this entry.
     */
    String updatechannelName;

    /**
     * holder is cleared and destroying set before release, so the repeating tasks stop posting and
     * no later code uses the surface holder.
     */
    @Override
    public void onDestroy() {
        holder = null;
        destroying = true;
        releasePlayer();
        super.onDestroy();
    }

    private void initExoPlayer() {
    }

    /**
     * libvlc, not mMediaPlayer, marks whether a player is live. A second call returns at once, and
     * mMediaPlayer keeps its reference after release. Order: stop, detach the surface, release
     * the player, then libvlc.
     */
    private void releasePlayer() {
        if (libvlc == null)
            return;

        mMediaPlayer.stop();

        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mMediaPlayer.release();
        libvlc.release();
        libvlc = null;

        mVideoWidth = 0;
        mVideoHeight = 0;


    }

    /**
     * A menu with three buttons. Audio and subtitle each open their picker on top of this menu,
     * which stays open. Exit only closes the menu itself.
     */
    public void playerMenuDialog() {

        try {
            final Dialog seriesEpDialog = new Dialog(VlcMoviesPlayerActivity.this);
            View dialogView = getLayoutInflater().inflate(R.layout.player_menu, null);

            Button audioTrackBtn = dialogView.findViewById(R.id.audio_track_bt);
            Button subtitleBtn = dialogView.findViewById(R.id.subtitle_track_bt);
            Button exiteBtn = dialogView.findViewById(R.id.exit_bt);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            seriesEpDialog.setContentView(dialogView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            audioTrackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });

            subtitleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showSubtitleDialog();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });

            exiteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (seriesEpDialog != null && seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                }
            });
            seriesEpDialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * The list is rebuilt from the player's subtitle tracks each time. A click sets the chosen
     * track by its VLC id, not by its position in the list, and then closes the dialog. With no
     * player the list is not refreshed and still shows its previous contents.
     */
    public void showSubtitleDialog() {
        try {


            if (mMediaPlayer != null) {
                subTitleTrackArrayList.clear();
                MediaPlayer.TrackDescription tracks[] = mMediaPlayer.getSpuTracks();
                if (tracks != null) {
                    for (int i = 0; i < tracks.length; i++) {
                        MediaPlayer.TrackDescription track = tracks[i];
                        Log.d(TAG, "playChannel: " + track.id + " " + track.name);
                        subTitleTrackArrayList.add(new Subtitle(track.id, track.name));
                    }
                    Log.d(TAG, "showSubtitleDialog: " + mMediaPlayer.getSpuTracksCount());
                    Log.d(TAG, "showSubtitleDialog: " + mMediaPlayer.getSpuTrack());
                }

            }

            final Dialog seriesEpDialog = new Dialog(VlcMoviesPlayerActivity.this);
            View dialogView = getLayoutInflater().inflate(R.layout.subtitle_listview, null);
            ListView seriesEpListView = (ListView) dialogView.findViewById(R.id.series_ep_listview);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            seriesEpDialog.setContentView(dialogView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            SubtitleAdapter seriesEpListItemAdapter = new SubtitleAdapter(subTitleTrackArrayList, VlcMoviesPlayerActivity.this);
            seriesEpListView.setAdapter(seriesEpListItemAdapter);
            seriesEpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (!subTitleTrackArrayList.isEmpty() && mMediaPlayer!=null) {
                            int selectedTrk = subTitleTrackArrayList.get(position).getSubId();
                            mMediaPlayer.setSpuTrack(selectedTrk);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    seriesEpDialog.cancel();

                }
            });

            seriesEpDialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Same pattern for audio. The tracks are re-read from the player, and a click applies the VLC
     * id of the picked entry with setAudioTrack and closes the dialog.
     */
    public void showAudioTrackDialog() {
        try {
            if (mMediaPlayer != null) {
                audioTrackList.clear();
                MediaPlayer.TrackDescription tracks[] = mMediaPlayer.getAudioTracks();
                if (tracks != null) {
                    for (int i = 0; i < tracks.length; i++) {
                        MediaPlayer.TrackDescription track = tracks[i];
                        audioTrackList.add(new AudioTrack(track.id, track.name));
                    }
                    Log.d(TAG, "showAudioTrackDialog: " + mMediaPlayer.getAudioTracksCount());
                    Log.d(TAG, "showAudioTrackDialog: " + mMediaPlayer.getAudioTrack());
                }
            }

            final Dialog seriesEpDialog = new Dialog(VlcMoviesPlayerActivity.this);
            View dialogView = getLayoutInflater().inflate(R.layout.audio_track_listview, null);
            ListView seriesEpListView = (ListView) dialogView.findViewById(R.id.series_ep_listview);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            seriesEpDialog.setContentView(dialogView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            AudioTrackAdapter seriesEpListItemAdapter = new AudioTrackAdapter(audioTrackList, VlcMoviesPlayerActivity.this);
            seriesEpListView.setAdapter(seriesEpListItemAdapter);
            seriesEpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (!audioTrackList.isEmpty() && mMediaPlayer!=null) {
                            int selectedTrk = audioTrackList.get(position).getAudioId();
                            mMediaPlayer.setAudioTrack(selectedTrk);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    seriesEpDialog.cancel();

                }
            });

            seriesEpDialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Grid adapter for M3U episodes. Each cell shows the episode number, and rows are reused
     * through ViewHolder.
     */
    class MyM3uAdapter extends ArrayAdapter<EpisodeChannels> {
        Context myContext;
        Vector<EpisodeChannels> newList;
        LayoutInflater inflater;

        public MyM3uAdapter(Context context, int resource, Vector<EpisodeChannels> objects) {
            super(context, resource, objects);
            myContext = context;
            newList = objects;
            inflater = LayoutInflater.from(myContext);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final VlcMoviesPlayerActivity.ViewHolder viewHolder;
            View rowView;
            if (convertView == null) {
                viewHolder = new VlcMoviesPlayerActivity.ViewHolder();
                rowView = inflater.inflate(R.layout.series_player_listitems1, null);


                viewHolder.tvSname = (TextView) rowView.findViewById(R.id.episode_tv);

                rowView.setTag(viewHolder);

            } else {
                viewHolder = (VlcMoviesPlayerActivity.ViewHolder) convertView.getTag();
                rowView = convertView;
            }

            viewHolder.tvSname.setText("" + newList.get(position).getEpisodeNum());

            return rowView;
        }
    }

    /**
     * Grid adapter for the episode strings. Each cell shows its string unchanged, and rows are
     * reused through ViewHolder.
     */
    class MyStalkerAdapter extends ArrayAdapter<String> {
        Context myContext;
        List<String> newList;
        LayoutInflater inflater;

        public MyStalkerAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            myContext = context;
            newList = objects;
            inflater = LayoutInflater.from(myContext);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            View rowView;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                rowView = inflater.inflate(R.layout.series_player_listitems1, null);

                viewHolder.tvSname = (TextView) rowView.findViewById(R.id.episode_tv);

                rowView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                rowView = convertView;
            }

            viewHolder.tvSname.setText("" + newList.get(position).toString());

            return rowView;
        }
    }

    /**
     * Caches the cell's TextView in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView tvSname;

    }


    /**
     * Takes cmd and the episode string. doInBackground keeps the link in the task on the worker
     * thread, and onPostExecute makes it movieStreamUrl on the UI thread.
     */
    public class getTvSeriesTempLinkTask extends AsyncTask<String, String, String> {
        String seriesEpNo = "", seriesUrl;

        @Override
        protected String doInBackground(String... stringObjects) {
            // Reset first, so a failed request leaves an empty episode number. seriesUrl then
            // stays null, and playStream fails after releasing the current player, which shows its
            // error toast.
            seriesEpNo = "";
            try {

                seriesUrl = StalkerProtocol.createSeriesTmpUrl(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth(), stringObjects[0], stringObjects[1], "");

                seriesEpNo = stringObjects[1];

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The return value is unused. The link and episode number reach onPostExecute through
            // the fields.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // The resume key is the title, the season name and the episode string, joined with
                // no separator.
                channelName = orgVodNameIs + seasonNameNumberIs + seriesEpNo;
                movieStreamUrl = seriesUrl;

                Log.d(TAG, "onPostExecute: " + channelName);
                Log.d(TAG, "onPostExecute: " + movieStreamUrl);
                playStream(movieStreamUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * params[0] is the vId as a string and params[1] the stream URL. Each is passed on with the
     * stored session values, and any failure is only logged.
     */
    public class setVodLogPlayTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {


            try {
                StalkerProtocol.setVodPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return "";
        }
    }

    /**
     * Takes no parameters and reports a stop with the stored session values. onPause starts it
     * each time the activity pauses.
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
