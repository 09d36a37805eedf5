package com.cyritor.appledecember;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.cyritor.appledecember.Config.Constants;
import com.cyritor.appledecember.Database.PlayerCatDatabase;
import com.cyritor.appledecember.Database.ServerDatabase;
import com.cyritor.appledecember.Database.ServerPlayerDatabase;
import com.cyritor.appledecember.Models.Channel;
import com.cyritor.appledecember.Models.LiveCategory;
import com.cyritor.appledecember.Models.LiveChannels;
import com.cyritor.appledecember.Models.MovieCategory;
import com.cyritor.appledecember.Models.MovieChannels;
import com.cyritor.appledecember.Models.TvSeriesCategory;
import com.cyritor.appledecember.Models.TvSeriesChannels;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing the three listener interfaces lets StalkerClient, which is built with this
 * activity, report login progress through onConnecting and setConnecting, and lets WeatherTask
 * report back through onPostExecuteConcluded; every tile and the speed test layout share the
 * single onClick below.
 */
public class HomeActivity extends Activity implements StalkerThreadListener, ServerConnectListener,WeatherTask.WeatherTaskListener ,View.OnClickListener{
    static final String TAG = "HomeActivity";
    /**
     * Each runtime permission request carries its own code, so that onRequestPermissionsResult can
     * tell which APK to download once write access is granted; the values only need to be distinct
     * from one another and from the activity request codes 0, 79 and 9808 used in this class.
     */
    private static final int APPS_REQUEST_CODE = 1122;
    private static final int UPDATE_REQUEST_CODE = 4123;
    private static final int VODSTU_REQUEST_CODE = 4328;
    private static final int SUPPORT_REQUEST_CODE = 4598;
    private static final int FAST_REQUEST_CODE = 4212;
    private static final int IND_MAC_FORCE_UPDATE = 9113;
    /**
     * Names of preference files; the M3U file maps a server name to its expiry text, which
     * checkOrgLoginVolley writes after a successful login.
     */
    public static final String Server_Player_Pref = "ServerPreferences";
    public static final String M3U_Server_Player_Pref = "M3UPreferences";

    /**
     * Key in the "Preferences" file that marks the first-run player defaults as written; onCreate
     * writes the defaults only while it does not read "good".
     */
    public static final String BOOT_PREF_IS = "bootPref";

    /**
     * Read from the isTablet resource; it picks the layout, decides whether the clock, weather and
     * network icon stay visible, and decides whether system bars are hidden again after the user
     * reveals them.
     */
    boolean tabletSize;


    /**
     * Filled by the Firebase listener from the "domain" child and polled by fireBaseTask; onCreate
     * resets it to "" so a new screen waits for a fresh snapshot instead of reusing a stale one.
     */
    String fireBaseDomainIs;
    FirebaseDatabase database;
    DatabaseReference databaseReference;

    ImageView connectionIcon;
    LinearLayout appsLayout;
    LinearLayout settingsLayout;
    LinearLayout tvLayout;
    LinearLayout vodLayout;
    LinearLayout tvSeriesLayout;
    LinearLayout youtubeLayout;
    LinearLayout speedTestLayout;
    RelativeLayout mainBack;

    Button watchDogBt;
    LinearLayout watchDogLay;
    TextView watchDogMsg;

    /**
     * The first address returned by NetworkUtility; it is the login identity passed to Server, the
     * key of the per-device update URL, the "macid" form field and the text shown on screen; it
     * stays "" if the lookup throws.
     */
    String macId = "";
    String serialNumber = "";
    /**
     * Captured once in onCreate with a 24-hour pattern and sent as the "time" and "date" form
     * fields of the user-info POST; for example, half past nine in the evening becomes "21 : 30".
     */
    String marketTime = "";
    String marketDate = "";
    /**
     * Built in onCreate as version, SDK level, the marker "ultra" and the device model joined by
     * underscores; version "1.0" on SDK 28 with model "BOX" gives "1.0_28_ultra_BOX".
     */
    String deviceInfo = "";
    JSONParser jParser = new JSONParser();

    /**
     * Holds the most recently started download; the Cancel button of the progress dialog cancels
     * whatever task this field holds, so every download path assigns it right before execute.
     */
    private frontInstallApplication frontinstall = null;


    /**
     * Host of the server most recently passed to onConnecting; the timer copies it into
     * Constants.connectedServerName after each login result.
     */
    String connectedServerIs = "";
    String phoneInfo = "";


    int playingChannelIndex = -1;
    TextView weatherCityTV, weatherMaxTempTV, weatherMinTempTV, showDate, showTime, macIdTv, showDateDay;
    ImageView weathericonIV;
    /**
     * Static so that other screens can read the size through getScreenWidth and getScreenHeight;
     * both stay 0 until the first onCreate measures the default display.
     */
    static int displayHeight;
    static int displayWidth;

    /**
     * Set at the start of onCreate, so getInstance returns the most recently created home screen,
     * or null before the first one exists.
     */
    static HomeActivity currentInstance = null;
    AppLocationService appLocationService;
    /**
     * True from onConnecting until setConnecting(false) arrives; the timer reacts to a login
     * result only while this is false.
     */
    boolean isConnecting;
    int count;
    /**
     * retryCount counts automatic login retries; once it reaches 3, retryAgain turns true and the
     * next failure shows the Error dialog instead of retrying silently.
     */
    boolean retryAgain = false;
    int retryCount = 0;
    private List<ResolveInfo> allApps;
    private List<ResolveInfo> homeApps = new LinkedList<>();
    /**
     * Shared by the Firebase listener, fetchUpdateInfo and the UPDATE_REQUEST_CODE permission
     * callback; the callback downloads whichever URL was stored last, so a later update response
     * replaces the earlier target.
     */
    String updateApkUrl = "";
    String externalIpUrl1, externalIpUrl2;
    /**
     * Holds the thread that runs CountDownRunner after coordinates arrive; each coordinates
     * response replaces it with a new thread.
     */
    Thread myThread;
    Server newServerIs;
    /**
     * Written by getPortalActualURL on whichever thread calls it; it holds the scheme, host and
     * port of the last redirect seen, or "".
     */
    String portalHost;

