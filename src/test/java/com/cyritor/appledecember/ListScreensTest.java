/*
 * Drives the movie and series list screens for both the portal (StalkerProtocol) and Xtream back
 * ends, against a StubServer started from an edited copy of the data file. setUp adds an empty
 * category "19" to each catalogue, sets the portal's page size to 2, starts the server and points
 * Constants and StalkerProtocol at it. It also clears the static catalogues and number maps so
 * that one test's data cannot leak into the next. Portal tests log in with portalLogin, and Xtream
 * tests fill ChannelManager1 through xtreamLoad's posts to the player API. Each test clicks
 * categories, items or seasons, checks the player intent that gets started, and checks that its
 * link answers 200 on the server.
 */
package com.cyritor.appledecember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyritor.appledecember.Config.Constants;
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

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The movie and series lists, portal and Xtream, each from its catalogue to the player's intent. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    static final String VLC = "com.cyritor.appledecember.VlcMoviesPlayerActivity";
    StubServer server;

    /** The stand-in's data with one empty category more in each catalogue, and the portal's pages of 2. */
    @Before
    public void setUp() throws Exception {
        File file = new File("stubs/data/server.json");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // With page_size 2, the portal grid has to fetch in pages: the six items of "All" take
        // three pages, as the first test asserts.
        data.getJSONObject("stalker").put("page_size", 2).getJSONArray("vod_categories").put(new JSONObject().put("id", "19").put("title", "Empty"));
        data.getJSONObject("xtream").getJSONArray("vod_categories").put(new JSONObject().put("category_id", "19").put("category_name", "Empty"));
        // The edits go to a temporary copy, so the file under stubs/data is left unchanged; the
        // copy is deleted when the JVM exits.
        File copy = File.createTempFile("server", ".json");
        copy.deleteOnExit();
        Files.write(copy.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(copy);
        server.useForConstants();
        StalkerProtocol.setAjaxLoader(Constants.Base_Loader);
        StalkerProtocol.setPortalClient(Constants.Base_Client);
        // These are static collections that xtreamLoad appends to, so they must be emptied before
        // each test.
        ChannelManager1.clearAll();
        MovieCategory.numberMap.clear();
        TvSeriesCategory.numberMap.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks the condition before each wait, so a condition that is already true returns at once.
     * Each round idles the main looper for 20 ms so that results posted from background threads
     * get handled. The test fails with "timed out" after 20 s.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void click(Activity a, int id, int position) {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
        // Clicks with a null view and an id equal to the position, so the screens' item listeners
        // must not depend on the clicked view.
        list.performItemClick(null, position, position);
    }

    /** HomeActivity's login with the device's MAC (StalkerClient). */
    static void portalLogin() throws Exception {
        StalkerThread.setServer(new Server(1, Constants.Base_Url, "00:1A:79:00:00:01"));
        CountDownLatch done = new CountDownLatch(1);
        // The callback counts the latch down on its first call, whatever connecting says. If no
        // call comes within 20 s, the assertion fails.
        new StalkerClient(RuntimeEnvironment.getApplication(), connecting -> done.countDown()).start();
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** HomeActivity's Xtream loaders: categories, then the items that register in them. */
    void xtreamLoad(String catAction, String itemsAction, boolean movies) throws Exception {
        // The screens read the server and credentials from Constants, and post() sends the same
        // user and password in its body.
        Constants.ServerName = server.base();
        Constants.ServerUserName = "alice";
        Constants.ServerPassword = "alice123";
        // Categories are added before any item is parsed, so the items have their categories to
        // land in.
        JSONArray cats = new JSONArray(post("action=" + catAction));
        for (int i = 0; i < cats.length(); i++) {
            if (movies) {
                ChannelManager1.movieCategories.add(MovieCategory.FROMJson(cats.getJSONObject(i)));
            } else {
                ChannelManager1.tvSeriesCategories.add(TvSeriesCategory.FROMJson(cats.getJSONObject(i)));
            }
        }
        JSONArray items = new JSONArray(post("action=" + itemsAction));
        for (int i = 0; i < items.length(); i++) {
            if (movies) {
                MovieChannels.FROMJson(items.getJSONObject(i));
            } else {
                TvSeriesChannels.FROMJson(items.getJSONObject(i));
            }
        }
    }

    static String post(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.ServerName + Constants.playerApiURL).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("username=alice&password=alice123&" + form).getBytes(StandardCharsets.UTF_8));
        }
        // The "\\A" delimiter makes the whole body a single token; an empty body makes next()
        // throw.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    static int status(String url) throws Exception {
        // Opens a fresh connection on each call and returns only the HTTP response code, without
        // reading the body.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    static String count(Activity a) {
        return ((TextView) a.findViewById(R.id.items_count)).getText().toString();
    }

    @Test
    public void portalMovieOpensTheChosenPlayerOnItsLink() throws Exception {
        portalLogin();
        MoviesGridActivity a = Robolectric.buildActivity(MoviesGridActivity.class).setup().get();
        // the grid asks for the next page while its end is in sight
        waitFor(() -> a.rows.size() == 6);
        assertEquals(3, a.pagesLoaded);
        assertEquals("All", a.categories.get(0).getTitle());
        assertEquals(5, a.categories.size());
        assertEquals("6 / 6", count(a));

        click(a, R.id.cat_list, 1);
        // Category 1 holds three items, and its second row, "Quiet Harbour", is the one clicked
        // next.
        waitFor(() -> a.rows.size() == 3);
        assertEquals("3 / 3", count(a));
        assertEquals("Quiet Harbour", a.rows.get(1)[0]);
        click(a, R.id.items_grid, 1);
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand out the intent. getNextStartedActivity
        // consumes each start, so the later wait sees only the new one.
        waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        Intent i = started[0];
        assertEquals(VLC, i.getComponent().getClassName());
        assertEquals(202, i.getIntExtra("vId", 0));
        assertEquals("Quiet Harbour", i.getStringExtra("orgName"));
        assertEquals("Quiet Harbour", i.getStringExtra("name"));
        assertEquals("vod", i.getStringExtra("vodOrSeries"));
        assertEquals("A fishing town keeps a secret.", i.getStringExtra("description"));
        assertEquals(200, status(i.getStringExtra("url")));

        // Switching "tvplayeris" to "ijkp" changes which player class the next click starts;
        // commit() writes it synchronously, before that click.
        a.getSharedPreferences("Preferences", 0).edit().putString("tvplayeris", "ijkp").commit();
        click(a, R.id.items_grid, 0);
        waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals("com.cyritor.appledecember.IjkNewMoviesPlayerActivity", started[0].getComponent().getClassName());

        // Position 4 is the empty category "19". One page loads with no rows, and the count shows
        // the list_empty string instead of "0 / 0".
        click(a, R.id.cat_list, 4);
        waitFor(() -> a.pagesLoaded == 1);
        assertTrue(a.rows.isEmpty());
        assertEquals(a.getString(R.string.list_empty), count(a));
    }

    @Test
    public void portalSeasonOpensVlcOnItsEpisodes() throws Exception {
        portalLogin();
        TvSeriesGridActivity a = Robolectric.buildActivity(TvSeriesGridActivity.class).setup().get();
        // Waits for all three categories and for loading to clear, so that the click lands on a
        // filled list.
        waitFor(() -> a.categories.size() == 3 && !a.loading);
        click(a, R.id.cat_list, 1);
        waitFor(() -> a.pagesLoaded == 1);
        assertEquals(1, a.rows.size());
        assertEquals("Harbour Lights", a.rows.get(0)[0]);
        click(a, R.id.items_grid, 0);
        View seasons = a.findViewById(R.id.season_list);
        waitFor(() -> seasons.getVisibility() == View.VISIBLE);
        assertEquals(2, a.seasons.size());

        click(a, R.id.season_list, 1);
        // A season click starts the player synchronously, so no waitFor is needed here.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(VLC, i.getComponent().getClassName());
        assertEquals(Arrays.asList("1", "2"), i.getStringArrayListExtra("series"));
        assertEquals(2, i.getIntExtra("seasonNo", 0));
        assertEquals("Season 2", i.getStringExtra("seasonNameNumberIs"));
        assertEquals(0, i.getIntExtra("epPos", -1));
        assertEquals("series", i.getStringExtra("vodOrSeries"));
        assertEquals("Harbour Lights", i.getStringExtra("orgName"));
        // the player's episode link, as getTvSeriesTempLinkTask asks for it
        String url = StalkerProtocol.createSeriesTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(),
                i.getStringExtra("cmd"), i.getStringArrayListExtra("series").get(1), "");
        // Rebuilds the episode link from StalkerThread's session (MAC, host, auth), the intent's
        // cmd and the second entry of "series", which is "2".
        assertEquals(200, status(url));

        // Back with the season list showing only hides that list and leaves the activity open.
        a.onBackPressed();
        assertEquals(View.GONE, seasons.getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void xtreamMovieOpensThePlayerOnItsStream() throws Exception {
        xtreamLoad("get_vod_categories", "get_vod_streams", true);
        MoviesOneActivity a = Robolectric.buildActivity(MoviesOneActivity.class).setup().get();
        // The Xtream screen reads the preloaded ChannelManager1 data at once, so the count "2" is
        // there right after setup, with no slash form.
        assertEquals("2", count(a));
        click(a, R.id.items_grid, 1);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(VLC, i.getComponent().getClassName());
        assertEquals("Quiet Harbour", i.getStringExtra("orgName"));
        // The stream link has the form base/movie/user/password/id.extension; here the second item
        // has id 1002 and extension mkv.
        assertEquals(server.base() + "/movie/alice/alice123/1002.mkv", i.getStringExtra("url"));
        assertEquals(200, status(i.getStringExtra("url")));

        // Position 2 on this screen is the added empty category "19".
        click(a, R.id.cat_list, 2);
        assertEquals(a.getString(R.string.list_empty), count(a));
    }

    @Test
    public void xtreamSeasonOpensVlcOnTheLoadedEpisodes() throws Exception {
        xtreamLoad("get_series_categories", "get_series", false);
        TvSeriesOneActivity a = Robolectric.buildActivity(TvSeriesOneActivity.class).setup().get();
        click(a, R.id.items_grid, 0);
        View seasons = a.findViewById(R.id.season_list);
        waitFor(() -> seasons.getVisibility() == View.VISIBLE);
        // Season numbers come out of the loaded episodes in order, 1 then 2.
        assertEquals(Arrays.asList(1, 2), a.seasonNumbers);

        click(a, R.id.season_list, 1);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(VLC, i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("isM3uSeries", false));
        assertEquals(2, i.getIntExtra("seasonNo", 0));
        assertEquals("City Detectives", i.getStringExtra("orgName"));
        // The episodes of season 2 are held in the static seasonChannelsHashMap, and its second
        // episode carries id "5022".
        assertEquals("5022", ChannelManager1.seasonChannelsHashMap.get(2).getEpisodes().get(1).getEpisodeId());
        assertEquals(200, status(i.getStringExtra("url")));
        assertEquals("City Detectives21", i.getStringExtra("name"));
    }
}
