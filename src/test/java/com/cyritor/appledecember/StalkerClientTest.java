/*
 * Calls StalkerClient and StalkerProtocol against a StubServer portal. The tests check the
 * returned models, the error codes, and the static state left in Constants and StalkerThread.
 * login builds a Server for a chosen MAC, installs it in StalkerThread, starts a StalkerClient,
 * and blocks on a latch until the client reports it has stopped connecting. Every protocol call
 * afterwards takes its MAC, host and token from StalkerThread through the small helpers. Tests
 * cover live channels with paging, EPG and play logs, the settings PIN and watchdog messages, VOD
 * and series links, account states, token renewal, and an unreachable server.
 */
package com.cyritor.appledecember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyritor.appledecember.Config.Constants;
import com.cyritor.appledecember.Models.Category;
import com.cyritor.appledecember.Models.Channel;
import com.cyritor.appledecember.Models.ChannelEPG;
import com.cyritor.appledecember.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** StalkerClient and StalkerProtocol against the stand-in portal, as HomeActivity, Settings and the players call them. */
@RunWith(RobolectricTestRunner.class)
public class StalkerClientTest {
    /**
     * Each MAC selects an account state in the stub data. As the tests show, ACTIVE logs in,
     * NEEDS_LOGIN needs a username and password, EXPIRED ends with status 1, and NOT_ACTIVE ends
     * with status 2.
     */
    static final String ACTIVE = "00:1A:79:00:00:01", NEEDS_LOGIN = "00:1A:79:00:00:02",
            EXPIRED = "00:1A:79:00:00:03", NOT_ACTIVE = "00:1A:79:00:00:04";
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(new File("stubs/data/server.json"));
        // useForConstants must run first, because the next two lines copy paths out of Constants
        // into StalkerProtocol.
        server.useForConstants();
        StalkerProtocol.setAjaxLoader(Constants.Base_Loader);
        StalkerProtocol.setPortalClient(Constants.Base_Client);
    }

    @After
    public void tearDown() {
        // serverDown stops the server itself and sets the field to null.
        if (server != null) {
            server.stop();
        }
    }

    /** HomeActivity.onConnecting: the portal at Base_Url with the device's MAC; waits for setConnecting(false). */
    static void login(String mac, String user, String pass) throws InterruptedException {
        Server s = new Server(1, Constants.Base_Url, mac);
        // Credentials are attached only when a username is given.
        if (user != null) {
            s.setCredential(user, pass);
            s.useCredential(true);
        }
        // The client reads its portal from StalkerThread, so the server is installed before the
        // client starts.
        StalkerThread.setServer(s);
        CountDownLatch done = new CountDownLatch(1);
        // The callback receives the connecting flag, and only false releases the latch, whether
        // the login succeeded or failed.
        StalkerClient client = new StalkerClient(RuntimeEnvironment.getApplication(), connecting -> {
            if (!connecting) {
                done.countDown();
            }
        });
        client.start();
        // Waits at most 20 seconds, then requires the client to have stopped running.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertFalse(client.isRunning());
    }

    /**
     * mac, host and auth return what the last login left in StalkerThread, and auth is null after
     * a failed login.
     */
    static String mac() {
        return StalkerThread.getMac();
    }

    static String host() {
        return StalkerThread.getHost();
    }

    static String auth() {
        return StalkerThread.getAuth();
    }

    static int get(String url) throws Exception {
        // Only the status code is read, and the connection is closed in finally even when reading
        // the code throws.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void liveTv() throws Exception {
        login(ACTIVE, null, null);
        assertEquals(0, StalkerProtocol.getLastError());
        // A normal login leaves the status at -1. Statuses 1 and 2 appear only for expired and
        // not-active accounts, as accountStates shows.
        assertEquals(-1, Constants.stalkerProtocolStatus);
        assertNotNull(auth());

        Vector<Category> genres = StalkerProtocol.getGenres(mac(), host(), auth());
        // There are five genres: the first is the catch-all with id "*", and the last is flagged
        // as censored.
        assertEquals(5, genres.size());
        Category all = genres.get(0);
        assertEquals("*", all.getId());
        assertTrue(all.getTitle().equalsIgnoreCase("ALL"));
        assertEquals(1, genres.get(4).getCensored());

        // the first page, then the rest as ExoNormalPlayerActivity pages on: (pos / per page) to +1
        Vector<Channel> first = StalkerProtocol.getChannelsOfCat(mac(), host(), auth(), all, 0, 1);
        // The stub serves 14 channels per page out of 33, so pages one to three hold 14, 14 and 5.
        // The category accumulates all 33, and the last one, at index 32, is number 33 and
        // censored.
        assertEquals(14, first.size());
        assertEquals(33, all.getTotalItems());
        assertEquals(14, all.getMaxPageItems());
        assertEquals(14, StalkerProtocol.getChannelsOfCat(mac(), host(), auth(), all, 1, 2).size());
        assertEquals(5, StalkerProtocol.getChannelsOfCat(mac(), host(), auth(), all, 2, 3).size());
        assertEquals(33, all.getChannels().size());
        Channel last = all.getChannels().get(32);
        assertEquals("33", last.channelNumber());
        assertEquals("Red Room", last.channelName());
        assertTrue(last.isCensored());
        assertFalse(first.get(0).isCensored());
        // Paging a single genre returns only its own channels, 8 here, and sets that genre's
        // total.
        Vector<Channel> kids = StalkerProtocol.getChannelsOfCat(mac(), host(), auth(), genres.get(3), 0, 1);
        assertEquals(8, kids.size());
        assertEquals(8, genres.get(3).getTotalItems());

        // play: the command after its prefix, as ExoNormalPlayerActivity.playChannel cuts it
        Channel ch = first.get(2);
        assertTrue(ch.useTmpLink());
        // Everything after the first space of the stream URL is passed on as the command.
        String cmd = ch.streamUrl().substring(ch.streamUrl().indexOf(' ') + 1);
        String url = StalkerProtocol.createTmpUrl(mac(), host(), auth(), cmd);
        // The temporary link points into the stub server's /stream/ path and answers 200. A
        // changed file name gets 404, so only issued links are served.
        assertTrue(url, url.startsWith(server.base() + "/stream/"));
        assertEquals(200, get(url));
        assertEquals(404, get(url.replace(".ts", "x.ts")));
        // An unknown channel command gives an empty string rather than a link.
        assertEquals("", StalkerProtocol.createTmpUrl(mac(), host(), auth(), "http://localhost/ch/999_"));

        ChannelEPG epg = StalkerProtocol.getShortEpg(mac(), host(), auth(), "" + ch.channelId());
        // There are ten programmes, and the first one spans the current time. Its duration is in
        // seconds, hence the factor of 1000.
        assertEquals(10, epg.getPrograms().size());
        ChannelEPG.Program now = epg.getPrograms().get(0);
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(now.time).getTime();
        assertTrue(start <= System.currentTimeMillis() && System.currentTimeMillis() < start + now.duration * 1000);
        // Each programme's end time in 24-hour text equals the next programme's start, and t_time
        // is the start in 12-hour form with AM/PM.
        assertEquals(now.t_time_to_24, epg.getPrograms().get(1).t_time_24);
        assertEquals(new SimpleDateFormat("hh:mm aa").format(start), now.t_time);

        // The stub records play, stop and favourites calls per MAC, in order, and the play entry
        // names channel 103.
        StalkerProtocol.setTvPlayLog(mac(), host(), auth(), ch.channelId(), ch.getChannelLinkId());
        StalkerProtocol.setTvStopLog(mac(), host(), auth());
        StalkerProtocol.sendFavChannels(mac(), host(), auth(), "101,102");
        assertEquals(Arrays.asList("play 103", "stop", "fav 101,102"), server.stalker.history(ACTIVE));
    }

    @Test
    public void homeServices() throws Exception {
        login(ACTIVE, null, null);
        // getParentPassInfoTask, then sendParentPassInfoTask from the PIN read to HomeActivity's default
        StalkerProtocol.getSettingsInfo(mac(), host(), auth());
        // The settings call stores the PIN both in Constants and in StalkerProtocol.
        assertEquals("0000", Constants.parentPassword);
        assertEquals("0000", StalkerProtocol.getParentPassword());
        // A wrong current PIN and a mismatched confirmation both answer "error". Only the stored
        // PIN with two matching new values answers "true", and reading the settings again then
        // returns 3911.
        assertEquals("error", StalkerProtocol.sendParentPassInfo(mac(), host(), auth(), "1111", "3911", "3911"));
        assertEquals("error", StalkerProtocol.sendParentPassInfo(mac(), host(), auth(), "0000", "3911", "3912"));
        assertEquals("true", StalkerProtocol.sendParentPassInfo(mac(), host(), auth(), Constants.parentPassword, "3911", "3911"));
        StalkerProtocol.getSettingsInfo(mac(), host(), auth());
        assertEquals("3911", Constants.parentPassword);

        StalkerProtocol.getWatchDogInfo(mac(), host(), auth());
        // The watchdog poll stores the event id, message status and message text in Constants.
        // Sending the event id back acknowledges it, so the next poll leaves the message empty.
        assertEquals("7", Constants.deviceEventId);
        assertEquals("1", Constants.deviceMessageStatus);
        assertTrue(Constants.deviceMessage.startsWith("Your subscription"));
        StalkerProtocol.sendWatchDogInfo(mac(), host(), auth(), Constants.deviceEventId);
        StalkerProtocol.getWatchDogInfo(mac(), host(), auth());
        assertEquals("", Constants.deviceMessage);

        // The flag is cleared first so only testTvSeriesCategory can set it.
        Constants.hasTvSeries = false;
        StalkerProtocol.testTvSeriesCategory(mac(), host(), auth());
        assertTrue(Constants.hasTvSeries);

        // the next login reads the changed PIN with the profile
        login(ACTIVE, null, null);
        assertEquals("3911", StalkerProtocol.getParentPassword());
    }

    @Test
    public void moviesAndSeries() throws Exception {
        login(ACTIVE, null, null);
        Vector<Category> cats = StalkerProtocol.getVodCategories(mac(), host(), auth());
        // The second VOD category has id "10" and three movies on its first page.
        assertEquals("10", cats.get(1).getId());
        Vector<JSONObject> movies = StalkerProtocol.getVodOfCat(mac(), host(), auth(), cats.get(1), 0, 1);
        assertEquals(3, movies.size());
        assertEquals(3, cats.get(1).getTotalItems());
        // The movie's cmd becomes a link the stub serves, and the play log records the movie id
        // 201.
        String url = StalkerProtocol.createVodTmpUrl(mac(), host(), auth(), movies.get(0).getString("cmd"), "", "");
        assertEquals(200, get(url));
        StalkerProtocol.setVodPlayLog(mac(), host(), auth(), movies.get(0).getString("id"), url);
        assertEquals(Arrays.asList("play 201"), server.stalker.history(ACTIVE));

        Category crime = StalkerProtocol.getSeriesCategories(mac(), host(), auth()).get(1);
        // The first series of the second series category has two seasons, and the second season
        // holds two episodes.
        JSONObject series = StalkerProtocol.getSeriesOfCat(mac(), host(), auth(), crime, 0, 1).get(0);
        assertEquals("Harbour Lights", series.getString("name"));
        Vector<JSONObject> seasons = StalkerProtocol.getSeriesSeasons(mac(), host(), auth(), crime.getId(), series.getString("id"));
        assertEquals(2, seasons.size());
        JSONObject second = seasons.get(1);
        assertEquals(2, second.getJSONArray("series").length());
        // VlcMoviesPlayerActivity: the season's cmd and an episode number
        assertEquals(200, get(StalkerProtocol.createSeriesTmpUrl(mac(), host(), auth(), second.getString("cmd"), "2", "")));
        // Episode 3 does not exist in that season, so no link is made.
        assertEquals("", StalkerProtocol.createSeriesTmpUrl(mac(), host(), auth(), second.getString("cmd"), "3", ""));
        // IjkNewMoviesPlayerActivity: the episode's file (the stand-in's episode ids are SEASON:N), then "/media/file_ID.mpg"
        String file = StalkerProtocol.getPlayerVodFiles(mac(), host(), auth(), crime.getId(), series.getInt("id"), 1,
                second.getString("id"), second.getString("id") + ":2");
        // The returned file id is wrapped into a command with episode 2, and the resulting link
        // contains that episode's stream path.
        String link = StalkerProtocol.createVodTmpUrl(mac(), host(), auth(), "/media/file_" + file + ".mpg", "2", "");
        assertTrue(link, link.contains("/stream/stalker/episode/301_2_2"));
    }

    @Test
    public void accountStates() throws Exception {
        login(NEEDS_LOGIN, null, null);
        // Without credentials, the NEEDS_LOGIN account fails and gets no token, and a wrong
        // password fails the same way. The right password logs in, reads PIN 1234 with the
        // profile, and lists the five genres.
        assertTrue(StalkerProtocol.getLastError() != 0);
        assertEquals(-1, Constants.stalkerProtocolStatus);
        assertNull(auth());
        login(NEEDS_LOGIN, "kitchen", "wrong");
        assertTrue(StalkerProtocol.getLastError() != 0);
        assertNull(auth());
        login(NEEDS_LOGIN, "kitchen", "secret");
        assertEquals(0, StalkerProtocol.getLastError());
        assertEquals("1234", StalkerProtocol.getParentPassword());
        assertEquals(5, StalkerProtocol.getGenres(mac(), host(), auth()).size());

        // HomeActivity: an error with status 1 is "Account Expired", no error with status 2 "not active"
        login(EXPIRED, null, null);
        assertTrue(StalkerProtocol.getLastError() != 0);
        // An expired account sets an error along with status 1. A not-active account sets no error
        // but gives status 2 and leaves no token.
        assertEquals(1, Constants.stalkerProtocolStatus);
        login(NOT_ACTIVE, null, null);
        assertEquals(0, StalkerProtocol.getLastError());
        assertEquals(2, Constants.stalkerProtocolStatus);
        assertNull(auth());

        // and they stay so: a player's fresh token gets nothing from the portal
        login(EXPIRED, null, null);
        // getBearer still hands out a token, but getProfiles with it returns 1, the genres come
        // back empty, and the last error is 403.
        String token = StalkerProtocol.getBearer(mac(), host());
        assertEquals(1, StalkerProtocol.getProfiles(mac(), host(), token, RuntimeEnvironment.getApplication()));
        assertTrue(StalkerProtocol.getGenres(mac(), host(), token).isEmpty());
        assertEquals(403, StalkerProtocol.getLastError());
    }

    /** ExoNormalPlayerActivity.AsyncTuneRunnable: a refused token (403) is renewed and the link asked again. */
    @Test
    public void badTokenRetried() throws Exception {
        login(ACTIVE, null, null);
        // A token the portal never issued makes createTmpUrl return an empty string and leaves 403
        // as the last error.
        StalkerThread.setAuth("0123456789ABCDEF");
        assertEquals("", StalkerProtocol.createTmpUrl(mac(), host(), auth(), "http://localhost/ch/101_"));
        assertEquals(403, StalkerProtocol.getLastError());
        // The renewed token is stored in StalkerThread, and getProfiles with it returns 0 before
        // the link is requested again. That request then answers 200 with no error.
        String bearer = StalkerProtocol.getBearer(mac(), host());
        StalkerThread.setAuth(bearer);
        assertEquals(0, StalkerProtocol.getProfiles(mac(), host(), bearer, RuntimeEnvironment.getApplication()));
        assertEquals(200, get(StalkerProtocol.createTmpUrl(mac(), host(), auth(), "http://localhost/ch/101_")));
        assertEquals(0, StalkerProtocol.getLastError());
    }

    @Test
    public void serverDown() throws Exception {
        // The server is stopped and the field set to null so tearDown skips it.
        server.stop();
        server = null;
        // login still returns, because the client reports it has stopped connecting after the
        // failure. An error is set, the status stays -1, and no token is kept.
        login(ACTIVE, null, null);
        assertTrue(StalkerProtocol.getLastError() != 0);
        assertEquals(-1, Constants.stalkerProtocolStatus);
        assertNull(auth());
        // With no server, the short EPG is null and a channel link is an empty string.
        assertNull(StalkerProtocol.getShortEpg(mac(), host(), auth(), "101"));
        assertEquals("", StalkerProtocol.createTmpUrl(mac(), host(), auth(), "http://localhost/ch/101_"));
    }
}
