/*
 * Tests the launcher HomeActivity under Robolectric against a StubServer whose JSON data each test
 * may first edit through serve. A test sets the connection type and the Wi-Fi MAC, builds the
 * activity, then steps the paused main looper until the login and backend answers show up in
 * Constants, the views, dialogs, toasts and started intents. setUp clears the static maps and the
 * Constants fields that the app keeps between screens. This lets each test, and each case that
 * calls tearDown and setUp again within one test, start from the same state. The tests cover the
 * status bar, tile routing in portal and M3U modes, account errors, portal retries and fallbacks,
 * app updates and the apps list.
 */
package com.cyritor.appledecember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyritor.appledecember.Config.Constants;
import com.cyritor.appledecember.Models.LiveCategory;
import com.cyritor.appledecember.Models.LiveChannels;
import com.cyritor.appledecember.Models.MovieCategory;
import com.cyritor.appledecember.Models.MovieChannels;
import com.cyritor.appledecember.Models.TvSeriesCategory;
import com.cyritor.appledecember.Models.TvSeriesChannels;
import com.cyritor.appledecember.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** HomeActivity, the launcher, against the stand-in server: the start, its tiles, updates and fallbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land")
public class HomeActivityTest {
    /**
     * The three MACs log in as accounts in three states in the stub data: active, expired and not
     * active.
     */
    static final String ACTIVE = "00:1A:79:00:00:01", EXPIRED = "00:1A:79:00:00:03", NOT_ACTIVE = "00:1A:79:00:00:04";
    final Application app = RuntimeEnvironment.getApplication();
    StubServer server;
    ActivityController<HomeActivity> controller;
    HomeActivity home;

