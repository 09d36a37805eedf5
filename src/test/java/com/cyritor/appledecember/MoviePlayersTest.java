/*
 * Drives the VLC and Ijk movie players under Robolectric the way the movie and series screens
 * launch them, against a local StubServer loaded from stubs/data/server.json. The server also
 * keeps, per MAC, a history of what the portal was told. setUp points Constants and
 * StalkerProtocol at that server and logs in before each test. It also clears the players' static
 * PlayerDB so each test's resume table belongs to its own application. Playback time moves only
 * when a test advances the main looper's clock through idleFor or waitFor, and the helpers read
 * the labels, send keys and touches, and work the dialogs.
 */
package com.cyritor.appledecember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyritor.appledecember.Config.Constants;
import com.cyritor.appledecember.Database.PlayerDB;
import com.cyritor.appledecember.Models.SeasonChannels;
import com.cyritor.appledecember.stub.StubServer;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.videolan.libvlc.MediaPlayer;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/** The movie players as the movie and series screens start them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MoviePlayersTest {
    /**
     * MAC logs in and selects the server's history for this device; MOVIE is sent as name and
     * orgName and is the key the resume table is checked under.
     */
    static final String MAC = "00:1A:79:00:00:01", MOVIE = "The Long Road";
    /**
     * Started fresh in setUp and stopped in tearDown for each test.
     */
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(new File("stubs/data/server.json"));
        server.useForConstants();
        StalkerProtocol.setAjaxLoader(Constants.Base_Loader);
        StalkerProtocol.setPortalClient(Constants.Base_Client);
        // Login comes before any player starts, since movie() reads the mac, host and auth from
        // StalkerThread.
        StalkerClientTest.login(MAC, null, null);
        // the players keep their resume table in a static; each test has a new application
        ReflectionHelpers.setStaticField(VlcMoviesPlayerActivity.class, "playerDB", null);
        ReflectionHelpers.setStaticField(IjkNewMoviesPlayerActivity.class, "playerDB", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets the main looper and its clock run (100 ms a step) while the server answers. */
    static void waitFor(BooleanSupplier ok) throws InterruptedException {
        // Runs at most 500 rounds of 100 ms, so 50 s of looper time; the 10 ms real sleep gives
        // the server's and player's background threads time to answer between rounds. If the
        // condition still fails, the final assertTrue fails the test.
        for (int i = 0; i < 500 && !ok.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(ok.getAsBoolean());
    }

    static void idleFor(long seconds) {
        // Advances the main looper's clock in one step, running every task posted for that span,
        // such as the player's periodic progress updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** As MoviesGridActivity starts a player: the portal's temporary link for the movie's cmd. */
    Intent movie(Class<? extends Activity> player) {
        // The movie's cmd is turned into the portal's temporary link for this session, with empty
        // strings for the last two arguments.
        String url = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(),
                StalkerThread.getAuth(), "/media/201.mpg", "", "");
        return new Intent(RuntimeEnvironment.getApplication(), player).putExtra("url", url)
                .putExtra("name", MOVIE).putExtra("orgName", MOVIE).putExtra("vId", 201)
                .putExtra("logo", server.base() + "/stream/poster201.jpg").putExtra("vodOrSeries", "vod");
    }

    static <T extends Activity> T playing(ActivityController<T> c) throws InterruptedException {
        // setup() takes the activity through create, start and resume; the player counts as
        // playing once the total label shows the full length, 1:52:00, that is 112 minutes or 6720
        // s.
        T a = c.setup().get();
        waitFor(() -> text(a, R.id.songTotalDurationLabel).equals("1:52:00"));
        return a;
    }

    /** The position the player's label shows, in seconds. */
    static int shown(Activity a) {
        int seconds = 0;
        // Reads M:SS or H:MM:SS; for "1:01:05" the running sum goes 1, 61, 3665.
        for (String part : text(a, R.id.songCurrentDurationLabel).split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part);
        }
        return seconds;
    }

    static void assertShown(int seconds, Activity a) {
        // Allows 1.5 s either way, since the label shows whole seconds and is refreshed on a
        // timer.
        assertEquals(seconds, shown(a), 1.5);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void key(Activity a, int code) {
        // A full press is a down event then an up event.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idling runs the work the click posted, so the next dialog exists before the caller looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void choose(Dialog d, String row) {
        ListView list = d.findViewById(R.id.series_ep_listview);
        // Each row view is built from the adapter; the first whose text equals row is clicked, and
        // no match fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (((TextView) v.findViewById(R.id.tvtext_item)).getText().toString().equals(row)) {
                list.performItemClick(v, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    static ArrayList<String> rows(Dialog d) {
        ListView list = d.findViewById(R.id.series_ep_listview);
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvtext_item)).getText().toString());
        }
        return out;
    }

    static int drawable(Activity a, int id) {
        // Reports the resource the icon's drawable was made from, so play and pause icons can be
        // told apart.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Leaves through Back: controls hidden first, then the exit dialog's Exit. */
    static void exitVlc(VlcMoviesPlayerActivity a) {
        // While the controls are showing, Back only hides them, so a second Back is needed to
        // reach the exit dialog.
        if (a.findViewById(R.id.player_controls_layout).getVisibility() == View.VISIBLE) {
            key(a, KeyEvent.KEYCODE_BACK);
        }
        key(a, KeyEvent.KEYCODE_BACK);
        click(ShadowDialog.getLatestDialog(), R.id.exit_ok_button);
        assertTrue(a.isFinishing());
    }

    static void exitIjk(IjkNewMoviesPlayerActivity a) {
        if (a.findViewById(R.id.player_controls_layout).getVisibility() == View.VISIBLE) {
            key(a, KeyEvent.KEYCODE_BACK);
        }
        // The Ijk player finishes on this Back with no exit dialog to confirm.
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    static void drag(View bar, float share) {
        // x lies at share of the bar's inner width between its paddings, so 0.5 is the middle of
        // the track; a down and up at that x sets the bar there.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * share;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void vlcPlaysMovieWithTitlePosterAndPortalLogs() throws Exception {
        ActivityController<VlcMoviesPlayerActivity> c = Robolectric.buildActivity(VlcMoviesPlayerActivity.class, movie(VlcMoviesPlayerActivity.class));
        VlcMoviesPlayerActivity a = playing(c);
        assertEquals(MOVIE, text(a, R.id.player_vod_name));
        assertNotNull(((ImageView) a.findViewById(R.id.player_vod_logo)).getDrawable());
        // The portal must be told "play 201", the vId passed in the intent.
        waitFor(() -> server.stalker.history(MAC).contains("play 201"));
        idleFor(30);
        assertShown(30, a);
        // Pausing the activity must report "stop" to the portal.
        c.pause();
        waitFor(() -> server.stalker.history(MAC).contains("stop"));
    }

    @Test
    public void vlcLeftMidFilmReleasesItsPlayerAndGoesOnWhereItWas() throws Exception {
        ActivityController<VlcMoviesPlayerActivity> c = Robolectric.buildActivity(VlcMoviesPlayerActivity.class, movie(VlcMoviesPlayerActivity.class));
        VlcMoviesPlayerActivity a = playing(c);
        // The private player is read by reflection so the test can check it was released, not just
        // paused.
        MediaPlayer first = ReflectionHelpers.getField(a, "mMediaPlayer");
        idleFor(30);
        c.pause().stop();
        assertTrue(first.isReleased());
        // After the restart a new player continues from 30 s, so one more second of play shows 31.
        c.restart().resume();
        waitFor(() -> ReflectionHelpers.<MediaPlayer>getField(a, "mMediaPlayer").isPlaying());
        idleFor(1);
        assertShown(31, a);
    }

    @Test
    public void vlcSeeksWithDpadAndDragAndPausesWithCenter() throws Exception {
        VlcMoviesPlayerActivity a = playing(Robolectric.buildActivity(VlcMoviesPlayerActivity.class, movie(VlcMoviesPlayerActivity.class)));
        idleFor(60);
        // Each Right press adds 10 s to the target shown in the overlay: 60 + 3 × 10 = 90 s,
        // "1:30"; two more seconds of play give 92. One Left press takes 10 s off: 92 − 10 + 2 =
        // 84.
        for (int i = 0; i < 3; i++) {
            key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.forward_backward_layout).getVisibility());
        assertEquals("1:30 / 1:52:00", text(a, R.id.sec_forward));
        idleFor(2);
        assertEquals(View.GONE, a.findViewById(R.id.forward_backward_layout).getVisibility());
        assertShown(92, a);
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        idleFor(2);
        assertShown(84, a);

        drag(a.findViewById(R.id.progressBar), 0.5f);
        idleFor(1);
        // Half of 6720 s is 3360 s, 56:00, and one second of play follows.
        assertShown(56 * 60 + 1, a); // 50 % of 112 minutes

        // Center toggles pause: the icon becomes the play image and the position holds through 60
        // s of looper time, then a second Center resumes and 10 s later the label has moved 10 s.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(R.drawable.startplay, drawable(a, R.id.play_pause_img));
        assertEquals(View.VISIBLE, a.findViewById(R.id.player_upper_layout).getVisibility());
        int paused = shown(a);
        idleFor(60);
        assertShown(paused, a);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(R.drawable.pauseplay, drawable(a, R.id.play_pause_img));
        idleFor(10);
        assertShown(paused + 10, a);
    }

    @Test
    public void resumeIsOfferedPastTheFirstMinuteAndForgottenInTheLast() throws Exception {
        VlcMoviesPlayerActivity a = playing(Robolectric.buildActivity(VlcMoviesPlayerActivity.class, movie(VlcMoviesPlayerActivity.class)));
        // 125 s is past the first minute, so on exit the position is stored in PlayerDB under the
        // title as a millisecond string, about 125000.
        idleFor(125);
        exitVlc(a);
        PlayerDB db = new PlayerDB(RuntimeEnvironment.getApplication());
        assertEquals(125000, Integer.parseInt(db.getChannelTime(MOVIE)), 1000);

        a = playing(Robolectric.buildActivity(VlcMoviesPlayerActivity.class, movie(VlcMoviesPlayerActivity.class)));
        // Opening the same title again shows a dialog with Resume and Start over; Resume continues
        // from 125 s, so one second later the label shows 126.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertNotNull(offer.findViewById(R.id.dialog_start));
        click(offer, R.id.dialog_resume);
        idleFor(1);
        assertShown(126, a);

        // 111:06 of 112:00: within the last minute the title counts as seen
        ReflectionHelpers.<MediaPlayer>getField(a, "mMediaPlayer").setPosition(6666f / 6720f);
        exitVlc(a);
        assertFalse(db.checkExist().contains(MOVIE));
    }

    @Test
    public void vlcMenuChoosesAudioAndSubtitleTracksAndBackAsksBeforeLeaving() throws Exception {
        VlcMoviesPlayerActivity a = playing(Robolectric.buildActivity(VlcMoviesPlayerActivity.class, movie(VlcMoviesPlayerActivity.class)));
        MediaPlayer player = ReflectionHelpers.getField(a, "mMediaPlayer");
        // Menu opens a dialog whose audio and subtitle buttons each open a list; the chosen row
        // maps to the player's own track id, 2 for Deutsch and 4 for Français, not to the row
        // index.
        key(a, KeyEvent.KEYCODE_MENU);
        Dialog menu = ShadowDialog.getLatestDialog();
        click(menu, R.id.audio_track_bt);
        Dialog audio = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("English", "Deutsch"), rows(audio));
        choose(audio, "Deutsch");
        assertEquals(2, player.getAudioTrack());

        click(menu, R.id.subtitle_track_bt);
        Dialog subtitles = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Disable", "English", "Français"), rows(subtitles));
        choose(subtitles, "Français");
        assertEquals(4, player.getSpuTrack());
        click(menu, R.id.exit_bt);
        assertFalse(menu.isShowing());

        // Six seconds lets the controls hide, so one Back goes straight to the exit dialog; Cancel
        // closes it and playback carries on.
        idleFor(6); // the controls hide
        key(a, KeyEvent.KEYCODE_BACK);
        Dialog exit = ShadowDialog.getLatestDialog();
        click(exit, R.id.exit_cancel_button);
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());
        assertTrue(player.isPlaying());
    }

    @Test
    public void ijkPlaysMovieAndSwitchesAudioWhereItWas() throws Exception {
        IjkNewMoviesPlayerActivity a = playing(Robolectric.buildActivity(IjkNewMoviesPlayerActivity.class, movie(IjkNewMoviesPlayerActivity.class)));
        assertEquals(MOVIE, text(a, R.id.player_vod_name));
        waitFor(() -> server.stalker.history(MAC).contains("play 201"));
        idleFor(90);
        // On the Ijk player Menu opens the audio list directly.
        key(a, KeyEvent.KEYCODE_MENU);
        Dialog audio = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("English", "Deutsch"), rows(audio));
        choose(audio, "Deutsch");
        // The condition allows the player field to be null while the track switch is under way.
        waitFor(() -> {
            IjkMediaPlayer p = ReflectionHelpers.getField(a, "ijkMediaPlayer");
            return p != null && p.getSelectedTrack(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO) == 2;
        });
        idleFor(1);
        // The switch keeps the position: 90 s plus one second gives 91, which is also what is
        // saved on exit.
        assertShown(91, a);
        exitIjk(a);
        assertEquals(91000, Integer.parseInt(new PlayerDB(RuntimeEnvironment.getApplication()).getChannelTime(MOVIE)), 1000);
    }

    @Test
    @Config(qualifiers = "large")
    public void ijkOnATabletHidesTheSystemBarsAgain() throws Exception {
        IjkNewMoviesPlayerActivity a = playing(Robolectric.buildActivity(IjkNewMoviesPlayerActivity.class, movie(IjkNewMoviesPlayerActivity.class)));
        View decor = a.getWindow().getDecorView();
        // Clearing the flags and reporting the change mimics the bars coming back; with the large
        // qualifier the activity must set SYSTEM_UI_FLAG_FULLSCREEN again in response.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0); // the bars came back
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void resumeEdges() throws Exception {
        PlayerDB db = new PlayerDB(RuntimeEnvironment.getApplication());
        VlcMoviesPlayerActivity a = playing(Robolectric.buildActivity(VlcMoviesPlayerActivity.class, movie(VlcMoviesPlayerActivity.class)));
        idleFor(45);
        exitVlc(a); // within the first minute nothing is kept
        assertFalse(db.checkExist().contains(MOVIE));

        // 9000000 ms is 150 minutes, longer than the 112-minute movie.
        db.addChannel(MOVIE, "9000000"); // past the length: no offer, it plays on
        a = playing(Robolectric.buildActivity(VlcMoviesPlayerActivity.class, movie(VlcMoviesPlayerActivity.class)));
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_resume));
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(a, "mMediaPlayer").isPlaying());
        exitVlc(a);

        db.updateChannel(MOVIE, "600000"); // Start over forgets it
        a = playing(Robolectric.buildActivity(VlcMoviesPlayerActivity.class, movie(VlcMoviesPlayerActivity.class)));
        // Start over deletes the saved entry and playback begins at zero, so five seconds later
        // the label shows 5.
        click(ShadowDialog.getLatestDialog(), R.id.dialog_start);
        assertFalse(db.checkExist().contains(MOVIE));
        idleFor(5);
        assertShown(5, a);
    }

    @Test
    public void vlcTellsWhenTheAddressDoesNotAnswer() throws Exception {
        // The URL is replaced with a server path that yields no stream, and the player must report
        // it with a toast.
        Intent gone = movie(VlcMoviesPlayerActivity.class).putExtra("url", server.base() + "/stream/gone.mp4");
        Robolectric.buildActivity(VlcMoviesPlayerActivity.class, gone).setup();
        waitFor(() -> "Streamxxxx error...".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ijkForgetsAMovieSeenToTheEndButNotOneThatFailed() throws Exception {
        PlayerDB db = new PlayerDB(RuntimeEnvironment.getApplication());
        db.addChannel(MOVIE, "600000");
        Intent gone = movie(IjkNewMoviesPlayerActivity.class).putExtra("url", server.base() + "/stream/gone.mp4");
        IjkNewMoviesPlayerActivity a = Robolectric.buildActivity(IjkNewMoviesPlayerActivity.class, gone).setup().get();
        // The failed open sets isErrorOccured; the saved 600000 stays, so a playback that failed
        // is not treated as watched to the end.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(a, "isErrorOccured"));
        assertTrue(db.checkExist().contains(MOVIE));

        IjkNewMoviesPlayerActivity b = playing(Robolectric.buildActivity(IjkNewMoviesPlayerActivity.class, movie(IjkNewMoviesPlayerActivity.class)));
        click(ShadowDialog.getLatestDialog(), R.id.dialog_resume);
        idleFor(1);
        // The saved 600000 ms is 600 s, plus one second of play.
        assertShown(601, b);
        // 99 % of 6720 s is 6652.8 s, about 1:50:53, so 70 more seconds run to the end and the
        // entry is removed.
        drag(b.findViewById(R.id.progressBar), 0.99f); // to 99 %: 1:50:53
        idleFor(70);
        assertFalse(db.checkExist().contains(MOVIE));
    }

    /** As TvSeriesGridActivity starts a portal season: its cmd and episode numbers. */
    Intent portalSeason(int epPos) {
        // cmd points at season 1's media, series lists the episode numbers, and epPos is the index
        // in that list to start from.
        return new Intent(RuntimeEnvironment.getApplication(), VlcMoviesPlayerActivity.class)
                .putExtra("cmd", "/media/s301_1.mpg").putStringArrayListExtra("series", new ArrayList<>(Arrays.asList("1", "2", "3")))
                .putExtra("epPos", epPos).putExtra("seasonNo", 1).putExtra("seasonNameNumberIs", "1")
                .putExtra("name", "Harbour Lights").putExtra("orgName", "Harbour Lights").putExtra("vodOrSeries", "series");
    }

    static String playingUrl(VlcMoviesPlayerActivity a) {
        MediaPlayer p = ReflectionHelpers.getField(a, "mMediaPlayer");
        // The URL counts only while the player is actually playing; otherwise "" is returned, so a
        // waitFor cannot match the URL of a player that has stopped.
        return p != null && p.isPlaying() ? ReflectionHelpers.getField(a, "movieStreamUrl") : "";
    }

    @Test
    public void vlcPortalSeriesPlaysTheChosenEpisodeThenTheNext() throws Exception {
        VlcMoviesPlayerActivity a = Robolectric.buildActivity(VlcMoviesPlayerActivity.class, portalSeason(0)).setup().get();
        // Index 0 plays an URL containing /episode/301_1_1_; clicking grid row 1 switches to
        // 301_1_2_, and letting its 45 minutes run moves on to 301_1_3_.
        waitFor(() -> playingUrl(a).contains("/episode/301_1_1_"));
        GridView grid = a.findViewById(R.id.series_episodes_gridview);
        assertEquals(3, grid.getAdapter().getCount());
        waitFor(() -> text(a, R.id.songTotalDurationLabel).equals("45:00"));

        grid.performItemClick(null, 1, 1);
        waitFor(() -> playingUrl(a).contains("/episode/301_1_2_"));
        idleFor(45 * 60);
        waitFor(() -> playingUrl(a).contains("/episode/301_1_3_"));
        // channelName ends in 13 here, season 1 and the third episode; the other series test below
        // expects 12 for its second episode.
        assertEquals("Harbour Lights13", ReflectionHelpers.getField(a, "channelName"));
    }

    @Test
    public void vlcXtreamSeriesPlaysTheSeasonFromTheMapEpisodeAfterEpisode() throws Exception {
        // This series is played from the server's player API: the user name and password in
        // Constants appear in each episode URL, /series/alice/alice123/<id>.mp4.
        Constants.ServerName = server.base();
        Constants.ServerUserName = "alice";
        Constants.ServerPassword = "alice123";
        String info = new String(new URL(server.base() + Constants.playerApiURL
                + "?username=alice&password=alice123&action=get_series_info&series_id=501").openStream().readAllBytes(), "UTF-8");
        // The parsed season map in ChannelManager1 is where the player takes its episodes from
        // when isM3uSeries is set, since the intent carries no episode list.
        SeasonChannels.FROMJson(new JSONObject(info)); // as the series screen keeps it
        Intent season = new Intent(RuntimeEnvironment.getApplication(), VlcMoviesPlayerActivity.class)
                .putExtra("isM3uSeries", true).putExtra("seasonNo", 1).putExtra("epPos", 0)
                .putExtra("name", "City Detectives").putExtra("orgName", "City Detectives").putExtra("vodOrSeries", "series");
        VlcMoviesPlayerActivity a = Robolectric.buildActivity(VlcMoviesPlayerActivity.class, season).setup().get();
        assertEquals(3, ((GridView) a.findViewById(R.id.series_episodes_gridview)).getAdapter().getCount());
        // the three episodes last 41, 42 and 43 minutes
        waitFor(() -> text(a, R.id.songTotalDurationLabel).equals("41:00"));
        idleFor(41 * 60);
        waitFor(() -> text(a, R.id.songTotalDurationLabel).equals("42:00"));
        // The second episode's id is 5012 with extension mp4.
        assertEquals(server.base() + "/series/alice/alice123/5012.mp4", ReflectionHelpers.getField(a, "movieStreamUrl"));
        assertEquals("City Detectives12", ReflectionHelpers.getField(a, "channelName"));
        idleFor(42 * 60);
        waitFor(() -> text(a, R.id.songTotalDurationLabel).equals("43:00"));
    }

    @Test
    public void theLastEpisodeEndsWithoutAnother() throws Exception {
        // Starting at the last index, 2: after its 45 minutes nothing follows, the player is no
        // longer playing and episodePos has moved one past the list, to 3.
        VlcMoviesPlayerActivity a = Robolectric.buildActivity(VlcMoviesPlayerActivity.class, portalSeason(2)).setup().get();
        waitFor(() -> playingUrl(a).contains("/episode/301_1_3_"));
        idleFor(45 * 60);
        // A short real sleep lets background threads finish before a last idle of the looper.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", playingUrl(a));
        assertEquals(3, (int) ReflectionHelpers.<Integer>getField(a, "episodePos"));
    }
}
