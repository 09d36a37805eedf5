/*
 * Robolectric tests that drive ChannelsOneActivity through remote key events against a StubServer
 * loaded from DATA. setUp fixes the default time zone, starts the server, clears the static
 * favourites and hides a category for the account. It then logs in, which fills the static
 * ChannelManager1, LiveCategory and LiveChannels state the screen reads; tearDown undoes the zone,
 * the server and the activity. open() builds the screen and swaps in a Volley queue that counts
 * guide requests, so key() can wait until each is answered. until() and idle() advance the main
 * looper while network threads reply. The tests cover lists, guide times in the device zone,
 * playback and replay, per-account favourites and the PIN.
 */
package com.cyritor.appledecember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cyritor.appledecember.Config.Constants;
import com.cyritor.appledecember.Database.PlayerCatDatabase;
import com.cyritor.appledecember.Models.LiveCategory;
import com.cyritor.appledecember.Models.LiveChannels;
import com.cyritor.appledecember.stub.StubServer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Live TV of an Xtream account (ChannelsOneActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsOneActivityTest {
    /**
     * Resolved against the working directory of the test run.
     */
    static final File DATA = new File("stubs/data/server.json");
    /**
     * A zone unlike the server's, so onAir can check that the screen converts guide times rather
     * than printing them as sent.
     */
    static final ZoneId DEVICE = ZoneId.of("America/New_York");
    /**
     * Becomes connectedServerName; hidden categories are stored as this name followed by the
     * category name.
     */
    static final String ACCOUNT = "Trial TV";
    StubServer server;
    TimeZone savedZone;
    ActivityController<ChannelsOneActivity> controller;
    ChannelsOneActivity activity;
    /** Guide requests of the open screen not answered yet (see open()). */
    AtomicInteger unanswered = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // The default zone is JVM-wide and shared by later tests, so it is saved here and restored
        // in tearDown.
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(DEVICE));
        server = StubServer.start(DATA);
        // fav is static and would otherwise carry favourites from one test into the next.
        ChannelsOneActivity.fav = null;
        // a category the user hid for this account
        new PlayerCatDatabase(RuntimeEnvironment.getApplication()).insertCatData(ACCOUNT + "Sports", PlayerCatDatabase.TABLE_CAT);
        login(server, "alice", "alice123");
    }

    @After
    public void tearDown() {
        // controller stays null in a test that never calls open().
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        TimeZone.setDefault(savedZone);
    }

    /** HomeActivity's Xtream login, then loadPlayerChannels' two requests and model calls. */
    static void login(StubServer s, String user, String pass) throws Exception {
        // M3U mode, matching the screen this login feeds.
        Constants.checkStalkerOrM3U = Constants.M3U;
        Constants.connectedServerName = ACCOUNT;
        Constants.ServerName = s.base();
        Constants.ServerUserName = user;
        Constants.ServerPassword = pass;
        // The login must report auth 1, or the whole test stops here.
        JSONObject info = new JSONObject(post(Constants.ServerName + Constants.loginOrgURL, "username=" + user + "&password=" + pass));
        assertEquals(1, info.getJSONObject("user_info").getInt("auth"));
        // Kept for onAir, which converts the server's guide times out of this zone.
        Constants.timeZoneIs = info.getJSONObject("server_info").getString("timezone");
        // The static maps survive between tests and between the two logins of the favourites test,
        // so they are emptied before loading.
        LiveCategory.numberMap.clear();
        LiveChannels.channelMap.clear();
        ChannelManager1.clearAll();
        String params = "username=" + user + "&password=" + pass + "&action=";
        // A category is left out when its name, prefixed with the account name, is stored:
        // "Sports" matches what setUp inserted.
        List<String> hidden = new PlayerCatDatabase(RuntimeEnvironment.getApplication()).getCategoryData("catptable");
        JSONArray cats = new JSONArray(post(Constants.ServerName + Constants.playerApiURL, params + "get_live_categories"));
        for (int i = 0; i < cats.length(); i++) {
            LiveCategory cat = LiveCategory.FROMJson(cats.getJSONObject(i));
            if (!hidden.contains(Constants.connectedServerName + cat.getCatName())) {
                ChannelManager1.liveCategories.add(cat);
            }
        }
        JSONArray streams = new JSONArray(post(Constants.ServerName + Constants.playerApiURL, params + "get_live_streams"));
        for (int i = 0; i < streams.length(); i++) {
            // Called for its effect of registering each stream in the static channel state; the
            // return value is not needed.
            LiveChannels.FROMJson(streams.getJSONObject(i));
        }
    }

    static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The "\\A" delimiter makes the whole body one token; an empty body returns "".
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    void open() {
        // Only one activity is alive at a time; a second open() destroys the first before building
        // anew.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a set-top box's remote
        controller = Robolectric.buildActivity(ChannelsOneActivity.class).setup();
        activity = controller.get();
        // The screen makes its Volley queue at its first guide request. This one counts them, so
        // that key() waits for their answers: sent a key apart, they may come back out of order.
        AtomicInteger count = new AtomicInteger();
        // Built ahead so the count covers the screen's first guide request too.
        RequestQueue queue = Volley.newRequestQueue(activity);
        // Queued requests add one and finished ones subtract one, so zero means every guide
        // request sent so far has come back.
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                count.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                count.decrementAndGet();
            }
        });
        // Set into the private field so the screen uses this queue instead of making its own at
        // its first guide request.
        ReflectionHelpers.setField(activity, "requestQueue", queue);
        unanswered = count;
        // Unattached views read the framework's default touch mode (a phone's), so onCreate's
        // requestFocus and setSelection had no effect: done again as on the box.
        ListView cats = activity.findViewById(R.id.cat_list);
        cats.requestFocus();
        cats.setSelection(0);
        // Waits until the channel list shows every loaded channel, which is the "All" category
        // filled.
        until(() -> chanList().getAdapter().getCount() == ChannelManager1.getAllChannels().size());
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, letting the network answer. */
    static void until(BooleanSupplier condition) {
        // A fifteen-second budget; past it the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs tasks due within 50 ms of looper time, including delayed ones, then sleeps
            // briefly in real time so network threads can deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    ListView chanList() {
        return activity.findViewById(R.id.chan_list);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    List<String> shownChannels() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < chanList().getAdapter().getCount(); i++) {
            names.add(((LiveChannels) chanList().getAdapter().getItem(i)).getName());
        }
        return names;
    }

    void chooseCategory(int position) {
        ListView cats = activity.findViewById(R.id.cat_list);
        // Moves the selection only; the wait below uses sample_img being gone as the sign that the
        // category's channels are in.
        cats.setSelection(position);
        idle(100);
        until(() -> activity.findViewById(R.id.sample_img).getVisibility() == View.GONE);
        idle(100);
    }

    void key(int code) {
        // A full press is a down then an up, as a remote sends it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(50);
        // Waits for every guide request the key caused, so the next key cannot race an earlier
        // answer.
        until(() -> unanswered.get() == 0);
    }

    int playerState() {
        try {
            // The player is private, so it is read by reflection; -1 means no player exists yet.
            Field f = ChannelsOneActivity.class.getDeclaredField("mExoPlayer");
            f.setAccessible(true);
            SimpleExoPlayer p = (SimpleExoPlayer) f.get(activity);
            return p == null ? -1 : p.getPlaybackState();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The programme on air, as get_short_epg gives it (server zone): "HH:mm - HH:mm     title" in the device's zone, and its progress. */
    static Object[] onAir(String streamId) throws Exception {
        JSONObject p = new JSONObject(post(Constants.ServerName + Constants.playerApiURL, "username=" + Constants.ServerUserName
                + "&password=" + Constants.ServerPassword + "&action=get_short_epg&stream_id=" + streamId))
                .getJSONArray("epg_listings").getJSONObject(0);
        DateTimeFormatter in = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), out = DateTimeFormatter.ofPattern("HH:mm");
        ZoneId serverZone = ZoneId.of(Constants.timeZoneIs);
        // Server wall time is placed in the server's zone and moved to DEVICE: a 20:00 start in a
        // zone five hours ahead of New York reads 15:00.
        String start = LocalDateTime.parse(p.getString("start"), in).atZone(serverZone).withZoneSameInstant(DEVICE).format(out);
        String end = LocalDateTime.parse(p.getString("end"), in).atZone(serverZone).withZoneSameInstant(DEVICE).format(out);
        // Fails unless the conversion changed the clock time, so the test would notice a screen
        // showing server time unconverted.
        assertNotEquals(p.getString("start").substring(11, 16), start);
        // The guide sends titles Base64-encoded; they are decoded as UTF-8 text.
        String title = new String(Base64.getDecoder().decode(p.getString("title")), StandardCharsets.UTF_8);
        // Progress is computed in whole minutes from the epoch: start 600, stop 660 and now 615
        // give 25.
        long now = System.currentTimeMillis() / 60000, from = p.getLong("start_timestamp") / 60, to = p.getLong("stop_timestamp") / 60;
        return new Object[]{start + " - " + end + "     " + title, (int) ((now - from) * 100 / (to - from))};
    }

    static void assertProgress(int expected, SeekBar bar) {
        // Allows four points of drift between this computation and the moment the screen set its
        // bar.
        assertTrue(bar.getProgress() + " for " + expected, Math.abs(bar.getProgress() - expected) <= 4);
    }

    void pin(Dialog d, String pin) {
        ((EditText) d.findViewById(R.id.lock_et)).setText(pin);
        d.findViewById(R.id.lock_ok_button).performClick();
        idle(50);
    }

    /** Holds the remote's OK on the highlighted channel: the favourites dialog. */
    Dialog longPress(int position) {
        chanList().requestFocus();
        chanList().setSelection(position);
        idle(50);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // Holding for a second between down and up makes this a long press on the highlighted
        // channel rather than a play.
        idle(1000);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        idle(50);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void categoriesThenChannelsWithTheirCount() {
        open();
        ListView cats = activity.findViewById(R.id.cat_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < cats.getAdapter().getCount(); i++) {
            rows.add((String) cats.getAdapter().getItem(i));
        }
        // "All" and "Favourites" come first; "Sports" is absent because setUp hid it for this
        // account.
        assertEquals(Arrays.asList("All", "Favourites", "News", "Adult Night"), rows);
        assertEquals(Arrays.asList("News One", "World News", "Business Today", "Late Lounge"), shownChannels());
        chooseCategory(2);
        assertEquals("Group  |  News", text(R.id.channels_category));
        assertEquals(Arrays.asList("News One", "World News", "Business Today"), shownChannels());
        // The first of the category's three channels is highlighted.
        assertEquals("(1 / 3)", text(R.id.channels_count));
    }

    @Test
    public void shortEpgOfTheHighlightedChannelInTheDeviceTime() throws Exception {
        open();
        chooseCategory(2);
        // RIGHT moves focus from the categories into the channels, and DOWN moves it to the second
        // one, World News.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        Object[] expected = onAir("102");
        until(() -> text(R.id.viewing_channel_program).equals(expected[0]));
        assertEquals("World News", text(R.id.viewing_channel_text));
        assertEquals("(2 / 3)", text(R.id.channels_count));
        // The description is "About " followed by the title, taken after the five spaces onAir
        // puts before it.
        assertEquals("About " + expected[0].toString().split(" {5}")[1], text(R.id.viewing_channel_desc));
        assertProgress((Integer) expected[1], activity.findViewById(R.id.progressBar));
        assertEquals(4, ((ListView) activity.findViewById(R.id.short_epg)).getAdapter().getCount());
    }

    @Test
    public void theHighlightedChannelsGuideLeavesThePlayingProgress() throws Exception {
        open();
        chooseCategory(2);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // Business Today has no guide
        until(() -> playerState() == Player.STATE_READY || playerState() == Player.STATE_ENDED);
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_UP);
        Object[] expected = onAir("101");
        until(() -> text(R.id.viewing_channel_program).equals(expected[0]));
        // Five seconds of looper time let any guide updates land; the full-screen bar must stay at
        // zero because the playing channel has no guide.
        idle(5000);
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.progressBar2)).getProgress());
    }

    @Test
    public void playFullScreenZapAndReplayAfterAnError() throws Exception {
        open();
        chooseCategory(2);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // the player got the account's address of the stream: the server answers it (an error otherwise)
        until(() -> playerState() == Player.STATE_READY || playerState() == Player.STATE_ENDED);
        assertEquals("News One", text(R.id.channel_full_name));
        assertEquals("1", text(R.id.channel_full_number));
        Object[] expected = onAir("101");
        until(() -> text(R.id.channel_full_program).equals(expected[0]));
        assertProgress((Integer) expected[1], activity.findViewById(R.id.progressBar2));

        View surface = activity.findViewById(R.id.surfaceView), info = activity.findViewById(R.id.channel_info_layout);
        // A click on the surface goes full screen and shows the channel information.
        surface.performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surface.getLayoutParams().width);
        assertEquals(View.VISIBLE, info.getVisibility());
        // The first Back only hides the information, and the second only leaves full screen;
        // neither finishes the activity.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surface.getLayoutParams().width);
        key(KeyEvent.KEYCODE_BACK);
        // The windowed width is 500 dp converted to pixels by the display density.
        assertEquals((int) (500 * activity.getResources().getDisplayMetrics().density), surface.getLayoutParams().width);
        assertFalse(activity.isFinishing());

        surface.performClick();
        // In full screen, UP and DOWN change channel and replace the name shown.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("World News", text(R.id.channel_full_name));
        until(() -> playerState() == Player.STATE_READY || playerState() == Player.STATE_ENDED);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("News One", text(R.id.channel_full_name));
        until(() -> playerState() == Player.STATE_READY || playerState() == Player.STATE_ENDED);

        // the stream drops out, then comes back: the channel is played again 4 s after the error
        int port = Integer.parseInt(server.base().replaceFirst(".*:", ""));
        server.stop();
        key(KeyEvent.KEYCODE_DPAD_UP);
        until(() -> playerState() == Player.STATE_IDLE);
        server = StubServer.start(DATA, port);
        // Still idle after three seconds, and playing again by about 4.1 s: the replay waits four
        // seconds after the error.
        idle(3000);
        assertEquals(Player.STATE_IDLE, playerState());
        idle(1100);
        until(() -> playerState() == Player.STATE_READY || playerState() == Player.STATE_ENDED);
        assertEquals("World News", text(R.id.channel_full_name));
    }

    @Test
    public void clickOnThePlayingChannelAfterAPausePlaysItAgain() {
        open();
        chooseCategory(2);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> playerState() == Player.STATE_READY || playerState() == Player.STATE_ENDED);
        // A pause and resume, after which a click on the same channel must start playback again.
        controller.pause().resume();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> playerState() == Player.STATE_READY || playerState() == Player.STATE_ENDED);
    }

    @Test
    public void favouritesByLongPressKeptPerAccount() throws Exception {
        open();
        chooseCategory(2);
        // Row 1 of News is World News; its dialog offers Add because it is not yet a favourite.
        Dialog d = longPress(1);
        assertEquals("Add", ((TextView) d.findViewById(R.id.dialog_okay)).getText().toString());
        d.findViewById(R.id.dialog_okay).performClick();
        assertEquals("Added To Favorites.", ShadowToast.getTextOfLatestToast());
        // Position 1 is the Favourites category.
        chooseCategory(1);
        assertEquals(Arrays.asList("World News"), shownChannels());

        StubServer other = StubServer.start(DATA);  // the same channels, another provider's account
        try {
            // Reloads the static channel state for a second account with the same channels.
            login(other, "bob", "bob123");
            open();
            chooseCategory(1);
            // The second account starts with no favourites even though its channels are the same.
            assertEquals(Arrays.asList(), shownChannels());
            chooseCategory(2);
            longPress(0).findViewById(R.id.dialog_okay).performClick();
            chooseCategory(1);
            assertEquals(Arrays.asList("News One"), shownChannels());
            d = longPress(0);
            assertEquals("Remove", ((TextView) d.findViewById(R.id.dialog_okay)).getText().toString());
            d.findViewById(R.id.dialog_okay).performClick();
            assertEquals("Removed From Favorites.", ShadowToast.getTextOfLatestToast());
            assertEquals(Arrays.asList(), shownChannels());
        } finally {
            other.stop();
        }
        // Back on the first account, its favourite from before is still listed.
        login(server, "alice", "alice123");
        open();
        chooseCategory(1);
        assertEquals(Arrays.asList("World News"), shownChannels());
    }

    @Test
    public void adultCategoryAsksForThePin() {
        StalkerProtocol.setParentPassword("3911"); // the PIN the app keeps, as HomeActivity sets it
        open();
        // Position 3 is the adult category, which asks for the PIN before showing anything.
        chooseCategory(3);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(Arrays.asList(), shownChannels());
        // A wrong PIN shows a toast and leaves the dialog open with no channels listed.
        pin(d, "0000");
        assertEquals("Incorrect Pin", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals(Arrays.asList(), shownChannels());
        pin(d, "3911");
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList("Late Lounge"), shownChannels());
    }

    @Test
    public void refusals() throws Exception {
        StalkerProtocol.setParentPassword("3911");
        open();
        // an empty PIN, then cancel: the adult channels stay hidden
        chooseCategory(3);
        Dialog d = ShadowDialog.getLatestDialog();
        // The empty-field check runs before the PIN comparison.
        pin(d, "");
        assertEquals("Field cannot be empty", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.lock_cancel_button).performClick();
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList(), shownChannels());

        // a favourite not confirmed is not kept; one kept is not added twice
        chooseCategory(2);
        // Cancelled on News One, so only World News ends up in Favourites.
        longPress(0).findViewById(R.id.dialog_cancel).performClick();
        longPress(1).findViewById(R.id.dialog_okay).performClick();
        // A second Add on the same channel is refused with a toast and adds no duplicate.
        longPress(1).findViewById(R.id.dialog_okay).performClick();
        assertEquals("Channel Already Added.", ShadowToast.getTextOfLatestToast());
        chooseCategory(1);
        assertEquals(Arrays.asList("World News"), shownChannels());

        // a channel without a guide clears the programme shown before
        chooseCategory(2);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        Object[] expected = onAir("102");
        until(() -> text(R.id.viewing_channel_program).equals(expected[0]));
        // DOWN moves to Business Today, which has no guide, so the earlier programme, description,
        // bar and short guide must all clear.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        until(() -> text(R.id.viewing_channel_program).isEmpty());
        assertEquals("", text(R.id.viewing_channel_desc));
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals(0, ((ListView) activity.findViewById(R.id.short_epg)).getAdapter().getCount());
    }
}