    @Before
    public void setUp() {
        // The backend address is reset for every test, because the fallback tests assert which
        // address it ends up holding.
        Constants.baseUrl = "http://127.0.0.1/backend/";
        // The tests wait for these fields to be filled in, so they start cleared.
        Constants.hasTvSeries = false;
        Constants.deviceMessage = "";
        Constants.deviceMessageStatus = "";
        // The maps are static, so clearing them makes the tile test's counts of 3, 6, 3 and 2
        // reflect only its own loads.
        LiveCategory.numberMap.clear();
        LiveChannels.channelMap.clear();
        MovieCategory.numberMap.clear();
        MovieChannels.vodStreamIdMap.clear();
        TvSeriesCategory.numberMap.clear();
        TvSeriesChannels.seriesStreamIdMap.clear();
        ChannelManager1.clearAll();
        // Wi-Fi is the default connection, which the first test checks through the connection
        // icon.
        network(ConnectivityManager.TYPE_WIFI);
        try {                                       // FileProvider keeps the roots of the first test's storage
            // The field is private, so it is reached by reflection; if it is missing, the test
            // fails at once instead of later in an install.
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        // The server is null in the tests that never call serve, such as the apps screen test.
        close();
        if (server != null) {
            server.stop();
        }
    }

    void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            // Setting the controller to null makes a later close or tearDown do nothing, since
            // several tests close the activity mid-test.
            controller = null;
        }
    }

    interface Edit {
        /**
         * Unlike Consumer, this may throw, so edits can use the checked JSON calls directly.
         */
        void accept(JSONObject data) throws Exception;
    }

    /** Starts the stand-in server on the data file as edit leaves it. */
    void serve(Edit edit) throws Exception {
        // The shared data file is only read; the edited copy goes to a temporary file that is
        // deleted when the JVM exits.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/server.json").toPath()), StandardCharsets.UTF_8));
        edit.accept(data);
        File file = File.createTempFile("server", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(file);
        server.useForConstants();
    }

    static JSONObject backend(JSONObject data) {
        // Returns null when the data has no backend section.
        return data.optJSONObject("backend");
    }

    void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network; any other type gives a connected network of
        // that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    HomeActivity start(String mac) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The activity shows this address as the device MAC, as the first test checks.
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        return home;
    }

    /** Runs the main looper (its clock twice as fast as the real one) until done holds, 90 s at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before the first step, so one that already holds costs no
        // waiting.
        boolean ok = done.getAsBoolean();
        // Each turn sleeps 50 ms of real time and then moves the looper clock by 100 ms, for 90
        // real seconds at most.
        for (long end = System.currentTimeMillis() + 90000; !ok && System.currentTimeMillis() < end; ok = done.getAsBoolean()) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(ok);
    }

    static String get(String url) throws Exception {
        // A plain GET against the stub is used to read back what the app posted to it.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    static int resId(View image) {
        // The shadow reports which drawable resource the image was created from, so it can be
        // compared with an R.drawable id.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** The texts a dialog shows, joined by "|". */
    static String texts(View v) {
        // A TextView, buttons included, adds its text followed by "|"; other views that are not
        // groups add nothing.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder s = new StringBuilder();
        // Children are visited depth first, so a title "Error" above a button "Connect Again"
        // gives "Error|Connect Again|".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so a test does not read a closed one.
        return d != null && d.isShowing() ? d : null;
    }

    Intent next() {
        // Each call takes one intent off the started-activity queue and returns null when none is
        // left.
        return shadowOf(home).getNextStartedActivity();
    }

    void click(int id) {
        home.findViewById(id).performClick();
    }

    void waitForLogin() throws InterruptedException {
        // The flag turns true only once the portal login has succeeded.
        waitFor(() -> Constants.checkServerAddedOrNot);
    }

    @Test
    public void startShowsTheHomeLogsInAndConfirmsTheMessage() throws Exception {
        serve(d -> {
        });
        start(ACTIVE);
        assertEquals(ACTIVE, text(R.id.fmacid));
        // The time is two digits, colon, two digits and then a word; the date is two digits, two
        // digits and a four-digit year, separated by slashes.
        assertTrue(text(R.id.showtime).matches("\\d\\d:\\d\\d \\S+"));
        assertTrue(text(R.id.showdate).matches("\\d\\d/\\d\\d/\\d{4}"));
        assertEquals(R.drawable.wifi_net, resId(home.findViewById(R.id.connection_icon)));
        assertEquals(View.GONE, home.findViewById(R.id.speedtest_llayout).getVisibility());

        waitForLogin();
        // After login the connected server name is the stub's base address.
        assertEquals(server.base(), Constants.connectedServerName);
        assertNotNull(StalkerThread.getAuth());
        assertEquals(View.GONE, home.findViewById(R.id.connecting_indicator).getVisibility());
        waitFor(() -> text(R.id.city).equals("Berlin") && text(R.id.email_con).length() > 0);
        assertEquals("21", text(R.id.temp_max));
        assertEquals("12", text(R.id.temp_min));
        assertEquals(R.drawable.a01d, resId(home.findViewById(R.id.weather_icon)));
        assertEquals("Welcome! New channels are added every week.", text(R.id.scrollText));
        assertEquals("+1 555 0100", text(R.id.phone_con));
        // An active account gets no dialog.
        assertNull(dialog());

        // the watchdog message is shown and, once confirmed, not shown again
        View message = home.findViewById(R.id.wd_layout);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Your subscription renews on the first of the month.", text(R.id.wd_msg));
        // Later backend calls set the parental password and the series flag, and they also write
        // these preference values.
        waitFor(() -> "3911".equals(StalkerProtocol.getParentPassword()) && Constants.hasTvSeries);
        assertEquals("good", app.getSharedPreferences("Preferences", 0).getString("ounce1", ""));
        assertEquals("vlcp", app.getSharedPreferences("Preferences", 0).getString("tvplayeris", ""));
        click(R.id.wd_bt);
        assertEquals(View.GONE, message.getVisibility());
        // Confirming the message clears the stored status, and the next poll 60 seconds later
        // reports "0" without showing the message again.
        waitFor(() -> Constants.deviceMessageStatus.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));   // the next poll: no message
        waitFor(() -> "0".equals(Constants.deviceMessageStatus));
        assertEquals(View.GONE, message.getVisibility());

        // the device data was posted
        JSONObject device = new JSONArray(get(Constants.baseUrl + "device")).getJSONObject(0);
        assertEquals(ACTIVE, device.getString("macid"));
        assertTrue(device.getString("deviceinfo").startsWith("1.0_35_ultra_"));

        // the network icon follows the connection
        network(ConnectivityManager.TYPE_ETHERNET);
        // The broadcast is sent after the network is changed, and the idle call runs the receiver
        // that swaps the icon.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ethernet_net, resId(home.findViewById(R.id.connection_icon)));
        network(-1);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.nonetwork, resId(home.findViewById(R.id.connection_icon)));

        // once the screen is gone, the watchdog is polled no more
        close();
        // After the activity is closed, the status is cleared, then more than a poll interval of
        // looper time and 1.5 real seconds pass; a status that stays empty shows that no poll ran.
        Constants.deviceMessageStatus = "";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Thread.sleep(1500);
        assertEquals("", Constants.deviceMessageStatus);
    }

    @Test
    public void tilesOpenTheirScreensInPortalAndXtreamMode() throws Exception {
        serve(d -> {
        });
        start(ACTIVE);
        click(R.id.tv_layout);
        // Before login every tile refuses with this toast and starts nothing.
        assertEquals("Please let application to connect first...", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        waitForLogin();
        // The series flag is awaited so that the series tile opens its screen instead of reporting
        // an empty section.
        waitFor(() -> Constants.hasTvSeries);

        int[] tiles = {R.id.tv_layout, R.id.movies_layout, R.id.series_layout, R.id.settings_layout, R.id.apps_layout};
        Class<?>[] portal = {ExoNormalPlayerActivity.class, MoviesGridActivity.class, TvSeriesGridActivity.class,
                SettingsActivity.class, AppInstallListNewActivity.class};
        // Each tile must start its screen with the matching index in portal.
        for (int i = 0; i < tiles.length; i++) {
            click(tiles[i]);
            assertEquals(portal[i].getName(), next().getComponent().getClassName());
        }

        // an Xtream account as Settings connects it
        Constants.checkStalkerOrM3U = Constants.M3U;
        Constants.ServerName = server.base();
        Constants.ServerUserName = "alice";
        Constants.ServerPassword = "alice123";
        int[] xtreamTiles = {R.id.tv_layout, R.id.movies_layout, R.id.series_layout};
        Class<?>[] xtream = {ChannelsOneActivity.class, MoviesOneActivity.class, TvSeriesOneActivity.class};
        for (int i = 0; i < xtreamTiles.length; i++) {
            click(xtreamTiles[i]);
            // The progress indicator shows while the account's data loads and is hidden once the
            // screen opens.
            assertEquals(View.VISIBLE, home.findViewById(R.id.connecting_indicator_player).getVisibility());
            Intent[] opened = new Intent[1];
            // The one-element array lets the lambda hand back the intent it consumed.
            waitFor(() -> (opened[0] = next()) != null);
            assertEquals(xtream[i].getName(), opened[0].getComponent().getClassName());
            assertEquals(View.GONE, home.findViewById(R.id.connecting_indicator_player).getVisibility());
        }
        // These counts are what the three loads took from the stub's account data.
        assertEquals(3, ChannelManager1.liveCategories.size());
        assertEquals(6, LiveChannels.channelMap.size());
        assertEquals(3, MovieChannels.vodStreamIdMap.size());
        assertEquals(2, TvSeriesChannels.seriesStreamIdMap.size());
        click(R.id.tv_layout);                      // loaded once: opened at once
        assertEquals(ChannelsOneActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "normal-port")
    public void aPhoneShowsTheTilesWithoutTheBar() throws Exception {
        serve(d -> {
        });
        start(ACTIVE);
        // On a normal portrait screen the top bar's views are all hidden, while the tiles stay
        // visible.
        for (int id : new int[]{R.id.showtime, R.id.showdate, R.id.connection_icon, R.id.weather_icon, R.id.city}) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_layout).getVisibility());
        waitForLogin();
        click(R.id.movies_layout);
        assertEquals(MoviesGridActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void seriesTileSaysSectionIsEmptyWhenThePortalHasNone() throws Exception {
        // An empty series genre list makes the series tile report an empty section.
        serve(d -> d.optJSONObject("stalker").put("series_categories", new JSONArray()));
        start(ACTIVE);
        waitForLogin();
        // The parental password arrives after the series data in the first test too, so waiting
        // for it lets the series answer settle first.
        waitFor(() -> "3911".equals(StalkerProtocol.getParentPassword()));
        click(R.id.series_layout);
        assertEquals("Section Is Empty...", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void accountStatesAreShownAndKeepTheTilesClosed() throws Exception {
        serve(d -> {
        });
        String[][] cases = {{EXPIRED, "Account Expired"}, {NOT_ACTIVE, "You account is not active"}};
        // Both states run in one test, and the activity is closed between them.
        for (String[] c : cases) {
            start(c[0]);
            waitFor(() -> dialog() != null);
            assertTrue(texts(dialog().getWindow().getDecorView()).contains(c[1]));
            // A refused account never counts as logged in, so the tiles keep refusing after the
            // dialog is dismissed.
            assertFalse(Constants.checkServerAddedOrNot);
            dialog().dismiss();
            click(R.id.movies_layout);
            assertEquals("Please let application to connect first...", ShadowToast.getTextOfLatestToast());
            close();
        }
    }

    @Test
    public void aPortalThatDoesNotAnswerIsRetriedThreeTimesThenTheErrorDialog() throws Exception {
        // The portal's address is changed to a path under /gone, so no login request gets an
        // answer.
        serve(d -> backend(d).getJSONObject("portal").getJSONObject("backend").put("url", "{server}/gone"));
        start(ACTIVE);
        waitFor(() -> dialog() != null);
        assertEquals("Please wait.", ShadowToast.getTextOfLatestToast());
        String shown = texts(dialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("Error") && shown.contains("Connect Again"));
        // Three retries run before the error dialog, and the toast is shown while they are
        // retried.
        assertEquals(3, home.retryCount);
        assertFalse(Constants.checkServerAddedOrNot);
    }

    @Test
    public void thePortalIsFoundThroughBackupRemoteConfigOrBuiltIn() throws Exception {
        // the backend has no portal: the backup address' backend gives it
        serve(d -> backend(d).getJSONObject("portal").remove("backend"));
        start(ACTIVE);
        waitForLogin();
        // The address the backup backend answered with becomes the base address.
        assertEquals(server.base() + "/backup/", Constants.baseUrl);
        // tearDown and setUp are run by hand here, so each case gets a fresh server and activity
        // within the one test.
        tearDown();

        // nor the backup: the remote config's domain
        setUp();
        serve(d -> {
            backend(d).getJSONObject("portal").remove("backend");
            backend(d).remove("backup");
        });
        start(ACTIVE);
        waitForLogin();
        assertEquals(server.base() + "/remote/", Constants.baseUrl);
        tearDown();

        // no backend answers at all: the built-in portal
        setUp();
        serve(d -> d.remove("backend"));
        // The name is emptied so that the built-in portal's assignment can be seen.
        Constants.connectedServerName = "";
        start(ACTIVE);
        waitForLogin();
        assertEquals(server.base() + "/backend/", Constants.baseUrl);
        assertEquals(Constants.Base_Url, Constants.connectedServerName);
        // The built-in portal address is the one useForConstants set.
        assertEquals(server.base(), Constants.Base_Url);
    }

    /** Lets the download finish and the install intent be sent (after the unknown-sources screen); returns it. */
    Intent installIntent() throws Exception {
        Intent[] sent = new Intent[1];
        waitFor(() -> {
            Intent i = next();
            // If the app first opens the unknown-sources settings screen, install permission is
            // granted and result code 79 is fed back before the next intent is taken.
            if (i != null && Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(i.getAction())) {
                shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
                home.onActivityResult(79, Activity.RESULT_OK, null);
                i = next();
            }
            return (sent[0] = i) != null && Intent.ACTION_VIEW.equals(i.getAction());
        });
        assertEquals("application/vnd.android.package-archive", sent[0].getType());
        // The download is written to download/app.apk under external storage and must not be
        // empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "download/app.apk").length() > 0);
        return sent[0];
    }

    @Test
    public void theUpdateDialogDownloadsAfterThePermissionAndSendsTheInstallIntent() throws Exception {
        // An update entry with version 9.0 makes the app offer the update.
        serve(d -> backend(d).getJSONObject("update").put("version", "9.0"));
        start(ACTIVE);
        waitFor(() -> dialog() != null);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Update is available to download."));
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the update first asks for storage permission with request code 4123.
        assertEquals(4123, shadowOf(home).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered by hand, as the system would deliver it after a
        // grant.
        home.onRequestPermissionsResult(4123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        installIntent();
    }

    @Test
    public void aDeviceListedForUpdateAndTheRemoteConfigAlsoUpdate() throws Exception {
        // the update listed for this MAC
        serve(d -> backend(d).getJSONObject("update").put("macs", new JSONArray().put(ACTIVE)));
        start(ACTIVE);
        waitFor(() -> dialog() != null);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Update is available to download."));
        tearDown();

        // the remote config's isupdate: downloaded at once
        setUp();
        // With the remote config's flag set and the permission granted before start, the download
        // begins without a dialog.
        serve(d -> backend(d).getJSONObject("firebase").getJSONObject("Data").put("isupdate", "yes"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(ACTIVE);
        installIntent();
    }

    @Test
    public void youTubeTileOpensTheAppOrDownloadsIt() throws Exception {
        serve(d -> {
        });
        start(ACTIVE);
        click(R.id.youtube_layout);
        // Without storage permission, the first click only asks for it, with code 1122.
        assertEquals(1122, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.youtube_layout);
        // With the permission granted, the same tile downloads and installs the app.
        installIntent();

        installApp("com.google.android.youtube", "YouTube");
        // Once the package is installed with a launcher activity, the tile opens the app instead
        // of downloading it.
        click(R.id.youtube_layout);
        assertEquals("com.google.android.youtube", next().getComponent().getPackageName());
    }

    @Test
    public void downloadFailureIsToldWhenTheApkIsMissing() throws Exception {
        // An empty apks list makes the download fail with a toast and no install intent.
        serve(d -> backend(d).put("apks", new JSONArray()));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(ACTIVE);
        click(R.id.youtube_layout);
        waitFor(() -> "Sorry, Application cannot be downloaded at the moment !!!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next());
    }

    void installApp(String pkg, String label) {
        // The package, its .Main activity and a MAIN/LAUNCHER filter are registered, so the
        // package manager lists it as launchable.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(p);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void appsScreenListsTheLaunchableAppsAndOpensTheChosenOne() throws Exception {
        installApp("org.example.notes", "Notes");
        AppInstallListNewActivity apps = Robolectric.buildActivity(AppInstallListNewActivity.class).setup().get();
        ListView list = apps.findViewById(R.id.apps_list);
        int notes = -1;
        // The row labelled Notes is found among the launchable apps, whatever their order.
        for (int i = 0; i < list.getCount(); i++) {
            notes = "Notes".equals(list.getItemAtPosition(i)) ? i : notes;
        }
        assertTrue(notes >= 0);
        shadowOf(list).performItemClick(notes);
        Intent opened = shadowOf(apps).getNextStartedActivity();
        // Clicking the row starts the package's launcher activity.
        assertEquals(new ComponentName("org.example.notes", "org.example.notes.Main"), opened.getComponent());
    }
}
