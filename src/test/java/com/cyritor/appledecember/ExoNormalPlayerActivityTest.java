/*
 * Drives the live-TV player screen from start to finish under Robolectric against a local
 * StubServer portal. Each test logs in through StalkerClient, then builds ExoNormalPlayerActivity
 * with the tasks started during its setup held back until the setup is complete. The tests then
 * work the genre and channel lists by selection, clicks and remote keys. Assertions read the
 * activity's adapters and views, toasts and dialogs, and the stub's request history for the MAC,
 * where every exact "play <id>" entry counts one request for a channel's link. Waiting steps the
 * paused main looper in small slices with short real sleeps in between, because the portal answers
 * on background threads.
 */
package com.cyritor.appledecember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyritor.appledecember.Adapters.CustomeFavoriteAdapter;
import com.cyritor.appledecember.Config.Constants;
import com.cyritor.appledecember.Models.Channel;
import com.cyritor.appledecember.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Live TV from the portal: ExoNormalPlayerActivity after a portal login as HomeActivity does it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class ExoNormalPlayerActivityTest {
    /**
     * MAC logs in as an active account; EXPIRED logs in as the expired account that
     * expiredAccountGetsNoChannels relies on.
     */
    static final String MAC = "00:1A:79:00:00:01", EXPIRED = "00:1A:79:00:00:03";
    /**
     * Holds the edited copy of the data file, which is removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    StubServer server;
    /**
     * Stays null until open builds the activity, which tearDown checks before it pauses anything.
     */
    ActivityController<ExoNormalPlayerActivity> controller;
    ExoNormalPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        // the portal's data with channel 105 (row 4 of All) off the air: its link is not answered
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/server.json")), StandardCharsets.UTF_8));
        // The edit goes into a copy, so the shared data file keeps its content for the other test
        // classes.
        data.getJSONObject("stalker").getJSONArray("channels").getJSONObject(4).put("off_air", true);
        File file = tmp.newFile("server.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(file);
        server.useForConstants();
        // These are read from Constants after the stub is registered, so the protocol uses the
        // addresses in effect for this test.
        StalkerProtocol.setAjaxLoader(Constants.Base_Loader);
        StalkerProtocol.setPortalClient(Constants.Base_Client);
    }

    @After
    public void tearDown() {
        // The controller is null when open failed before building the activity, for example when
        // the login timed out.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** HomeActivity.onConnecting with the portal and the device's MAC, then its Live TV tile. */
    void open(String mac) throws InterruptedException {
        // A fresh portal entry with no stored credential forces a full login against the stub, not
        // a reuse of an earlier token.
        Server portal = new Server(1, Constants.Base_Url, mac);
        portal.clearCredential();
        portal.setActive(true);
        StalkerThread.setServer(portal);
        // The channel caches are static, so they are cleared to keep an earlier test's channels
        // out of the counts asserted later.
        ChannelManager.clearAll();
        Channel.clear();
        Constants.connectedServerName = portal.host;
        // The callback reports true while connecting; the latch is released only on the false that
        // ends the login, with 20 seconds allowed.
        CountDownLatch done = new CountDownLatch(1);
        new StalkerClient(RuntimeEnvironment.getApplication(), connecting -> {
            if (!connecting) {
                done.countDown();
            }
        }).start();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // a set-top box is driven by its remote: the window is not in touch mode
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        // the portal answers once the screen shows, as it does over a network
        List<Runnable> held = new ArrayList<>();
        // Tasks the activity starts while it is created are collected rather than run, so the
        // portal's first answers cannot arrive before setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        controller = Robolectric.buildActivity(ExoNormalPlayerActivity.class).setup();
        activity = controller.get();
        // reset restores the normal executor, and the held tasks then run on the real thread pool
        // in the order they were started.
        ShadowPausedAsyncTask.reset();
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
    }

    void openAndLoad() throws InterruptedException {
        open(MAC);
        // 14 is the size of the first page in the stub data; the scrolling test sees the list grow
        // to 28 and then 33 as later rows are reached.
        until("the genres and the first page", () -> activity.catsList.getAdapter() != null
                && activity.chanList.getAdapter() != null && ChannelManager.getChannelList().size() == 14);
    }

    /** Runs the main looper (a millisecond of its clock a turn) until the condition holds. */
    static void until(String what, BooleanSupplier condition) {
        // The limit is 20 seconds of real time, whatever amount of looper time has passed.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each turn moves the looper clock by 1 ms and then sleeps 5 ms of real time, so
            // background threads can post their results before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    int plays(String channelId) {
        // Only the requests made with MAC count; a request for "play 1030" does not count as one
        // for "103", because the match is exact.
        return (int) server.stalker.history(MAC).stream().filter(("play " + channelId)::equals).count();
    }

    View row(int position) {
        ListView list = activity.chanList;
        // setSelection scrolls the row into view; the check for a non-null item waits until that
        // row's page has been fetched.
        list.setSelection(position);
        until("row " + position, () -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition()
                && list.getAdapter().getItem(position) != null);
        // A little looper time lets the list lay out the row before its view is taken.
        idle(20);
        // Child views are indexed from the first visible row, not from the top of the adapter.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    String rowName(int position) {
        return ((TextView) row(position).findViewById(R.id.chan_name)).getText().toString();
    }

    void click(int position) {
        // The position doubles as the item id.
        activity.chanList.performItemClick(row(position), position, position);
    }

    void longClick(int position) {
        View view = row(position);
        // The long-click listener is called directly with the row's view, as a held select key
        // would reach it.
        activity.chanList.getOnItemLongClickListener().onItemLongClick(activity.chanList, view, position, position);
    }

    void chooseGenre(int row) {
        activity.catsList.setSelection(row);
        // 700 ms of looper time lets anything the selection posts with a delay run, such as
        // loading the genre.
        idle(700);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void key(int code) {
        // A key press is sent as a down event followed by an up event, as a remote sends them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // 10 ms of looper time lets the button's handler post its toast or close the dialog.
        idle(10);
    }

    @Test
    public void genresWithFavouritesAndChannelsPagedOnScroll() throws Exception {
        openAndLoad();
        // The two fixed entries come first, followed by the portal's four genres.
        assertEquals(6, activity.catsList.getAdapter().getCount());
        assertEquals("All", activity.catsList.getAdapter().getItem(0));
        assertEquals("Favourites", activity.catsList.getAdapter().getItem(1));
        assertEquals("News", activity.catsList.getAdapter().getItem(2));
        // The adapter already counts all 33 channels of All, even though only the first page of 14
        // has been loaded.
        assertEquals(33, activity.chanList.getAdapter().getCount());
        // scrolling down fetches the pages it reaches
        assertEquals("Golf Club", rowName(14));
        assertEquals(28, ChannelManager.getChannelList().size());
        assertEquals("Red Room", rowName(32));
        assertEquals(33, ChannelManager.getChannelList().size());
        // The last channel of All is locked and shows the lock icon on its row.
        assertEquals(View.VISIBLE, row(32).findViewById(R.id.movie_lock).getVisibility());
        // the highlighted channel's short EPG and its place in the genre
        row(2);
        until("the short EPG", () -> activity.epgAdapter.getCount() > 0);
        // Each EPG entry reads as a start time, a dash and a title, for example "20:00 - News".
        assertTrue(activity.epgAdapter.getItem(0).matches("\\d\\d:\\d\\d - .+"));
        // The count is one-based: the highlighted row 2 is shown as 3 of the 33 channels in the
        // genre.
        assertEquals("3 / 33", text(R.id.channels_count));
        // a genre loads its own channels
        chooseGenre(3);
        // Genre row 3 replaces the list with that genre's 12 channels, starting from its own first
        // channel.
        until("the Sports genre", () -> activity.chanList.getAdapter().getCount() == 12 && rowName(0).equals("Goal TV"));
    }

    @Test
    public void playFullScreenAndZap() throws Exception {
        openAndLoad();
        click(2);
        // Video tracks appear once the player has prepared the temporary link.
        until("the temporary link to play", () -> activity.getVideoTracks() != null);
        // Row 2 is channel 103, so exactly one link request has been made for it.
        assertEquals(1, plays("103"));
        assertEquals("Business Desk", text(R.id.viewing_channel_text));
        View info = activity.findViewById(R.id.channel_info_layout);
        View surface = activity.findViewById(R.id.surfaceView);
        // In the windowed view the info bar stays hidden while the channel plays.
        assertEquals(View.GONE, info.getVisibility());

        // A click on the video enters full screen: the surface fills the width and the info bar
        // shows the channel.
        surface.performClick();
        assertTrue(activity.isFullscreen);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surface.getLayoutParams().width);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("Business Desk", text(R.id.channel_full_name));
        // UP moves to the next channel, 104, and DOWN moves back to 103, and each move requests a
        // new link.
        key(KeyEvent.KEYCODE_DPAD_UP);
        until("zapping up", () -> plays("104") == 1);
        assertEquals("Weather Now", text(R.id.channel_full_name));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        until("zapping down", () -> plays("103") == 2);
        assertEquals("Business Desk", text(R.id.channel_full_name));
        // After 6 seconds without keys the bar hides again.
        idle(6000);
        assertEquals(View.GONE, info.getVisibility());

        // The first BACK only leaves full screen; the second BACK finishes the activity.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFullscreen);
        assertFalse(activity.isFinishing());
        // The windowed width is 500 dp in pixels: at a density of 1.0 it is 500, and at 2.0 it is
        // 1000.
        assertEquals((int) (500 * activity.getResources().getDisplayMetrics().density), surface.getLayoutParams().width);
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clickOnThePlayingChannelAfterAPausePlaysItAgain() throws Exception {
        openAndLoad();
        click(2);
        until("playing", () -> activity.getVideoTracks() != null);
        // After a pause and a resume, clicking the same channel requests its link again instead of
        // being ignored as the channel already playing.
        controller.pause().resume();
        click(2);
        until("playing again", () -> plays("103") == 2);
    }

    @Test
    public void playerErrorShowsTheInfoBarAndReplays() throws Exception {
        openAndLoad();
        // Row 4 is the channel the setup took off the air, so its link gets no answer and the
        // player reports an error.
        click(4);
        View info = activity.findViewById(R.id.channel_info_layout);
        until("the player error", () -> info.getVisibility() == View.VISIBLE);
        assertEquals(1, plays("105"));
        // The bar shown for the error hides about two seconds later.
        idle(2100);
        assertEquals(View.GONE, info.getVisibility());
        idle(2000);
        // A further two seconds later the channel is requested again, which gives a second
        // request.
        until("the replay", () -> plays("105") == 2);
    }

    @Test
    public void favouritesAddedAndRemovedByLongPress() throws Exception {
        openAndLoad();
        longClick(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A long press on a channel asks before it adds the channel, and the question names the
        // channel.
        assertEquals("Do you want to add channel Business Desk to Favourite?", ((TextView) dialog.findViewById(R.id.fav_text)).getText().toString());
        press(dialog, R.id.dialog_okay);
        assertEquals("Added To Favorites.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // Genre row 1 is Favourites, which switches the list to the favourites adapter.
        chooseGenre(1);
        until("the Favourites row", () -> activity.chanList.getAdapter() instanceof CustomeFavoriteAdapter);
        assertEquals(1, activity.chanList.getAdapter().getCount());
        assertEquals("Business Desk", rowName(0));
        longClick(0);
        dialog = ShadowDialog.getLatestDialog();
        // Inside Favourites the same dialog offers removal instead of adding.
        assertEquals("Remove", ((TextView) dialog.findViewById(R.id.dialog_okay)).getText().toString());
        press(dialog, R.id.dialog_okay);
        assertEquals("Removed From Favorites.", ShadowToast.getTextOfLatestToast());
        // The row disappears at once, without reloading the genre.
        assertEquals(0, activity.chanList.getAdapter().getCount());
    }

    @Test
    public void lockedAndDuplicateFavouritesRefused() throws Exception {
        openAndLoad();
        // Reaching row 14 first fetches the second page before the last row is requested.
        rowName(14);
        longClick(32);
        // A locked channel is refused with a toast alone, and no dialog is opened.
        assertEquals("Cannot add lock channel to favorites.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        longClick(2);
        press(ShadowDialog.getLatestDialog(), R.id.dialog_okay);
        longClick(2);
        press(ShadowDialog.getLatestDialog(), R.id.dialog_okay);
        // A second add of the same channel is refused, so the channel is stored once.
        assertEquals("Already In Favorites.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void censoredGenreAsksForTheParentalPin() throws Exception {
        openAndLoad();
        // Genre row 5 is censored, so selecting it opens the parental PIN dialog instead of
        // loading it.
        chooseGenre(5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pin = dialog.findViewById(R.id.lock_et);
        press(dialog, R.id.lock_ok_button);
        // An empty PIN is rejected before any comparison is made.
        assertEquals("Field cannot be empty", ShadowToast.getTextOfLatestToast());
        pin.setText("1111");
        press(dialog, R.id.lock_ok_button);
        assertEquals("Incorrect Pin", ShadowToast.getTextOfLatestToast());
        // After a wrong PIN the dialog stays open and the list still shows All's 33 channels.
        assertTrue(dialog.isShowing());
        assertEquals(33, activity.chanList.getAdapter().getCount());

        pin.setText("0000");
        press(dialog, R.id.lock_ok_button);
        assertFalse(dialog.isShowing());
        // The accepted PIN closes the dialog and loads the censored genre's 3 channels.
        until("the censored genre", () -> activity.chanList.getAdapter().getCount() == 3 && rowName(0).equals("Night Owl"));
    }

    @Test
    public void lockedChannelOfAllAsksForTheParentalPin() throws Exception {
        openAndLoad();
        rowName(14);
        click(32);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No link is requested for the locked channel until the PIN is accepted.
        assertEquals(0, plays("133"));
        ((EditText) dialog.findViewById(R.id.lock_et)).setText("0000");
        press(dialog, R.id.lock_ok_button);
        assertFalse(dialog.isShowing());
        until("the locked channel", () -> plays("133") == 1);
    }

    @Test
    public void dpadRightOpensTheGuideAndBackPlaysAgain() throws Exception {
        openAndLoad();
        // right from the genres moves to the channels, right on a channel opens its guide
        activity.catsList.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(activity.chanList.hasFocus());
        click(2);
        until("playing", () -> activity.getVideoTracks() != null);
        // RIGHT on a playing channel starts the guide screen for a result.
        activity.chanList.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TvGuideActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing releases the player; the old track selector is kept so the test can show that a
        // new one is built on resume.
        controller.pause();
        Object released = activity.getTrackSelector();

        ActivityController<TvGuideActivity> guide = Robolectric.buildActivity(TvGuideActivity.class, intent).setup();
        ListView programs = guide.get().findViewById(R.id.guide_list);
        until("the guide", () -> programs.getAdapter().getCount() > 0);
        // The guide header shows the channel's one-based number, two spaces, then its name.
        assertEquals("3  Business Desk", ((TextView) guide.get().findViewById(R.id.guide_channel)).getText().toString());
        // Each programme line holds a start time and an end time, three spaces, then text that may
        // span several lines.
        assertTrue(programs.getAdapter().getItem(0).toString().matches("(?s)\\d\\d:\\d\\d - \\d\\d:\\d\\d   .+"));
        guide.get().onBackPressed();
        assertTrue(guide.get().isFinishing());

        // The canceled result is delivered by hand, as the guide finishing after BACK would return
        // it.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        // Resuming builds a fresh player, requests link 103 a second time, and the new selector
        // maps tracks.
        until("playing again", () -> plays("103") == 2 && activity.getTrackSelector() != released
                && activity.getTrackSelector().getCurrentMappedTrackInfo() != null);
    }

    @Test
    public void expiredAccountGetsNoChannels() throws Exception {
        open(EXPIRED);
        // The download task is waited on because, for this account, no adapter ever appears to
        // signal that it is done.
        until("the download to end", () -> activity.currentDownloadTask.getStatus() == AsyncTask.Status.FINISHED);
        idle(100);
        // The status that the expired login leaves is 1, and neither list gets an adapter.
        assertEquals(1, Constants.stalkerProtocolStatus);
        assertNull(activity.catsList.getAdapter());
        assertNull(activity.chanList.getAdapter());
    }
}