    /**
     * Registered by registerWifiReceiver for Wi-Fi and connectivity broadcasts; it maps
     * NetworkUtil's status string to an icon: "wifi" and "eth" (ignoring case) get their own
     * icons, and any other value shows the no-network icon.
     */
    BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: called...");
            try {
                if (connectionIcon != null) {
                    String connMessage = NetworkUtil.getConnectivityStatusString(HomeActivity.this);
                    if (connMessage.equalsIgnoreCase("wifi")) {
                        connectionIcon.setImageResource(R.drawable.wifi_net);
                    } else if (connMessage.equalsIgnoreCase("eth")) {
                        connectionIcon.setImageResource(R.drawable.ethernet_net);
                    } else {
                        connectionIcon.setImageResource(R.drawable.nonetwork);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isConnectingToInternet(HomeActivity.this);
        }
    };

    AlertDialog alertDialog;
    AlertDialog dialog;

    /**
     * Posted once from addAppsAndAdds; unlike the version-based check, it asks the update endpoint
     * keyed by this device's MAC, and any non-empty reply goes through the same update dialog in
     * fetchUpdateInfo.
     */
    Runnable forceUpdateHandler = new Runnable() {
        @Override
        public void run() {
            try {
                if (isConnectingToInternet(getApplication())) {
                    fetchUpdateInfo(Constants.baseUrl + Constants.singleUpdateUrl + macId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // One handler for the watchdog polls, so a new login and onDestroy can take the pending one off.
    Handler watchDogHandler = new Handler();
    /**
     * Each run starts one getWatchDogInfoTask and schedules itself on watchDogHandler 60 seconds
     * later; after a login succeeds at time t, polls happen at t+2 s, t+62 s, t+122 s and so on,
     * until removeCallbacks in the timer or in onDestroy.
     */
    Runnable getWatchDog = new Runnable() {
        @Override
        public void run() {
            try {
                new getWatchDogInfoTask().execute();
                watchDogHandler.postDelayed(getWatchDog, 60000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * On ACTION_SCREEN_ON this restarts HomeActivity as a new task with CLEAR_TASK, so whatever
     * screen was on top is dropped and a fresh home screen runs onCreate again, which resets the
     * login state and begins the connect sequence anew.
     */
    private BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d(TAG, "onReceive: screen off ho gai...");
                try {
                    Intent i = new Intent(HomeActivity.this, HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Returns the instance stored by onCreate; callers must allow for null before any home screen
     * has been created.
     */
    static public HomeActivity getInstance() {
        return HomeActivity.currentInstance;
    }

    public static void changeNetworkImage(String msg) {
    }


    /**
     * Attached to the "Data" node in onCreate; Firebase delivers the current value once on attach
     * and again after every change, so an update flag set remotely reaches running devices without
     * a restart.
     */
    ValueEventListener valueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            try {
                // The update branch runs only when both "isupdate" and "url" are present; a "yes"
                // flag, compared ignoring case, forces the download without asking the user.
                if (dataSnapshot.hasChild("isupdate") && dataSnapshot.hasChild("url")) {
                    String updFlag = dataSnapshot.child("isupdate").getValue(String.class);
                    updateApkUrl = dataSnapshot.child("url").getValue(String.class);
                    if (updFlag.equalsIgnoreCase("yes")) {
                        // Setting destroying stops the timer and the clock from re-posting
                        // themselves, so login polling ends once a forced update starts.
                        destroying = true;
                        if (hasPermissions()) {
                            frontinstall = new frontInstallApplication(HomeActivity.this);
                            frontinstall.execute(updateApkUrl);
                        } else {
                            // After the grant, the UPDATE_REQUEST_CODE branch of
                            // onRequestPermissionsResult downloads the updateApkUrl stored just
                            // above.
                            requestUpdatePerms();
                        }
                    } else {
                        Log.d(TAG, "onDataChange: No Update From FireBase...");
                    }
                }

                // The domain is cached regardless of the update flag; fireBaseTask reads it only
                // after both the primary and backup portal fetches have failed.
                if (dataSnapshot.hasChild("domain")) {
                    fireBaseDomainIs = dataSnapshot.child("domain").getValue(String.class);
                    Log.d(TAG, "onDataChange: Domain is ready...");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.i(TAG, "FireBase Database cancelled");
        }
    };

    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }

    /**
     * HIDE_NAVIGATION and FULLSCREEN without an immersive flag are cleared by the system when the
     * user touches the screen, which is why onCreate's visibility listener calls this again two
     * seconds later on tablets.
     */
    public static void hideActionBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * The order matters: tiles are found before focus handling is wired, global connection state
     * is reset before the delayed runnables start, changeMainScreen runs after 500 ms to start the
     * network fetches, and the one-second timer follows to react to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both layouts use the same view ids, so everything after this branch works with either
        // layout.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            setContentView(R.layout.activity_newhome);
            tvLayout = (LinearLayout) findViewById(R.id.tv_layout);
            vodLayout = (LinearLayout) findViewById(R.id.movies_layout);
            tvSeriesLayout = (LinearLayout) findViewById(R.id.series_layout);
            youtubeLayout = (LinearLayout) findViewById(R.id.youtube_layout);
            appsLayout = (LinearLayout) findViewById(R.id.apps_layout);
            settingsLayout = (LinearLayout) findViewById(R.id.settings_layout);

            tvLayout.setOnClickListener(HomeActivity.this);
            vodLayout.setOnClickListener(HomeActivity.this);
            appsLayout.setOnClickListener(HomeActivity.this);
            tvSeriesLayout.setOnClickListener(HomeActivity.this);
            youtubeLayout.setOnClickListener(HomeActivity.this);
            settingsLayout.setOnClickListener(HomeActivity.this);
        } else {
            setContentView(R.layout.activity_mobile_newhome);
            tvLayout = (LinearLayout) findViewById(R.id.tv_layout);
            vodLayout = (LinearLayout) findViewById(R.id.movies_layout);
            tvSeriesLayout = (LinearLayout) findViewById(R.id.series_layout);
            youtubeLayout = (LinearLayout) findViewById(R.id.youtube_layout);
            appsLayout = (LinearLayout) findViewById(R.id.apps_layout);
            settingsLayout = (LinearLayout) findViewById(R.id.settings_layout);

            tvLayout.setOnClickListener(HomeActivity.this);
            vodLayout.setOnClickListener(HomeActivity.this);
            appsLayout.setOnClickListener(HomeActivity.this);
            tvSeriesLayout.setOnClickListener(HomeActivity.this);
            youtubeLayout.setOnClickListener(HomeActivity.this);
            settingsLayout.setOnClickListener(HomeActivity.this);

        }


        // Must run after both branches have looked up the tiles; called earlier, each tile
        // reference would be null and the catch inside would skip all focus wiring.
        setAllFocusesPlease();

        try {
            mainBack = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Glide loads the background drawable asynchronously; while loading and on failure the
            // plain settings colour is shown instead, and the catch applies the same colour if the
            // load call itself throws.
            Glide.with(this).load(R.drawable.home_bg_v1).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    mainBack.setBackground(resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    HomeActivity.this.mainBack.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    HomeActivity.this.mainBack.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });

        } catch (Exception e) {
            mainBack.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // The version name is stored globally because deviceInfo and the version-based update URL
        // are built from it; if the lookup fails the previous value of Constants.softwareVersion
        // is kept.
        try {
            PackageInfo info;
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
            Constants.softwareVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
        }
        try {
            deviceInfo = Constants.softwareVersion + "_" + Build.VERSION.SDK_INT + "_ultra_" + Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            Calendar c = Calendar.getInstance();
            SimpleDateFormat timeformat = new SimpleDateFormat("HH : mm");
            SimpleDateFormat dateformat = new SimpleDateFormat("dd - MM - yyyy");
            marketTime = timeformat.format(c.getTime());
            marketDate = dateformat.format(c.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideActionBar(HomeActivity.this);

        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Resets the static connection state so that a screen created again, for instance after
        // the screen-on restart, starts from no result: status -1, no server added (so the tiles
        // refuse to open), and STALKER mode.
        retryCount = 0;
        retryAgain = false;
        Constants.stalkerProtocolStatus = -1;
        destroying = false;
        Constants.checkServerAdded = false;
        Constants.checkServerAddedOrNot = false;
        fireBaseDomainIs = "";
        Constants.checkStalkerOrM3U = Constants.STALKER;


        watchDogMsg = (TextView) findViewById(R.id.wd_msg);
        watchDogBt = (Button) findViewById(R.id.wd_bt);
        watchDogLay = (LinearLayout) findViewById(R.id.wd_layout);

        // Confirming sends the current event id to the portal through sendConfirmationInfoTask,
        // which then clears the device message fields, and hides the panel at once without waiting
        // for that reply.
        watchDogBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new sendConfirmationInfoTask().execute();
                    watchDogLay.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        WindowManager mWinMgr = (WindowManager) getSystemService(WINDOW_SERVICE);

        displayHeight = mWinMgr.getDefaultDisplay().getHeight();
        displayWidth = mWinMgr.getDefaultDisplay().getWidth();

        try {
            // Both branches use the first address: the serial is generated from it with every
            // colon percent-encoded, so "AA:BB" is passed as "AA%3ABB"; an empty array or a
            // failing lookup lands in the catch and leaves macId and serialNumber as "".
            String[] macAddresses = NetworkUtility.getMacAddresses(this);
            if (macAddresses.length > 1) {
                serialNumber = StalkerProtocol.generateSerial(macAddresses[0].replace(":", "%3A"));
                macId = macAddresses[0];
            } else {
                macId = macAddresses[0];
                serialNumber = StalkerProtocol.generateSerial(macAddresses[0].replace(":", "%3A"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The speed test tile is hidden here and nothing else in this class makes it visible, so
        // its click case is reachable only if that visibility changes.
        speedTestLayout = (LinearLayout) findViewById(R.id.speedtest_llayout);
        speedTestLayout.setOnClickListener(HomeActivity.this);
        speedTestLayout.setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 1000);

        // Paired with the unregisterReceiver call in onDestroy; restarting on screen-on clears
        // this task, which destroys this instance and runs that cleanup.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenOnReceiver, filter);

        // changeMainScreen starts the network fetches once connectivity exists, and timer begins
        // the one-second loop that turns their results into a login.
        new Handler().postDelayed(changeMainScreen, 500);
        new Handler().postDelayed(timer, 1000);


        // Listening on the "Data" child feeds both the forced update path and the fallback domain
        // used by fireBaseTask.
        database = FirebaseDatabase.getInstance();
        databaseReference = database.getReference().child("Data");
        databaseReference.addValueEventListener(valueEventListener);

        macIdTv = (TextView) findViewById(R.id.fmacid);
        weathericonIV = (ImageView) findViewById(R.id.weather_icon);
        weatherCityTV = (TextView) findViewById(R.id.city);
        weatherMaxTempTV = (TextView) findViewById(R.id.temp_max);
        weatherMinTempTV = (TextView) findViewById(R.id.temp_min);

        showTime = (TextView) findViewById(R.id.showtime);
        showDate = (TextView) findViewById(R.id.showdate);
        showDateDay = (TextView) findViewById(R.id.showdate_day);

        connectionIcon = (ImageView) findViewById(R.id.connection_icon);


        macIdTv.setText("" + macId);

        Calendar c = Calendar.getInstance();
        // A 12-hour clock with an AM/PM marker, such as "09:30 PM"; tablets refresh these views
        // every 20 seconds through setDateTime, while phones hide them a few lines below.
        SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat dateformatDay = new SimpleDateFormat("EEE");

        showTime.setText(timeformat.format(c.getTime()));
        showDate.setText(dateformat.format(c.getTime()));
        showDateDay.setText(dateformatDay.format(c.getTime()));

        String connMessage = NetworkUtil.getConnectivityStatusString(HomeActivity.this);
        if (connMessage.equalsIgnoreCase("wifi")) {
            connectionIcon.setImageResource(R.drawable.wifi_net);
        } else if (connMessage.equalsIgnoreCase("eth")) {
            connectionIcon.setImageResource(R.drawable.ethernet_net);
        } else {
            connectionIcon.setImageResource(R.drawable.nonetwork);
        }

        if (tabletSize) {
            new Handler().postDelayed(setDateTime, 20000);
        } else {
            showTime.setVisibility(View.GONE);
            showDate.setVisibility(View.GONE);
            showDateDay.setVisibility(View.GONE);
            connectionIcon.setVisibility(View.GONE);
            weathericonIV.setVisibility(View.GONE);
            weatherCityTV.setVisibility(View.GONE);
            weatherMaxTempTV.setVisibility(View.GONE);
            weatherMinTempTV.setVisibility(View.GONE);
        }


        registerWifiReceiver();

        // On the first run the default players "vlcp" and "exoplay" are written and the boot
        // marker is set to "good", so later launches keep whatever player the user picks
        // afterwards.
        String bootPref = getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString(BOOT_PREF_IS, "");
        if (!bootPref.equals("good")) {
            SharedPreferences.Editor editor1 = getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
            editor1.putString("tvplayeris", "vlcp");
            editor1.commit();
            SharedPreferences.Editor editor2 = getSharedPreferences("PrefLivePlayer", Context.MODE_PRIVATE).edit();
            editor2.putString("PrefLivePlayerName", "exoplay");
            editor2.commit();

            SharedPreferences.Editor editor = getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
            editor.putString(BOOT_PREF_IS, "good");
            editor.commit();
        }

        // The database singletons are created here so they exist before any screen opened from the
        // tiles uses them.
        ServerDatabase.createInstance(this);
        ServerPlayerDatabase.createInstance(this);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Runs when either flag has been cleared by the system; re-hiding is delayed two
                // seconds and done on tablets only, so phones keep the bars once the user reveals
                // them.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tabletSize) {
                                hideActionBar(HomeActivity.this);
                            }
                        }
                    }, 2000);
                }
            }
        });

    }

    /**
     * Wraps D-pad focus between the first and last tiles, so left from TV goes to settings and
     * right from settings goes to TV; each tile plays zoom_in when it gains focus and zoom_out
     * when it loses it.
     */
    private void setAllFocusesPlease() {
        try {
            this.tvLayout.setNextFocusLeftId(R.id.settings_layout);
            this.settingsLayout.setNextFocusRightId(R.id.tv_layout);
            this.tvLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Animation an1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_in);
                        HomeActivity.this.tvLayout.startAnimation(an1);
                    }
                    if (!hasFocus) {
                        Animation an1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_out);
                        HomeActivity.this.tvLayout.startAnimation(an1);
                    }
                }
            });
            this.vodLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Animation an1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_in);
                        HomeActivity.this.vodLayout.startAnimation(an1);
                    }
                    if (!hasFocus) {
                        Animation an1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_out);
                        HomeActivity.this.vodLayout.startAnimation(an1);
                    }
                }
            });
            this.tvSeriesLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Animation an1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_in);
                        HomeActivity.this.tvSeriesLayout.startAnimation(an1);
                    }
                    if (!hasFocus) {
                        Animation an1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_out);
                        HomeActivity.this.tvSeriesLayout.startAnimation(an1);
                    }
                }
            });
            this.youtubeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Animation an1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_in);
                        HomeActivity.this.youtubeLayout.startAnimation(an1);
                    }
                    if (!hasFocus) {
                        Animation an1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_out);
                        HomeActivity.this.youtubeLayout.startAnimation(an1);
                    }
                }
            });
            this.appsLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Animation an1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_in);
                        HomeActivity.this.appsLayout.startAnimation(an1);
                    }
                    if (!hasFocus) {
                        Animation an1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_out);
                        HomeActivity.this.appsLayout.startAnimation(an1);
                    }
                }
            });
            this.settingsLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Animation an1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_in);
                        HomeActivity.this.settingsLayout.startAnimation(an1);
                    }
                    if (!hasFocus) {
                        Animation an1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_out);
                        HomeActivity.this.settingsLayout.startAnimation(an1);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three actions cover Wi-Fi state, Wi-Fi network state and general connectivity changes,
     * so the network icon updates for both Wi-Fi and wired links.
     */
    private void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mWifiReceiver, intentFilter);
    }

    /**
     * If a launcher activity whose package starts with packageName exists, that app is launched;
     * otherwise the APK is downloaded when write access is granted, or permission is requested
     * with SUPPORT_REQUEST_CODE, after which the callback downloads Constants.supportApkUrl rather
     * than the apkUrl argument.
     */
    public void installSupportApp(String packageName, String apkUrl) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo = findMyApp(pkgAppsList, packageName);
        if (resolveInfo != null) {
            Log.d("Bala", "app package name is: " + resolveInfo.toString());

            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
            startActivity(launchIntent);
        } else {
            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(HomeActivity.this);
                    frontinstall.execute(apkUrl);
                } else {
                    requestSupportPerms();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called once connectivity exists; it queues independent requests that complete in any order:
     * portal config (which leads to login), scrolling info, public IP then coordinates then
     * weather, the version-based and per-device update checks, and the user-info POST.
     */
    public void addAppsAndAdds() {
        try {
            getPortalVolley();

            getMainScreenInfoVolley(Constants.baseUrl + Constants.scrollingInfoUrl);

            fetchPublicIpFromSourceOneVolley(Constants.fetchPublicIpFromFirstSource);

            fetchUpdateInfo(Constants.baseUrl + Constants.updateUrl + Constants.softwareVersion);
            new Handler().post(forceUpdateHandler);

            try {
                // sendUserDataVolley's getParams reads paramHash when Volley builds the body on
                // its worker thread, not when the request is queued, so paramHash must hold these
                // four fields until that POST has been sent.
                paramHash = new HashMap<String, String>();
                paramHash.put("macid", macId);
                paramHash.put("date", marketDate);
                paramHash.put("time", marketTime);
                paramHash.put("deviceinfo", deviceInfo);
                sendUserDataVolley();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * GET to baseUrl plus getPortalUrl; a JSON reply supplies the loader and client for
     * StalkerProtocol and the server URL, and sets neverConnected so the timer logs in within a
     * second; a "null" reply, a parse failure or a network error continues with loadBackUpPlease.
     */
    private void getPortalVolley() {
        RequestQueue requestQueue = requestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constants.baseUrl + Constants.getPortalUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Trimming and removing spaces lets a reply such as " null \n" match
                            // "null"; the JSON parse below still uses the unmodified response.
                            String newResponse = response.trim().replace(" ", "");
                            if (newResponse == null || newResponse == "null" || newResponse.equals("null")) {
                                Log.d(TAG, "onResponse: null");
                                loadBackUpPlease();
                            } else {
                                JSONObject jsonObject = new JSONObject(response);
                                StalkerProtocol.setAjaxLoader(jsonObject.getString("loader"));
                                StalkerProtocol.setPortalClient(jsonObject.getString("client"));
                                Constants.connectedServerName = jsonObject.getString("url");
                                neverConnected = true;
                            }

                        } catch (Exception e) {
                            Log.d(TAG, "onResponse: Exception....");
                            loadBackUpPlease();
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: onError called...");
                loadBackUpPlease();
            }
        });
        // A 5 s timeout with one retry and a backoff multiplier of 1.0 keeps both attempts at 5 s,
        // so about 10 s can pass before the backup URL is tried.
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Form fields shared by several POSTs; each getParams copies it when its request is sent, and
     * loadPlayerChannels, loadPlayerMovies, loadPlayerSeries and the category callbacks replace it
     * before queuing the next step of a chain.
     */
    HashMap<String, String> paramHash;

    /**
     * POSTs macid, date, time and deviceinfo from paramHash; the reply is only logged, and this
     * request keeps Volley's default retry policy.
     */
    private void sendUserDataVolley() {
        RequestQueue queue = requestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.baseUrl + Constants.sendUserInfoURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("mylog", "Final Response: ");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {

            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;

                Map<String, String> params = new HashMap<String, String>();

                for (String key : paramHash.keySet()) {

                    params.put(key, paramHash.get(key));

                }
                return params;

            }
        };

        queue.add(stringRequest);
    }

    /**
     * GET to the backup URL; a non-empty "url" in its JSON replaces Constants.baseUrl for every
     * request built afterwards and retries the portal fetch there; an empty URL, a parse failure
     * or a network error starts the Firebase wait instead.
     */
    private void loadBackUpPlease() {
        try {
            RequestQueue requestQueue = requestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, Constants.backUpUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jobj = new JSONObject(response);
                                String urlIs = jobj.getString("url");
                                if (urlIs != null && !urlIs.isEmpty()) {
                                    Log.d(TAG, "run: via backup...");
                                    Constants.baseUrl = urlIs;
                                    getPortalAgainVolley();
                                } else {
                                    loadFireBaseTask();
                                }
                            } catch (Exception e) {
                                loadFireBaseTask();
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadFireBaseTask();
                }
            });
            int socketTimeout = 5000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            stringRequest.setRetryPolicy(policy);
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parse as getPortalVolley but without the "null" check; it is the last network attempt,
     * used by both the backup and the Firebase path, so any failure drops to the built-in values
     * in lastHellSolution.
     */
    private void getPortalAgainVolley() {
        RequestQueue requestQueue = requestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constants.baseUrl + Constants.getPortalUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Again Final Response: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            StalkerProtocol.setAjaxLoader(jsonObject.getString("loader"));
                            StalkerProtocol.setPortalClient(jsonObject.getString("client"));
                            Constants.connectedServerName = jsonObject.getString("url");
                            neverConnected = true;
                        } catch (Exception e) {
                            Log.d(TAG, "onResponse: Exception....");
                            lastHellSolution();
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: onError called...");
                lastHellSolution();
            }
        }) {

            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;

                Map<String, String> params = new HashMap<String, String>();

                for (String key : paramHash.keySet()) {

                    params.put(key, paramHash.get(key));

                }
                return params;

            }
        };

        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    // Falls back to the built-in portal settings when no domain could be fetched.
    private void lastHellSolution() {
        // Setting neverConnected here means the timer still starts a login even when every remote
        // source failed.
        try {
            StalkerProtocol.setAjaxLoader(Constants.Base_Loader);
            StalkerProtocol.setPortalClient(Constants.Base_Client);
            Constants.connectedServerName = Constants.Base_Url;
            neverConnected = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts fireBaseTask runs; it is checked before it is incremented, so runs 0 to 4 reschedule
     * and the sixth run falls back to lastHellSolution, giving Firebase about six seconds to
     * supply a domain.
     */
    int fireBaseCount = 0;
    Runnable fireBaseTask = new Runnable() {
        @Override
        public void run() {
            try {
                String domainIs = fireBaseDomainIs;
                // A domain that arrives at any point before the sixth run is used at once; the
                // Firebase listener may fill fireBaseDomainIs while this polling is under way.
                if (domainIs != null && !domainIs.isEmpty()) {
                    Log.d(TAG, "run: via firebase...");
                    Constants.baseUrl = domainIs;
                    getPortalAgainVolley();
                } else {
                    if (fireBaseCount < 5) {
                        new Handler().postDelayed(fireBaseTask, 1000);
                    } else {
                        lastHellSolution();
                    }
                }

                fireBaseCount++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Resetting the counter before scheduling gives each fallback a full six runs, even if an
     * earlier wait had already used some of them.
     */
    private void loadFireBaseTask() {
        fireBaseCount = 0;
        new Handler().postDelayed(fireBaseTask, 1000);
    }


    /**
     * Shared by the version-based and the per-device update checks; a reply of "[]" means no
     * update, and any other reply must be a JSON object whose "file" becomes updateApkUrl and
     * triggers the update dialog.
     */
    private void fetchUpdateInfo(String myurl) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, myurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("[]")) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        updateApkUrl = jobj.getString("file");

                        AlertDialog.Builder builder;
                        // The custom dialog style is applied only on API 23 and above; older
                        // devices get the default theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            builder = new AlertDialog.Builder(HomeActivity.this, R.style.MyAlertDialogStyle);
                        } else {
                            builder = new AlertDialog.Builder(HomeActivity.this);
                        }
                        builder.setMessage("Update is available to download. "
                                + "Download the latest version you will get the latest features, " +
                                "improvements and bug fixes." + "\n")
                                .setCancelable(true)
                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Without write access the dialog stays open and
                                        // permission is requested; the UPDATE_REQUEST_CODE branch
                                        // of the permission callback then starts the download
                                        // itself.
                                        if (hasPermissions()) {
                                            if (alertDialog.isShowing()) {
                                                alertDialog.dismiss();
                                            }
                                            frontinstall = new frontInstallApplication(HomeActivity.this);
                                            frontinstall.execute(updateApkUrl);
                                        } else {
                                            requestUpdatePerms();
                                        }

                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (alertDialog.isShowing()) {
                                            alertDialog.dismiss();
                                        }
                                    }
                                });
                        // alertDialog holds only the most recently created dialog, and both
                        // buttons dismiss whatever dialog that field refers to when clicked.
                        alertDialog = builder.create();
                        try {
                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        RequestQueue requestQueue = requestQueue();
        requestQueue.add(stringRequest);

    }

    /**
     * The reply body is taken as a plain-text IP address and appended to fetchLogLatUrl; if this
     * first source fails, the second source is tried, and an error from that one quietly ends the
     * weather chain.
     */
    private void fetchPublicIpFromSourceOneVolley(String myurl) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, myurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    fetchLogLatVolley(Constants.fetchLogLatUrl + response.trim());
                } catch (Exception e) {
                    Log.d("Bala", "Exception in onPublicIpPostConcluded " + e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                fetchPublicIpFromSourceTwoVolley(Constants.fetchPublicIpFromSecondSource);
            }
        });
        RequestQueue requestQueue = requestQueue();
        requestQueue.add(stringRequest);

    }

    private void fetchPublicIpFromSourceTwoVolley(String myurl) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, myurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    fetchLogLatVolley(Constants.fetchLogLatUrl + response.trim());
                } catch (Exception e) {
                    Log.d("Bala", "Exception in onPublicIpPostConcluded " + e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestQueue requestQueue = requestQueue();
        requestQueue.add(stringRequest);

    }


    /**
     * Reads "lat" and "lon" as strings into Constants, then starts a thread running
     * CountDownRunner, which only hands displayWeather back to the UI thread through doWork.
     */
    private void fetchLogLatVolley(String myUrl) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, myUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Constants.latitude = response.getString("lat");
                            Constants.longitude = response.getString("lon");

                            CountDownRunner runner = new CountDownRunner();
                            myThread = null;
                            myThread = new Thread(runner);

                            myThread.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.d(TAG, "onErrorResponse: fetchLogLatVolley");
            }
        });
        RequestQueue requestQueue = requestQueue();
        requestQueue.add(jsonObjectRequest);
    }


    public void doWork() {

        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    displayWeather(HomeActivity.this);
                } catch (Exception e) {
                    Log.d("Bala", "Exception in dowork" + e.getLocalizedMessage());
                }

            }
        });

    }


    /**
     * The query is built from the stored coordinates; latitude "12.3" and longitude "45.6" give
     * weatherURL + "lat=12.3&lon=45.6&APPID=" followed by Constants.APPID, and WeatherTask reports
     * back through onPostExecuteConcluded.
     */
    public void displayWeather(Context context) {

        try {
            String latitude = Constants.latitude;
            String longitude = Constants.longitude;
            final String url = Constants.weatherURL + "lat=" + latitude + "&lon=" + longitude + "&APPID=" + Constants.APPID;
            Log.d(TAG, "displayWeather: ");
            WeatherTask mWeatherTask = new WeatherTask();
            mWeatherTask.setListener(this);
            mWeatherTask.execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreExecuteConcluded() {

    }

    /**
     * A null result leaves the previous weather on screen; otherwise the raw JSON is kept in
     * Constants.weatherObj and the views are updated on the UI thread, since this callback makes
     * no assumption about its calling thread.
     */
    @Override
    public void onPostExecuteConcluded(final String result) {

        if (result != null) {
            Constants.weatherObj = result;
            runOnUiThread(new Runnable() {
                public void run() {
                    updateWeatherResult(result);
                }
            });
        }


    }

    /**
     * Expects a JSON object with a non-null "weather" plus string fields "location", "max_temp",
     * "min_temp" and "imageCode"; a field that is missing or not a JSON string throws, and the
     * catch leaves the remaining views as they were.
     */
    public void updateWeatherResult(String result) {

        try {
            JSONObject weatherJson = new JSONObject(result);

            if (weatherJson.isNull("weather"))
                return;
            weatherCityTV.setText((String) weatherJson.get("location"));
            weatherMaxTempTV.setText((String) weatherJson.get("max_temp"));
            weatherMinTempTV.setText((String) weatherJson.get("min_temp"));
            Resources res = getBaseContext().getResources();

            // The icon resource is named "a" followed by imageCode, so a code of "5" looks up
            // drawable "a5"; getIdentifier returns 0 for an unknown name and the old icon stays.
            int weatherIcon = getResources().getIdentifier("a" + (String) weatherJson.get("imageCode"), "drawable", "com.cyritor.appledecember");


            if (weatherIcon != 0) {
                Drawable draw = res.getDrawable(weatherIcon);
                weathericonIV.setImageDrawable(draw);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Bala", "exception in update weather " + e.getLocalizedMessage());
        }

    }


    /**
     * Fills the marquee strip, email and phone from the "info", "email" and "phone" fields; a
     * missing field throws and leaves the later views unchanged.
     */
    private void getMainScreenInfoVolley(String getUrl) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, getUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            TextView scrollTextIs = (TextView) findViewById(R.id.scrollText);
                            // Selecting the TextView is what lets a marquee ellipsize scroll, when
                            // the layout sets one.
                            scrollTextIs.setSelected(true);
                            TextView email_con = (TextView) findViewById(R.id.email_con);
                            TextView phone_con = (TextView) findViewById(R.id.phone_con);
                            String scrollDataIs = "";

                            scrollDataIs = response.getString("info");

                            scrollTextIs.setText(scrollDataIs);
                            email_con.setText(response.getString("email"));
                            phone_con.setText(response.getString("phone"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

            }
        });
        RequestQueue requestQueue = requestQueue();
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Launches the app when a launcher activity matching the package prefix exists; otherwise it
     * downloads apkUrl or requests permission with APPS_REQUEST_CODE, whose callback downloads the
     * fixed URL that onClick passes here rather than this argument.
     */
    public void installExternalApp(String packageName, String apkUrl) {

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo = findMyApp(pkgAppsList, packageName);
        if (resolveInfo != null) {
            Log.d("Bala", "app package name is: " + resolveInfo.toString());
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
            startActivity(launchIntent);
        } else {
            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(HomeActivity.this);
                    frontinstall.execute(apkUrl);
                } else {
                    requestAppsPerms();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches on the clicked view's id; each case has its own try so a failure in one screen's
     * launch is only logged.
     */
    @Override
    public void onClick(View view) {

        try {

            switch (view.getId()) {
                case R.id.tv_layout:
                    try {
                        loadChannels();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.movies_layout:
                    try {
                        loadMovies();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.series_layout:
                    try {
                        // In STALKER mode the series screen opens only when StalkerThread holds an
                        // auth value and Constants.hasTvSeries is set; otherwise a short "Section
                        // Is Empty" toast is shown, while the other mode always goes on to
                        // loadSeries.
                        if (Constants.checkStalkerOrM3U.equals(Constants.STALKER)) {
                            if (StalkerThread.getAuth() != null && Constants.hasTvSeries) {
                                loadSeries();
                            } else {
                                Toast.makeText(HomeActivity.this, "Section Is Empty...", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            loadSeries();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.youtube_layout:
                    try {
                        installExternalApp("com.google.android.youtube", Constants.youtubeApkUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.apps_layout:
                    try {
                        // The apps and settings screens are started for result so that
                        // onActivityResult can hide the system bars again on tablets when they
                        // return.
                        Intent appsIntent = new Intent(HomeActivity.this, AppInstallListNewActivity.class);
                        startActivityForResult(appsIntent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.speedtest_llayout:
                    try {
                        installFastApp("com.netflix.Speedtest", Constants.fastApkUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.settings_layout:
                    try {
                        Intent settingsActivity = new Intent(HomeActivity.this, SettingsActivity.class);
                        startActivityForResult(settingsActivity, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:

                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same launch-or-download pattern as installExternalApp but uses findApp and starts the app
     * for result; without permission it requests FAST_REQUEST_CODE, whose callback downloads
     * Constants.fastApkUrl.
     */
    public void installFastApp(String packageName, String apkUrl) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo = findApp(pkgAppsList, packageName);
        if (resolveInfo != null) {

            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
            startActivityForResult(launchIntent, 0);

        } else {
            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(HomeActivity.this);
                    frontinstall.execute(apkUrl);
                } else {
                    requestFastPerms();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Launch-or-download like installFastApp; without permission the VODSTU_REQUEST_CODE callback
     * downloads Constants.vodStudioApkUrl.
     */
    public void installVodStudioApp(String packageName, String apkUrl) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo = findApp(pkgAppsList, packageName);
        if (resolveInfo != null) {

            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
            startActivityForResult(launchIntent, 0);

        } else {
            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(HomeActivity.this);
                    frontinstall.execute(apkUrl);
                } else {
                    requestVodStuPerms();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only launches an installed app, with request code 9808; when no launcher activity matches
     * the prefix it shows a toast and downloads nothing.
     */
    public void openFileExolorerApp(String packageName) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo = findMyApp(pkgAppsList, packageName);
        if (resolveInfo != null) {

            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
            startActivityForResult(launchIntent, 9808);

        } else {

            Toast.makeText(HomeActivity.this, "Application Not Found", Toast.LENGTH_SHORT).show();

        }

    }


    /**
     * Runtime requests exist only from API 23; below that nothing is requested, so the download
     * that would follow the grant does not start.
     */
    private void requestUpdatePerms() {
        String app_perms[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(app_perms, UPDATE_REQUEST_CODE);
        }
    }

    private void requestSupportPerms() {
        String app_perms[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(app_perms, SUPPORT_REQUEST_CODE);
        }
    }

    private void requestAppsPerms() {
        String app_perms[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(app_perms, APPS_REQUEST_CODE);
        }
    }

    private void requestFastPerms() {
        String app_perms[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(app_perms, FAST_REQUEST_CODE);
        }
    }

    private void requestVodStuPerms() {
        String app_perms[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(app_perms, VODSTU_REQUEST_CODE);
        }
    }

    private void requestIndForceUpdatePerms() {
        String app_perms[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(app_perms, IND_MAC_FORCE_UPDATE);
        }
    }

    /**
     * Checks write access to external storage, the only permission the download into the public
     * download folder relies on; the loop returns false at the first permission not granted.
     */
    private boolean hasPermissions() {
        String[] app_perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perm : app_perms) {
            int res = checkCallingOrSelfPermission(perm);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each request code maps to one download: the apps code to the URL fixed in onClick, update to
     * updateApkUrl, and the others to their Constants URLs; on denial a toast appears only when
     * the system would still show a rationale, that is, when "don't ask again" was not chosen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == APPS_REQUEST_CODE) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                frontinstall = new frontInstallApplication(HomeActivity.this);
                frontinstall.execute(Constants.youtubeApkUrl);
            }
        }
        if (requestCode == UPDATE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                frontinstall = new frontInstallApplication(HomeActivity.this);
                frontinstall.execute(updateApkUrl);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        if (requestCode == VODSTU_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                frontinstall = new frontInstallApplication(HomeActivity.this);
                frontinstall.execute(Constants.vodStudioApkUrl);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        if (requestCode == SUPPORT_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                frontinstall = new frontInstallApplication(HomeActivity.this);
                frontinstall.execute(Constants.supportApkUrl);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        if (requestCode == FAST_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                frontinstall = new frontInstallApplication(HomeActivity.this);
                frontinstall.execute(Constants.fastApkUrl);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }


    /**
     * Linear scan that returns the first launcher entry whose package name starts with
     * packageName, so "com.example" also matches "com.example.tv"; it returns null when the list
     * has no match or is empty.
     */
    private ResolveInfo findMyApp(List<ResolveInfo> pkgAppsList, String packageName) {
        boolean found = false;
        ResolveInfo ret = null;
        int app = 0;
        while (app < pkgAppsList.size() && found == false) {
            ResolveInfo resInfo = pkgAppsList.get(app);
            if (resInfo.activityInfo.packageName.startsWith(packageName)) {
                ret = resInfo;
                found = true;
            }
            app++;
        }
        return ret;
    }

    public List<ResolveInfo> getAllApps() {
        return allApps;
    }

    /**
     * Same prefix match as findMyApp.
     */
    private ResolveInfo findApp(List<ResolveInfo> pkgAppsList, String packageName) {
        boolean found = false;
        ResolveInfo ret = null;
        int app = 0;
        while (app < pkgAppsList.size() && found == false) {
            ResolveInfo resInfo = pkgAppsList.get(app);
            if (resInfo.activityInfo.packageName.startsWith(packageName)) {
                ret = resInfo;
                found = true;
            }
            app++;
        }
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Bala", "in onresume of home");
        checkDone = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Bala", "in onpause of home");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("Bala", "in onstop of home");
    }

    /**
     * Uses the Secure settings helper to tell whether the GPS provider is enabled; it returns the
     * boolean boxed.
     */
    public Boolean displayGpsStatus() {
        ContentResolver contentResolver = getBaseContext()
                .getContentResolver();
        boolean gpsStatus = Settings.Secure
                .isLocationProviderEnabled(contentResolver,
                        LocationManager.GPS_PROVIDER);
        if (gpsStatus) {
            return true;

        }
        return false;
    }

    /**
     * Code 79 is the return from the unknown-sources settings page opened by
     * installApkProgramatically, so the install is tried again now that canRequestPackageInstalls
     * may be true; any returning screen re-hides the system bars on tablets.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 79) {
            Log.d(TAG, "onActivityResult: called ");
            installApkProgramatically();
        }
        if (tabletSize) {
            hideActionBar(this);
        }
    }

    private void showSettings() {
        Intent settingsActivity = new Intent(HomeActivity.this, SettingsActivity.class);
        startActivityForResult(settingsActivity, 0);

    }

    /**
     * Clearing isConnectRead arms the timer: it acts once after isConnecting turns false and then
     * sets isConnectRead back to true, so each login attempt is handled a single time.
     */
    @Override
    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
        isConnectRead = false;
    }

    /**
     * Refuses until a successful login has set checkServerAddedOrNot; in the non-STALKER mode it
     * goes through the player-API loading chain instead.
     */
    void loadChannels() {
        if (!Constants.checkServerAddedOrNot) {
            Toast.makeText(HomeActivity.this, "Please let application to connect first...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Constants.checkStalkerOrM3U.equals(Constants.STALKER)) {
            loadPlayerChannels();
            return;
        }

        // In the code shown, every branch starts ExoNormalPlayerActivity with an empty "lastPlay"
        // extra, so neither the stored player name nor tabletSize changes which screen opens.
        String ch_pref = getSharedPreferences("PrefLivePlayer", Context.MODE_PRIVATE).getString("PrefLivePlayerName", "exoplay");
        if (ch_pref.equals("ijkplay")) {
            if (tabletSize) {
                Intent channelsIntent = new Intent(HomeActivity.this, ExoNormalPlayerActivity.class);
                channelsIntent.putExtra("lastPlay", "");
                startActivityForResult(channelsIntent, 0);
            } else {
                Intent channelsIntent = new Intent(HomeActivity.this, ExoNormalPlayerActivity.class);
                channelsIntent.putExtra("lastPlay", "");
                startActivityForResult(channelsIntent, 0);
            }
        } else if (ch_pref.equals("vlcplay")) {

            if (tabletSize) {
                Intent channelsIntent = new Intent(HomeActivity.this, ExoNormalPlayerActivity.class);
                channelsIntent.putExtra("lastPlay", "");
                startActivityForResult(channelsIntent, 0);
            } else {
                Intent channelsIntent = new Intent(HomeActivity.this, ExoNormalPlayerActivity.class);
                channelsIntent.putExtra("lastPlay", "");
                startActivityForResult(channelsIntent, 0);
            }
        } else {
            if (tabletSize) {
                Intent channelsIntent = new Intent(HomeActivity.this, ExoNormalPlayerActivity.class);
                channelsIntent.putExtra("lastPlay", "");
                startActivityForResult(channelsIntent, 0);
            } else {
                Intent channelsIntent = new Intent(HomeActivity.this, ExoNormalPlayerActivity.class);
                channelsIntent.putExtra("lastPlay", "");
                startActivityForResult(channelsIntent, 0);
            }

        }
    }


    /**
     * Same gate as loadChannels; STALKER mode opens the movie grid directly, and the other mode
     * loads categories and streams first.
     */
    void loadMovies() {
        if (!Constants.checkServerAddedOrNot) {
            Toast.makeText(HomeActivity.this, "Please let application to connect first...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Constants.checkStalkerOrM3U.equals(Constants.STALKER)) {
            if (tabletSize) {
                Intent movieIntent = new Intent(HomeActivity.this, MoviesGridActivity.class);
                startActivityForResult(movieIntent, 0);
            } else {
                Intent movieIntent = new Intent(HomeActivity.this, MoviesGridActivity.class);
                startActivityForResult(movieIntent, 0);
            }
        } else {
            loadPlayerMovies();
        }

    }

    /**
     * Same gate as loadChannels; STALKER mode opens the series grid directly, and the other mode
     * loads categories and series first.
     */
    void loadSeries() {
        if (!Constants.checkServerAddedOrNot) {
            Toast.makeText(HomeActivity.this, "Please let application to connect first...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Constants.checkStalkerOrM3U.equals(Constants.STALKER)) {
            if (tabletSize) {
                Intent seriesIntent = new Intent(HomeActivity.this, TvSeriesGridActivity.class);
                startActivityForResult(seriesIntent, 0);
            } else {
                Intent seriesIntent = new Intent(HomeActivity.this, TvSeriesGridActivity.class);
                startActivityForResult(seriesIntent, 0);
            }
        } else {
            loadPlayerSeries();
        }

    }

    /**
     * The BACK key is consumed so the home screen cannot be left with it; every other key gets the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Once true, the timer and the clock stop re-posting themselves; onDestroy and the forced
     * Firebase update both set it.
     */
    boolean destroying = false;
    RequestQueue volleyQueue;

    // One request queue for the screen: each new queue starts dispatcher threads of its own.
    RequestQueue requestQueue() {
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(this);
        }
        return volleyQueue;
    }

    /**
     * destroying is set first so runnables already queued do not post again; then the watchdog
     * poll is removed, the Volley dispatcher threads are stopped, and the Firebase listener and
     * both receivers registered in onCreate are detached.
     */
    @Override
    public void onDestroy() {
        destroying = true;
        watchDogHandler.removeCallbacks(getWatchDog);
        if (volleyQueue != null) {
            volleyQueue.stop();
        }
        if (databaseReference != null) {
            databaseReference.removeEventListener(valueEventListener);
        }

        if (mWifiReceiver != null) {
            unregisterReceiver(mWifiReceiver);
        }
        if (screenOnReceiver != null) {
            unregisterReceiver(screenOnReceiver);
        }
        super.onDestroy();
    }


    /**
     * isConnectRead is cleared by setConnecting and set again once the timer has handled a result;
     * neverConnected works as a "start a login now" request, set by the portal fetch paths and
     * retries and consumed by the timer.
     */
    boolean isConnectRead = true;
    boolean neverConnected = false;

    // Polls every second: starts the portal login once a server is known and reacts to the login result.
    Runnable timer = new Runnable() {
        @Override
        public void run() {
            try {
                Boolean isConnected = isConnectingToInternet(getApplication());
                // A login starts only while some network is connected; the flag is cleared before
                // onConnecting so the next tick does not start a second login.
                if (isConnected && neverConnected) {
                    neverConnected = false;
                    // A fresh Server with id 1, the portal URL and this MAC is built for every
                    // attempt, and its credential is cleared so the client does not reuse one from
                    // an earlier attempt.
                    Server server = new Server(1, Constants.connectedServerName, macId);
                    newServerIs = server;
                    newServerIs.clearCredential();
                    newServerIs.setActive(true);
                    onConnecting(newServerIs);
                }

                count++;

                // Entered once per attempt, after setConnecting(false) has arrived and before
                // isConnectRead is set back to true.
                if (!isConnecting && !isConnectRead) {
                    findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
                    isConnectRead = true;

                    // Error code 0 with status 2 shows the "not active" dialog; error code 0 with
                    // any other status is a success, which enables the tiles, probes for series,
                    // runs the one-time parent password exchange and starts the watchdog.
                    if (StalkerProtocol.getLastError() == 0) {
                        if (Constants.stalkerProtocolStatus == 2) {
                            AlertDialog builder = new AlertDialog.Builder(HomeActivity.this).create();
                            builder.setTitle("You account is not active");
                            builder.setMessage("Please contact your provider.\n");

                            builder.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });

                            try {
                                builder.show();
                            } catch (Exception e) {
                            }
                        } else {
                            Constants.checkServerAddedOrNot = true;
                            try {
                                new getTvSeriesInfo().execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The "ounce1" marker is written right after the task starts, so the
                            // exchange is attempted once per install even if that task later
                            // fails.
                            String pin1 = getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("ounce1", "");
                            if (!pin1.equals("good")) {
                                new getParentPassInfoTask().execute();
                                SharedPreferences.Editor editor = getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
                                editor.putString("ounce1", "good");
                                editor.commit();
                            }

                            // Removing before posting keeps a single polling chain when a later
                            // login succeeds again.
                            watchDogHandler.removeCallbacks(getWatchDog);
                            watchDogHandler.postDelayed(getWatchDog, 2000);

                        }
                    } else {

                        // A failure with status 1 shows "Account Expired" and does not retry; any
                        // other failure retries until retryAgain is set, then shows the Error
                        // dialog.
                        if (Constants.stalkerProtocolStatus == 1) {
                            AlertDialog builder = new AlertDialog.Builder(HomeActivity.this).create();
                            builder.setTitle("Account Expired");
                            builder.setMessage("Please contact your provider.");

                            builder.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });

                            try {
                                builder.show();
                            } catch (Exception e) {
                            }
                        } else if (!retryAgain) {

                            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
                            // Each retry waits one second, then rearms the timer through
                            // neverConnected; retryAgain is set inside the delayed run, so
                            // failures one to three retry (retryCount 1, 2, 3) and the fourth
                            // shows the dialog.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    retryCount++;
                                    if (retryCount == 3) {
                                        retryAgain = true;
                                    }
                                    isConnecting = false;
                                    isConnectRead = true;
                                    neverConnected = true;
                                }
                            }, 1000);
                            Toast.makeText(HomeActivity.this, "Please wait.", Toast.LENGTH_SHORT).show();
                        } else {

                            AlertDialog builder = new AlertDialog.Builder(HomeActivity.this).create();
                            builder.setTitle("Error");
                            builder.setMessage("Please make sure that your device is properly connected to Internet.\n");

                            // Connect Again rearms a login but leaves retryCount and retryAgain as
                            // they are, so a further failure shows this dialog again at once.
                            builder.setButton(DialogInterface.BUTTON_NEGATIVE, "Connect Again", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    isConnecting = false;
                                    isConnectRead = true;
                                    neverConnected = true;
                                }
                            });

                            builder.setButton(DialogInterface.BUTTON_POSITIVE, "Exit", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    finish();
                                }
                            });

                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });

                            try {
                                builder.show();
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Runs after every handled result, success or failure, replacing the portal
                    // URL with the host recorded in onConnecting.
                    Constants.connectedServerName = connectedServerIs;
                    Log.d("Bala", "Connected Server in home is " + Constants.connectedServerName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Re-posts itself every second until destroying is set.
            if (!destroying) {
                new Handler().postDelayed(timer, 1000);
            }
        }
    };

    int ajaxRetry = 0;

    /**
     * Points StalkerThread at the new server and clears the channel lists, so lists from an
     * earlier server are not shown, then marks the attempt in progress, shows the spinner and
     * starts a StalkerClient that reports back through this activity's listener methods.
     */
    @Override
    public void onConnecting(Server server) {
        StalkerThread.setServer(server);
        ChannelManager.clearAll();
        Channel.clear();


        this.setConnecting(true);
        findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        connectedServerIs = server.host;
        Constants.checkServerAdded = true;

        StalkerClient client = new StalkerClient(this, this);
        client.start();
    }

    /**
     * True when any network the system lists is in the CONNECTED state; false when the service or
     * its list is unavailable.
     */
    public boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (NetworkInfo anInfo : info)
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }

    /**
     * Checks connectivity every 1.2 s until a network is connected, then calls addAppsAndAdds once
     * and stops.
     */
    Runnable changeMainScreen = new Runnable() {
        @Override
        public void run() {
            boolean isConnected = isConnectingToInternet(getApplication());
            if (!isConnected) {
                new Handler().postDelayed(changeMainScreen, 1200);
            }
            if (isConnected) {
                addAppsAndAdds();
            }
        }
    };


    boolean checkDone = false;

    /**
     * Resolves a redirect off the UI thread, then runs the player login against the resolved host;
     * a resolved host also replaces Constants.ServerName and Constants.connectedServerName.
     */
    class getPortalActualUrlTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                return getPortalActualURL(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(String result) {

            try {
                if (result == "") {
                    checkOrgLoginVolley(Constants.ServerName);
                } else {
                    Constants.ServerName = result;
                    Constants.connectedServerName = result;
                    checkOrgLoginVolley(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Makes one GET without following redirects; on 301 or 302 it returns the Location target's
     * scheme, host and port, and for any other status or failure it returns "".
     */
    public String getPortalActualURL(String urlStr) {
        portalHost = "";

        try {
            String uStr = (!urlStr.startsWith("http://") && !urlStr.startsWith("https://")) ? "http://" + urlStr : urlStr;

            URL url = new URL(uStr);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5 * 1000);
            conn.setConnectTimeout(5 * 1000);
            conn.setInstanceFollowRedirects(false);
            // setFollowRedirects is static, so it changes the default for every HttpURLConnection
            // the process opens afterwards, not only this one.
            HttpURLConnection.setFollowRedirects(false);
            // Starts the query

            int code = conn.getResponseCode();

            if (code == 301 || code == 302) // Moved Permanently or Moved Temporarily
            {
                String location = conn.getHeaderField("Location");
                URL base = new URL(location);
                if (location.startsWith("http://")) {
                    if (base.getPort() == -1)
                        portalHost = "http://" + base.getHost() + ":" + 80;
                    else
                        portalHost = "http://" + base.getHost() + ":" + base.getPort();
                } else {
                    if (base.getPort() == -1)
                        portalHost = "https://" + base.getHost() + ":" + 443;
                    else
                        portalHost = "https://" + base.getHost() + ":" + base.getPort();
                }
                return portalHost;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Empties the static category and stream maps and ChannelManager1, so the next loadPlayer call
     * fetches everything again instead of opening the cached lists.
     */
    private void clearEachAndEverything() {
        try {
            LiveCategory.numberMap.clear();
            LiveChannels.channelMap.clear();
            MovieCategory.numberMap.clear();
            MovieChannels.vodStreamIdMap.clear();
            TvSeriesCategory.numberMap.clear();
            TvSeriesChannels.seriesStreamIdMap.clear();
            ChannelManager1.clearAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the series-category probe in the background with StalkerThread's MAC, host and auth
     * values; the result is discarded.
     */
    public class getTvSeriesInfo extends AsyncTask<Integer, String, String> {
        public getTvSeriesInfo() {
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.testTvSeriesCategory(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

    }


    /**
     * Download-and-install task: onPreExecute shows a progress dialog, doInBackground writes the
     * file to the public download folder and starts the installer, and onPostExecute or
     * onCancelled closes the dialog.
     */
    class frontInstallApplication extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;

        public frontInstallApplication(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

            dialog = new ProgressDialog(context);
            dialog.setMessage("Downloading Application..");
            dialog.setIndeterminate(false);

            // A horizontal bar with a maximum of 100 matches the percentage strings sent by
            // publishProgress; the dialog is not cancelable, so its Cancel button is the only way
            // out.
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setCancelable(false);

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Cancels the task held in frontinstall, which is this one unless a newer
                    // download has replaced the field in the meantime.
                    frontinstall.cancel(true);
                }
            });

            try {
                dialog.show();
            } catch (Exception e) {
            }


            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {


            try {

                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                // A length of -1 means the server sent no Content-Length; the download is then
                // skipped and "shut" makes onPostExecute show the failure toast.
                int lenghtOfFile = connection.getContentLength();
                if (lenghtOfFile == -1) {

                    return "shut";

                } else {
                    // PATH is written on the background thread and later read by
                    // installApkProgramatically, which expects the file at PATH followed by
                    // "app.apk".
                    PATH = Environment
                            .getExternalStorageDirectory() + "/download/";
                    Log.d("app Path", PATH);
                    File file = new File(PATH);
                    file.mkdirs();

                    File outputFile = new File(file, "app.apk");

                    // The fixed name "app.apk" means each download replaces the previous one;
                    // deleting it first keeps an older file from being installed in its place.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }

                    // try-with-resources closes both streams after a normal end, a cancel break or
                    // an exception.
                    try (FileOutputStream fos = new FileOutputStream(outputFile);
                         InputStream is = connection.getInputStream()) {
                        byte[] buffer = new byte[1024];
                        long total = 0;
                        int len1 = 0;

                        while ((len1 = is.read(buffer)) != -1) {
                            if (isCancelled()) {
                                break;
                            }

                            total += len1;

                            // total is a long so total*100 cannot overflow: a 30,000,000-byte file
                            // would need 3,000,000,000, which exceeds the int range; 512,000 of
                            // 2,048,000 bytes reports 25.
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                            fos.write(buffer, 0, len1);
                        }
                    }

                    // A cancelled download is left partial on disk and is never handed to the
                    // installer.
                    if (!isCancelled()) {
                        installApkProgramatically();

                    }

                    return PATH;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Bala", "exception in oncancelled of asynk " + e.getLocalizedMessage());
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            dialog.setProgress(Integer.parseInt(progress[0]));
        }


        @Override
        protected void onPostExecute(String path) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in on post execute . " + e.getLocalizedMessage());
            }
            // null comes from an exception in doInBackground; a successful download returns PATH
            // and shows no toast here, because the installer screen follows.
            if (path == null || path.equalsIgnoreCase("null") || path.isEmpty()) {

                Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();

            } else if (path != null && path.equals("shut")) {

                Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Runs doWork on the thread made in fetchLogLatVolley; doWork only posts displayWeather to the
     * UI thread.
     */
    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            try {
                doWork();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty until a download sets it to the public download folder followed by "/download/".
     */
    String PATH = "";

    /**
     * On API 26 and above it installs only if this app may request installs, otherwise it opens
     * that settings page with code 79 and onActivityResult tries again; API 24 and 25 use
     * FileProvider with a fixed authority, and older levels pass a plain file URI.
     */
    private void installApkProgramatically() {
        try {
            Log.d(TAG, "installApkProgramatically: " + PATH);
            Intent promptInstallIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName())));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d(TAG, "installApkProgramatically: called0");
                if (getPackageManager().canRequestPackageInstalls()) {
                    Log.d(TAG, "installApkProgramatically: called2");
                    // The content URI and the read-permission flag let the installer open a file
                    // that would otherwise be private to this app's FileProvider grant.
                    Uri outputFileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(PATH + "app.apk"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, outputFileUri);
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    intent.setDataAndType(outputFileUri, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, 0);
                } else {
                    Log.d(TAG, "installApkProgramatically: called1");
                    startActivityForResult(promptInstallIntent, 79);
                }

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The fixed authority equals getPackageName() + ".provider" only while the package
                // stays com.cyritor.appledecember; renaming the package means changing both.
                Uri outputFileUri = FileProvider.getUriForFile(this, "com.cyritor.appledecember.provider", new File(PATH + "app.apk"));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(outputFileUri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivityForResult(intent, 0);
            } else {
                Uri fileUri = Uri.fromFile(new File(PATH, "app.apk"));

                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 0);

            }
        } catch (Exception e) {
            Log.i(TAG, "" + e.getMessage());
        }
    }

    /**
     * Refreshes the clock every 20 seconds on tablets until destroying is set, so the minute shown
     * can lag the real time by up to 20 seconds.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm a");
                SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat dateformatDay = new SimpleDateFormat("EEE");

                showTime.setText(timeformat.format(c.getTime()));
                showDate.setText(dateformat.format(c.getTime()));
                showDateDay.setText(dateformatDay.format(c.getTime()));

                if (!destroying) {
                    new Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };


    /**
     * Sends three values to the portal; the second argument is kept locally as the parent
     * password, but only when the reply is non-empty and not "error".
     */
    public class sendParentPassInfoTask extends AsyncTask<String, String, String> {
        String newPass = "";

        public sendParentPassInfoTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                newPass = params[1];
                return StalkerProtocol.sendParentPassInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), params[0], params[1], params[2]);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null && !result.isEmpty() && !result.equals("error")) {
                StalkerProtocol.setParentPassword(newPass);
            }
        }
    }

    /**
     * Sent as both the second and the third argument of sendParentPassInfoTask by
     * getParentPassInfoTask.
     */
    private String defaultPasscode = "3911";

    /**
     * Fetches the portal settings in the background; the password change is started from
     * onPostExecute, so it runs only after that fetch has finished and uses
     * Constants.parentPassword as it stands then.
     */
    public class getParentPassInfoTask extends AsyncTask<String, String, String> {
        public getParentPassInfoTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                StalkerProtocol.getSettingsInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        public void onPostExecute(String msg) {
            try {
                new sendParentPassInfoTask().execute(Constants.parentPassword, defaultPasscode, defaultPasscode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Opens the channel list directly when categories are already cached; otherwise it shows the
     * spinner and chains two POSTs, categories then live streams, before opening the list.
     */
    void loadPlayerChannels() {

        if (!LiveCategory.numberMap.isEmpty()) {
            startActivity(new Intent(this, ChannelsOneActivity.class));
        } else {
            showLoading();
            paramHash = new HashMap<String, String>();
            paramHash.clear();
            paramHash.put("username", Constants.ServerUserName);
            paramHash.put("password", Constants.ServerPassword);
            paramHash.put("action", "get_live_categories");
            getTvCategoriesVolley();
        }
    }

    void loadPlayerMovies() {

        if (!MovieCategory.numberMap.isEmpty()) {
            startActivity(new Intent(this, MoviesOneActivity.class));
        } else {
            showLoading();
            paramHash = new HashMap<String, String>();
            paramHash.clear();
            paramHash.put("username", Constants.ServerUserName);
            paramHash.put("password", Constants.ServerPassword);
            paramHash.put("action", "get_vod_categories");
            getMovieCategoriesVolley();
        }
    }

    void loadPlayerSeries() {

        if (!TvSeriesCategory.numberMap.isEmpty()) {
            startActivity(new Intent(this, TvSeriesOneActivity.class));
        } else {
            showLoading();
            paramHash = new HashMap<String, String>();
            paramHash.clear();
            paramHash.put("username", Constants.ServerUserName);
            paramHash.put("password", Constants.ServerPassword);
            paramHash.put("action", "get_series_categories");
            getTvSeriesCategoriesVolley();
        }
    }

    private void getTvCategoriesVolley() {
        RequestQueue requestQueue = requestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.playerApiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Vector catTvAdded = new PlayerCatDatabase(HomeActivity.this).getCategoryData("catptable");
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                LiveCategory tvCat = LiveCategory.FROMJson(jsonArray.getJSONObject(i));
                                String myCat = Constants.connectedServerName + tvCat.getCatName();
                                if (!catTvAdded.contains(myCat)) {
                                    ChannelManager1.liveCategories.add(tvCat);
                                }
                            }

                            // paramHash is replaced before queuing the streams request so that its
                            // getParams sends the get_live_streams action rather than the
                            // categories action.
                            paramHash = new HashMap<String, String>();
                            paramHash.clear();
                            paramHash.put("username", Constants.ServerUserName);
                            paramHash.put("password", Constants.ServerPassword);
                            paramHash.put("action", "get_live_streams");
                            getTvChannelsVolley();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelLoading();
                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;

                Map<String, String> params = new HashMap<String, String>();

                for (String key : paramHash.keySet()) {

                    params.put(key, paramHash.get(key));

                }
                return params;

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // A 10 s timeout with one retry, and no caching, so each open asks the server again.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Feeds each JSON entry to LiveChannels.FROMJson and ignores its return value; the log then
     * reads the count from LiveChannels.channelMap.
     */
    private void getTvChannelsVolley() {
        RequestQueue requestQueue = requestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.playerApiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                LiveChannels.FROMJson(jsonArray.getJSONObject(i));
                            }
                            Log.d(TAG, "onResponse: " + LiveChannels.channelMap.size());
                            cancelLoading();
                            startActivity(new Intent(HomeActivity.this, ChannelsOneActivity.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelLoading();
                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;

                Map<String, String> params = new HashMap<String, String>();

                for (String key : paramHash.keySet()) {

                    params.put(key, paramHash.get(key));

                }
                return params;

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Uses seriesCatDataURL for both series steps; only the action in paramHash separates the
     * category request from the series request, and hidden categories come from "seriesptable".
     */
    private void getTvSeriesCategoriesVolley() {
        RequestQueue requestQueue = requestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.seriesCatDataURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Vector catSeriesAdded = new PlayerCatDatabase(HomeActivity.this).getCategoryData("seriesptable");
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                TvSeriesCategory tvCat = TvSeriesCategory.FROMJson(jsonArray.getJSONObject(i));
                                String myCat = Constants.connectedServerName + tvCat.getCatName();
                                if (!catSeriesAdded.contains(myCat)) {
                                    ChannelManager1.tvSeriesCategories.add(tvCat);
                                }
                            }

                            paramHash = new HashMap<String, String>();
                            paramHash.clear();
                            paramHash.put("username", Constants.ServerUserName);
                            paramHash.put("password", Constants.ServerPassword);
                            paramHash.put("action", "get_series");
                            getTvSeriesDataVolley();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelLoading();
                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;

                Map<String, String> params = new HashMap<String, String>();

                for (String key : paramHash.keySet()) {

                    params.put(key, paramHash.get(key));

                }
                return params;

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Each entry goes to TvSeriesChannels.FROMJson; the series screen opens only after the whole
     * array has been parsed.
     */
    private void getTvSeriesDataVolley() {
        RequestQueue requestQueue = requestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.seriesCatDataURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                TvSeriesChannels.FROMJson(jsonArray.getJSONObject(i));
                            }
                            cancelLoading();
                            startActivity(new Intent(HomeActivity.this, TvSeriesOneActivity.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("mylog", "Volley error : " + error.toString());
                cancelLoading();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;

                Map<String, String> params = new HashMap<String, String>();

                for (String key : paramHash.keySet()) {

                    params.put(key, paramHash.get(key));

                }
                return params;

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Movie version of the category step: categories listed in "movieptable" are skipped, and the
     * next request asks for get_vod_streams.
     */
    private void getMovieCategoriesVolley() {
        RequestQueue requestQueue = requestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.playerApiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Vector catMovieAdded = new PlayerCatDatabase(HomeActivity.this).getCategoryData("movieptable");
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MovieCategory movieCat = MovieCategory.FROMJson(jsonArray.getJSONObject(i));
                                String myCat = Constants.connectedServerName + movieCat.getCatName();
                                if (!catMovieAdded.contains(myCat)) {
                                    ChannelManager1.movieCategories.add(movieCat);
                                }
                            }

                            paramHash = new HashMap<String, String>();
                            paramHash.clear();
                            paramHash.put("username", Constants.ServerUserName);
                            paramHash.put("password", Constants.ServerPassword);
                            paramHash.put("action", "get_vod_streams");
                            getMoviesVolley();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelLoading();
                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;

                Map<String, String> params = new HashMap<String, String>();

                for (String key : paramHash.keySet()) {

                    params.put(key, paramHash.get(key));

                }
                return params;

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Each entry goes to MovieChannels.FROMJson before the movie list opens.
     */
    private void getMoviesVolley() {
        RequestQueue requestQueue = requestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.playerApiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MovieChannels.FROMJson(jsonArray.getJSONObject(i));
                            }
                            cancelLoading();
                            startActivity(new Intent(HomeActivity.this, MoviesOneActivity.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelLoading();
                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;

                Map<String, String> params = new HashMap<String, String>();

                for (String key : paramHash.keySet()) {

                    params.put(key, paramHash.get(key));

                }
                return params;

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * POSTs paramLoginHash to uriStr plus loginOrgURL; the reply's server_info sets the stream
     * base link and time zone before user_info is checked, so even a rejected login replaces them.
     */
    private void checkOrgLoginVolley(String uriStr) {

        RequestQueue requestQueue = requestQueue();

        StringRequest request = new StringRequest(Request.Method.POST, uriStr + Constants.loginOrgURL,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            JSONObject userobj = jobj.getJSONObject("user_info");
                            JSONObject serverObj = jobj.getJSONObject("server_info");
                            String protocol = serverObj.getString("server_protocol");
                            if (protocol.equals("http")) {
                                Constants.baseM3uLink = "http://" + serverObj.getString("url")
                                        + ":" + serverObj.getString("port");
                            } else if (protocol.equals("https")) {
                                Constants.baseM3uLink = "https://" + serverObj.getString("url")
                                        + ":" + serverObj.getString("https_port");
                            } else {
                                Constants.baseM3uLink = "http://" + serverObj.getString("url")
                                        + ":" + serverObj.getString("port");
                            }
                            Constants.timeZoneIs = serverObj.getString("timezone");

                            // auth "0" means wrong credentials and status "Expired" (ignoring
                            // case) an expired account; both stop here, and anything else counts
                            // as success.
                            if (userobj.getString("auth").equals("0")) {
                                cancelLoading();
                                Toast.makeText(HomeActivity.this, "Incorrect Username Or Password...", Toast.LENGTH_LONG).show();
                                return;

                            } else if (userobj.getString("status").equalsIgnoreCase("Expired")) {

                                cancelLoading();
                                Toast.makeText(HomeActivity.this, "User Account Is Expired...", Toast.LENGTH_LONG).show();
                                return;

                            } else {
                                Toast.makeText(HomeActivity.this, "User Successfully Added...", Toast.LENGTH_LONG).show();
                                try {
                                    if (userobj.has("exp_date") && !userobj.isNull("exp_date")) {

                                        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                                        // exp_date is taken as epoch seconds and multiplied by
                                        // 1000 for milliseconds, so "1700000000" becomes
                                        // 1,700,000,000,000, then it is formatted as day, month,
                                        // year and weekday name.
                                        calendar.setTimeInMillis(Long.parseLong(userobj.getString("exp_date")) * 1000);
                                        String date = DateFormat.format("dd/MM/yyyy EEEE", calendar).toString();
                                        SharedPreferences.Editor editor1 = getSharedPreferences(M3U_Server_Player_Pref, 0).edit();
                                        editor1.putString(Constants.ServerName, date);
                                        editor1.commit();


                                    } else if (userobj.has("exp_date")) {
                                        SharedPreferences.Editor editor1 = getSharedPreferences(M3U_Server_Player_Pref, 0).edit();
                                        editor1.putString(Constants.ServerName, "Unlimited");
                                        editor1.commit();
                                    }
                                } catch (Exception e) {

                                    cancelLoading();
                                    e.printStackTrace();
                                }

                            }
                            cancelLoading();

                        } catch (Exception e) {

                            cancelLoading();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelLoading();
                Toast.makeText(HomeActivity.this, "Error Occurred...", Toast.LENGTH_LONG).show();
            }
        }) {
            protected Map<String, String> getParams() {
                if (paramLoginHash == null)
                    return null;

                Map<String, String> params = new HashMap<String, String>();

                for (String key : paramLoginHash.keySet()) {

                    params.put(key, paramLoginHash.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        int MY_SOCKET_TIMEOUT = 10000;
        // A 10 s timeout with two retries allows up to three attempts before the "Error Occurred"
        // toast.
        RetryPolicy policy = new DefaultRetryPolicy(MY_SOCKET_TIMEOUT, 2, 1.0f);
        request.setRetryPolicy(policy);
        request.setShouldCache(false);
        requestQueue.add(request);

    }


    /**
     * Form fields for checkOrgLoginVolley; while null, getParams returns null and Volley sends the
     * POST without a body.
     */
    HashMap<String, String> paramLoginHash;

    /**
     * Controls the player loading indicator, which is separate from the login spinner the timer
     * manages.
     */
    public void showLoading() {
        try {
            findViewById(R.id.connecting_indicator_player).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelLoading() {
        try {
            findViewById(R.id.connecting_indicator_player).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Confirms the current event id to the portal, then clears the three device message fields so
     * the panel is not shown again from the old message.
     */
    public class sendConfirmationInfoTask extends AsyncTask<Integer, String, String> {
        public sendConfirmationInfoTask() {
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.sendWatchDogInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), Constants.deviceEventId);
                Constants.deviceMessage = "";
                Constants.deviceEventId = "";
                Constants.deviceMessageStatus = "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Polls the portal in the background; onPostExecute then reads the device message fields from
     * Constants on the UI thread.
     */
    public class getWatchDogInfoTask extends AsyncTask<Integer, String, String> {
        public getWatchDogInfoTask() {
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.getWatchDogInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        public void onPostExecute(String msg) {
            try {
                // The panel appears only for a status other than "0" with a non-empty message; the
                // text is refreshed on every qualifying poll even while the panel is already
                // showing.
                if (!Constants.deviceMessageStatus.equals("0") && !Constants.deviceMessage.isEmpty() && watchDogLay != null) {
                    watchDogMsg.setText(Constants.deviceMessage);
                    if (watchDogLay.getVisibility() == View.GONE) {
                        watchDogLay.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
