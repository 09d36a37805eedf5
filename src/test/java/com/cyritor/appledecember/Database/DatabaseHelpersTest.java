/*
 * Exercises the app's SQLite helper classes under Robolectric. Each test builds a helper on the
 * application context, writes rows and reads them back, sometimes through a second helper instance
 * to show the rows persist beyond the object that wrote them. Favourite channels are kept per
 * list, and URL punctuation (colons, slashes, dots, dashes) is dropped from the list name, so two
 * spellings of one portal address share rows. The other helpers keep unique favourite names, a
 * resume time per title, a single last-played row, and hidden categories per named table.
 */
package com.cyritor.appledecember.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.cyritor.appledecember.Models.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelpersTest {
    /**
     * The tests take each table as empty when they begin; for example, the last-played test
     * asserts null before any write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a Channel whose fields all follow from the id: id 7 gives number "107", a logo and
     * stream address ending in "/7", and archive "1".
     */
    private static Channel channel(int id, String name, boolean tmpLink) {
        Channel ch = new Channel();
        ch.id = id;
        ch.number = String.valueOf(id + 100);
        ch.name = name;
        ch.logoUrl = "http://logo/" + id;
        ch.archive = "1";
        ch.streamUrl = "ffrt http://h/" + id;
        ch.useTmpLink = tmpLink;
        return ch;
    }

    @Test
    public void favChannelsKeptPerListAndCleanedNamesShareOneTable() {
        FavChannelsDB db = new FavChannelsDB(context);
        String list = "http://portal-1.example:8080/c/";
        // The apostrophe and double quotes in the name must come back unchanged when the rows are
        // read.
        db.insertFavChannel(channel(7, "Bob's \"Late\" TV", true), list);
        db.insertFavChannel(channel(8, "Day", false), list);

        // Reading with the cleaned form of the list address finds the rows written under the full
        // address, in insertion order.
        Vector<Channel> read = db.getFavChannelsData("httpportal1example8080c");
        assertEquals(2, read.size());
        Channel late = read.get(0);
        assertEquals(7, late.channelId());
        assertEquals("107", late.channelNumber());
        assertEquals("Bob's \"Late\" TV", late.channelName());
        assertEquals("ffrt http://h/7", late.streamUrl());
        assertEquals("1", late.getArchive());
        assertTrue(late.useTmpLink());
        assertFalse(read.get(1).useTmpLink());
        // Reading also registers each channel in Channel.channelMap under its name, as the very
        // same object that was returned.
        assertSame(late, Channel.channelMap.get("Bob's \"Late\" TV"));
        assertEquals(Arrays.asList(7, 8), db.getFavChannelsIdList(list));

        assertTrue(db.checkAlreadyExist(8, list));
        // A freshly built Channel with the same id removes the row, so deletion does not depend on
        // the stored instance.
        db.deleteFavChannel(channel(8, "Day", false), list);
        assertFalse(db.checkAlreadyExist(8, list));
        // Another list keeps its own favourites; a new one starts empty.
        assertTrue(db.getFavChannelsData("http://other:80").isEmpty());
        assertFalse(db.checkAlreadyExist(7, "http://other:80"));
        // Truncating affects only this list's rows.
        db.truncateTable(list);
        assertTrue(db.getFavChannelsData(list).isEmpty());
        // Any other character stays part of the list's name.
        String odd = "9 Bob's \"TV\"; list";
        db.insertFavChannel(channel(9, "Nine", false), odd);
        assertEquals(Arrays.asList(9), db.getFavChannelsIdList(odd));
        assertTrue(db.checkAlreadyExist(9, odd));
        // Dropping the quotes gives a different, empty list, so quotes are not stripped the way
        // URL punctuation is.
        assertTrue(db.getFavChannelsData("9 Bob's TV; list").isEmpty());
    }

    @Test
    public void favouriteNamesListRefusesADuplicate() {
        FavouriteDB db = new FavouriteDB(context);
        db.addChannel("http://srvBob's TV");
        db.addChannel("http://srvNews");
        // A repeated name must raise SQLiteConstraintException rather than be ignored or stored
        // twice.
        try {
            db.addChannel("http://srvBob's TV");
            fail("a name already stored must be refused");
        } catch (SQLiteConstraintException expected) {
        }
        // After the refused insert, the list still holds the two names in insertion order.
        assertEquals(Arrays.asList("http://srvBob's TV", "http://srvNews"), db.allChannels());
        db.removeChannel("http://srvBob's TV");
        // Removing a name that was never stored does nothing and does not throw.
        db.removeChannel("http://srvMissing");
        assertEquals(Arrays.asList("http://srvNews"), new FavouriteDB(context).allChannels());
    }

    @Test
    public void resumeTimesPerName() {
        PlayerDB db = new PlayerDB(context);
        db.addChannel("Ocean's Eleven", "125000");
        // The time is stored and returned as the same string.
        assertEquals("125000", db.getChannelTime("Ocean's Eleven"));
        // The update replaces the value, and a new helper on the same context reads the new one.
        db.updateChannel("Ocean's Eleven", "250000");
        assertEquals("250000", new PlayerDB(context).getChannelTime("Ocean's Eleven"));
        // checkExist returns the titles that have a stored time.
        assertEquals(Arrays.asList("Ocean's Eleven"), db.checkExist());
        // A name with no row gives the default time.
        assertEquals("60000", db.getChannelTime("Unknown's"));
        db.removeChannel("Ocean's Eleven");
        assertTrue(db.checkExist().isEmpty());
        // After removal the title falls back to the default time again.
        assertEquals("60000", db.getChannelTime("Ocean's Eleven"));
    }

    @Test
    public void lastPlayedChannelIsOneRow() {
        LastPlayerChannelInfoDB db = new LastPlayerChannelInfoDB(context);
        // On an empty table both getters return null rather than an empty string.
        assertNull(db.getLastChannelCatId());
        assertNull(db.getLastChannelName());
        // Removing with no row present must not throw.
        db.removeChannel();
        db.addOrUpdateChannel("3", "Kid's", "Tom's TV");
        // A second call replaces the single row instead of adding one, so all three fields come
        // from the latest call.
        db.addOrUpdateChannel("5", "Late 'n' Live", "Joe's");
        LastPlayerChannelInfoDB again = new LastPlayerChannelInfoDB(context);
        assertEquals("5", again.getLastChannelCatId());
        assertEquals("Late 'n' Live", again.getLastChannelCatName());
        assertEquals("Joe's", again.getLastChannelName());
        again.removeChannel();
        // The removal done through the second instance is seen through the first.
        assertNull(db.getLastChannelCatId());
    }

    @Test
    public void hiddenPlayerCategoriesPerTable() {
        PlayerCatDatabase db = new PlayerCatDatabase(context);
        db.insertCatData("http://srvKid's", PlayerCatDatabase.TABLE_CAT);
        db.insertCatData("http://srvDrama", PlayerCatDatabase.TABLE_MOVIE_CAT);
        // Reading by the literal table names must find what was written through the constants.
        assertEquals(Arrays.asList("http://srvKid's"), db.getCategoryData("catptable"));
        assertEquals(Arrays.asList("http://srvDrama"), db.getCategoryData("movieptable"));
        // A table that was never written to reads as an empty list, not null.
        assertTrue(db.getCategoryData("seriesptable").isEmpty());
        db.deleteCategory("http://srvKid's", PlayerCatDatabase.TABLE_CAT);
        // Deleting a value that is not stored leaves the table as it is.
        db.deleteCategory("http://srvMissing", PlayerCatDatabase.TABLE_MOVIE_CAT);
        assertTrue(db.getCategoryData(PlayerCatDatabase.TABLE_CAT).isEmpty());
        db.truncateTable(PlayerCatDatabase.TABLE_MOVIE_CAT);
        assertTrue(db.getCategoryData(PlayerCatDatabase.TABLE_MOVIE_CAT).isEmpty());
    }

    @Test
    public void hiddenPortalCategoriesApartFromPlayerOnes() {
        CatDatabase db = new CatDatabase(context);
        db.insertCatData("Kid's", CatDatabase.TABLE_SER_CAT);
        // Unlike FavouriteDB, this helper stores the same name twice.
        db.insertCatData("Kid's", CatDatabase.TABLE_SER_CAT);
        assertEquals(Arrays.asList("Kid's", "Kid's"), db.getCategoryData(CatDatabase.TABLE_SER_CAT));
        // The player helper's series table is separate from this helper's, so it stays empty.
        assertTrue(new PlayerCatDatabase(context).getCategoryData(PlayerCatDatabase.TABLE_SER_CAT).isEmpty());
        db.deleteCategory("Kid's", CatDatabase.TABLE_SER_CAT);
        // A single delete removes every row with the name, including the duplicate.
        assertTrue(db.getCategoryData(CatDatabase.TABLE_SER_CAT).isEmpty());
    }
}
