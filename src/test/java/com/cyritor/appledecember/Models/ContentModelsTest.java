/*
 * Checks the parsers that turn server JSON into live, movie, series, episode, genre and EPG
 * objects, and the time and percent helpers in Utilities. Parsing has side effects: most FROMJson
 * calls register the object in a static map and append it to the channel list of the category with
 * the same id. The static maps and both channel managers outlive a single test, so clearCaches
 * empties them before every test. Without that, objects from one test would show up in the next.
 * Listings are written with single quotes and turned into JSON by json(), and EPG entries are
 * built by listing().
 */
package com.cyritor.appledecember.Models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyritor.appledecember.ChannelManager;
import com.cyritor.appledecember.ChannelManager1;
import com.cyritor.appledecember.Utils.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ContentModelsTest {

    @Before
    public void clearCaches() {
        LiveCategory.numberMap.clear();
        LiveChannels.channelMap.clear();
        MovieCategory.numberMap.clear();
        MovieChannels.vodStreamIdMap.clear();
        TvSeriesCategory.numberMap.clear();
        TvSeriesChannels.seriesStreamIdMap.clear();
        // Both managers are cleared as well, because liveCategories, seasonChannelsHashMap and the
        // Stalker category list read below are held in them.
        ChannelManager1.clearAll();
        ChannelManager.clearAll();
    }

    /**
     * Every single quote becomes a double quote, so listings can be written inside Java strings
     * without escapes; a value that itself contained an apostrophe would be corrupted.
     */
    private static JSONArray json(String text) throws Exception {
        return new JSONArray(text.replace('\'', '"'));
    }

    /** As HomeActivity loads live TV: categories (one hidden), then the streams. */
    @Test
    public void liveListingFillsMapsCategoriesAndRows() throws Exception {
        // All three categories are parsed, but Sports is kept out of
        // ChannelManager1.liveCategories, as a hidden category would be; it is still reachable
        // through LiveCategory.numberMap, so its channel can attach to it.
        JSONArray cats = json("[{'category_id':'1','category_name':'News','parent_id':0},"
                + "{'category_id':'2','category_name':'Sports','parent_id':0},"
                + "{'category_id':'3','category_name':'Kids','parent_id':0}]");
        for (int i = 0; i < cats.length(); i++) {
            LiveCategory cat = LiveCategory.FROMJson(cats.getJSONObject(i));
            if (!cat.getCatName().equals("Sports")) {
                ChannelManager1.liveCategories.add(cat);
            }
        }
        // The streams cover a full record, one with explicit nulls for stream_icon and tv_archive,
        // and one with both keys missing; the checks below expect null and missing alike to read
        // back as "" for the icon and "0" for the archive, with numbers read back as strings.
        JSONArray streams = json("[{'num':1,'name':'News One','stream_type':'live','stream_id':101,"
                + "'stream_icon':'http://x/1.png','category_id':'1','tv_archive':1},"
                + "{'num':2,'name':'Goal TV','stream_id':201,'stream_icon':null,'category_id':'2','tv_archive':null},"
                + "{'num':3,'name':'Toons','stream_id':301,'category_id':'3'}]");
        for (int i = 0; i < streams.length(); i++) {
            LiveChannels.FROMJson(streams.getJSONObject(i));
        }

        // The expected array is the two fixed entries All and Favourites followed by the shown
        // categories in the order added, so the hidden Sports must not appear.
        assertArrayEquals(new String[]{"All", "Favourites", "News", "Kids"},
                ChannelManager1.getLiveCatString(RuntimeEnvironment.getApplication()));
        LiveChannels goal = LiveChannels.channelMap.get("Goal TV");
        assertEquals("201", goal.getStreamId());
        assertEquals("2", goal.getNum());
        assertEquals("", goal.getStreamIcon());
        assertEquals("0", goal.getTvArchive());
        assertEquals("", LiveChannels.channelMap.get("Toons").getStreamIcon());
        assertEquals("0", LiveChannels.channelMap.get("Toons").getTvArchive());
        assertEquals("1", LiveChannels.channelMap.get("News One").getTvArchive());
        // assertSame proves the hidden category's list holds the very object stored in channelMap,
        // not an equal copy.
        assertSame(goal, LiveCategory.numberMap.get("2").getChannels().get(0));
        // "All" holds the channels of the categories shown only.
        Vector<LiveChannels> all = ChannelManager1.getAllChannels();
        // Of three channels, Goal TV belongs to the hidden Sports category, leaving 2.
        assertEquals(2, all.size());
        assertEquals("News One", all.get(0).getName());
        assertEquals("Toons", all.get(1).getName());
    }

    @Test
    public void vodAndSeriesListingsRegisterByIdAndCategory() throws Exception {
        // Each category is parsed before its item, so the item has a list to join; the numeric ids
        // come back as string keys, 1002 as "1002" and 501 as "501".
        MovieCategory drama = MovieCategory.FROMJson(json("[{'category_id':'10','category_name':'Drama'}]").getJSONObject(0));
        MovieChannels movie = MovieChannels.FROMJson(json("[{'stream_id':1002,'name':'Quiet Harbour','stream_icon':'',"
                + "'category_id':'10','container_extension':'mkv','rating':'6.8'}]").getJSONObject(0));
        assertSame(movie, MovieChannels.vodStreamIdMap.get("1002"));
        assertSame(movie, drama.getChannels().get(0));
        assertEquals("mkv", movie.getContainerExtension());

        TvSeriesCategory crime = TvSeriesCategory.FROMJson(json("[{'category_id':'20','category_name':'Crime'}]").getJSONObject(0));
        TvSeriesChannels series = TvSeriesChannels.FROMJson(json("[{'series_id':501,'name':'City Detectives',"
                + "'cover':null,'category_id':'20'}]").getJSONObject(0));
        assertSame(series, TvSeriesChannels.seriesStreamIdMap.get("501"));
        assertSame(series, crime.getChannels().get(0));
        // A null cover reads back as "", like the null icons of live channels.
        assertEquals("", series.getCover());
    }

    @Test
    public void seriesInfoKeyedBySeasonNumber() throws Exception {
        // The episodes object is keyed by the strings "1" and "2", but the map is read with
        // Integer keys 1 and 2; the seasons array is empty yet two seasons appear, so the entries
        // come from the episodes object.
        SeasonChannels.FROMJson(new JSONObject(("{'seasons':[],'episodes':{"
                + "'1':[{'id':'5011','episode_num':1,'title':'a','container_extension':'mp4','info':{}}],"
                + "'2':[{'id':'5021','episode_num':1,'container_extension':'mkv'},"
                + "{'id':'5022','episode_num':2,'container_extension':'mkv'}]}}").replace('\'', '"')));
        assertEquals(2, ChannelManager1.seasonChannelsHashMap.size());
        Vector<EpisodeChannels> second = ChannelManager1.seasonChannelsHashMap.get(2).getEpisodes();
        assertEquals("5022", second.get(1).getEpisodeId());
        assertEquals("mkv", second.get(1).getEpisodeExt());
        // episode_num is sent as the number 2 and read back as the string "2".
        assertEquals("2", second.get(1).getEpisodeNum());
        assertEquals("5011", ChannelManager1.seasonChannelsHashMap.get(1).getEpisodes().get(0).getEpisodeId());
    }

    /**
     * Builds one EPG entry as the server sends it: title and description Base64-encoded from
     * UTF-8, start and end as server-local time strings; the description is "About " plus the
     * title, so the two decoded fields can be told apart.
     */
    private static JSONObject listing(String start, String end, String title) throws Exception {
        Base64.Encoder b64 = Base64.getEncoder();
        return new JSONObject().put("title", b64.encodeToString(title.getBytes(StandardCharsets.UTF_8)))
                .put("description", b64.encodeToString(("About " + title).getBytes(StandardCharsets.UTF_8)))
                .put("start", start).put("end", end);
    }

    @Test
    public void shortEpgTurnsServerTimesIntoDeviceZone() throws Exception {
        ZoneId berlin = ZoneId.of("Europe/Berlin"), newYork = ZoneId.of("America/New_York");
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm"), day = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // The device clock is fixed at 23:40 Berlin time on 2024-01-15, ten minutes into the
        // programme below.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(ZonedDateTime.of(2024, 1, 15, 23, 40, 0, 0, berlin).toInstant().toEpochMilli());

        // On air across the server's midnight: 23:30 to 00:30 Berlin is 17:30 to 18:30 in New York.
        M3uShortEpg onAir = M3uShortEpg.fromJSON(listing("2024-01-15 23:30:00", "2024-01-16 00:30:00", "Nachtcafé"),
                berlin, newYork, now, hm, "2024-01-15", day);
        assertEquals("17:30", onAir.getStartTime());
        assertEquals("18:30", onAir.getEndTime());
        // The é in the title checks that the decoded bytes are read as UTF-8.
        assertEquals("Nachtcafé", onAir.getTitle());
        assertEquals("About Nachtcafé", onAir.getDescription());

        // A programme already over, and one without readable times, are left out.
        assertNull(M3uShortEpg.fromJSON(listing("2024-01-15 22:30:00", "2024-01-15 23:30:00", "Old"),
                berlin, newYork, now, hm, "2024-01-15", day));
        // Empty start and end strings yield null rather than an exception.
        assertNull(M3uShortEpg.fromJSON(listing("", "", "None"), berlin, newYork, now, hm, "2024-01-15", day));
    }

    @Test
    public void stalkerGenresRowsAndCensoredGenre() throws Exception {
        // The list has the catch-all id "*" titled ALL, and genre 9 marked censored.
        JSONArray genres = json("[{'id':'*','title':'ALL','censored':0},{'id':'5','title':'News','censored':0},"
                + "{'id':'9','title':'Night','censored':1}]");
        Vector<Category> cats = new Vector<>();
        for (int i = 0; i < genres.length(); i++) {
            cats.add(Category.fromJSON(genres.getJSONObject(i)));
        }
        ChannelManager.updateCategories(cats, RuntimeEnvironment.getApplication());
        // Favourites is inserted right after the first genre, ALL, and the rest keep server order.
        assertEquals(java.util.Arrays.asList("ALL", "Favourites", "News", "Night"), ChannelManager.getCategoriesString());

        // The two channels differ in every flag: the first sends strings ("1"), a null logo and a
        // cmds array; the second sends use_http_tmp_link as the number 0 and has no tv_archive,
        // censored or cmds key.
        JSONArray list = json("[{'id':7,'number':'12','name':'Late','logo':null,'cmd':'ffrt http://h/7',"
                + "'use_http_tmp_link':'1','tv_archive':'1','censored':'0','tv_genre_id':'9','cmds':[{'id':70}]},"
                + "{'id':8,'number':'13','name':'Day','cmd':'http://h/8','use_http_tmp_link':0,'tv_genre_id':'5'}]");
        Channel late = Channel.fromJSON(list.getJSONObject(0)), day = Channel.fromJSON(list.getJSONObject(1));
        // Late's own censored value is "0", so its true result comes from its genre 9 being marked
        // censored in updateCategories above.
        assertTrue(late.isCensored());
        assertFalse(day.isCensored());
        assertTrue(late.useTmpLink());
        assertFalse(day.useTmpLink());
        // The link id is the id of the first cmds entry, 70, not the channel id 7.
        assertEquals(70, late.getChannelLinkId());
        assertEquals("", late.logoUrl());
        assertEquals("0", day.getArchive());
    }

    @Test
    public void stalkerShortEpgTimesInDeviceZone() throws Exception {
        // Program formatting follows the JVM default zone and locale, so both are set here and
        // restored in finally, keeping other tests on their defaults.
        TimeZone before = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Locale.setDefault(Locale.US);
        try {
            // 19:05 UTC is 14:05 in New York in January (UTC−5), while the "time" text says 20:05;
            // the expected values show the times come from start_timestamp. The stop is 5400 s (90
            // min) later: 15:35, or 03:35 PM.
            long start = ZonedDateTime.of(2024, 1, 15, 19, 5, 0, 0, ZoneId.of("UTC")).toEpochSecond();
            ChannelEPG epg = ChannelEPG.fromJSON(new JSONArray().put(new JSONObject().put("time", "2024-01-15 20:05:00")
                    .put("name", "Film").put("descr", "d").put("duration", 5400)
                    .put("start_timestamp", start).put("stop_timestamp", start + 5400)));
            ChannelEPG.Program p = epg.getPrograms().get(0);
            assertEquals("02:05 PM", p.t_time);
            assertEquals("03:35 PM", p.t_time_to);
            assertEquals("14:05", p.t_time_24);
            assertEquals("15:35", p.t_time_to_24);
            assertEquals(5400, p.duration);
        } finally {
            TimeZone.setDefault(before);
            Locale.setDefault(locale);
        }
    }

    @Test
    public void timeAndPercentConversionsAtTheirEdges() {
        Utilities u = new Utilities();
        // Negative input is clamped to 0:00; hours appear only from one hour up: 3665000 ms is 1 h
        // 1 min 5 s, giving "1:01:05".
        assertEquals("0:00", u.milliSecondsToTimer(0));
        assertEquals("0:00", u.milliSecondsToTimer(-5000));
        assertEquals("59:59", u.milliSecondsToTimer(3599999));
        assertEquals("1:00:00", u.milliSecondsToTimer(3600000));
        assertEquals("1:01:05", u.milliSecondsToTimer(3665000));

        // A zero or negative total gives 0 instead of dividing by it, and a position past the
        // total is capped at 100.
        assertEquals(0, u.getProgressPercentage(5000, 0));
        assertEquals(0, u.getProgressPercentage(5000, -1));
        assertEquals(50, u.getProgressPercentage(1800000, 3600000));
        assertEquals(100, u.getProgressPercentage(4000000, 3600000));

        // Percent is mapped back to milliseconds: 50 % of 3600000 is 1800000, 101 is capped at the
        // full 3600000, and a zero total gives 0.
        assertEquals(1800000, u.progressToTimer(50, 3600000));
        assertEquals(3600000, u.progressToTimer(101, 3600000));
        assertEquals(0, u.progressToTimer(50, 0));
    }
}
