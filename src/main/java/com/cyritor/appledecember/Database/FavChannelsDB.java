/*
 * Stores favourite channels in the "favtvchannelsdb2" database, with one table per list name
 * created on demand rather than in onCreate. Every public operation first turns the list name into
 * a table name with correctTableString, then runs createTableIfNotExist. Because of this, reading,
 * deleting or truncating a list that was never written works on an empty table instead of failing.
 * Table names reach SQL only through quoteName. Reading a list also registers each of its channels
 * in the shared Channel.channelMap and Channel.numberMap.
 */
package com.cyritor.appledecember.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyritor.appledecember.Models.Channel;

import java.util.Vector;

public class FavChannelsDB extends SQLiteOpenHelper{
    private static final String DATABASE_NAME                   = "favtvchannelsdb2";
    private static final int DATABASE_VERSION                 = 2;
    private static final String KEY_ID                  = "id";
    private static final String KEY_CH_ID               = "chId";
    private static final String KEY_CH_NUMBER           = "chNumber";
    private static final String KEY_CH_NAME             = "chName";
    private static final String KEY_CH_LOGO             = "chLogo";
    private static final String KEY_CH_ARCHIVE          = "chArchive";
    private static final String KEY_CH_STREAM           = "chStreamUrl";
    private static final String KEY_CH_TEMP             = "chTempUrl";
    private static final String TAG = "FavChannelsDB";
    /**
     * Written into the chTempUrl column to record a channel's useTmpLink flag. getFavChannelsData
     * maps this text back to a boolean.
     */
    public static String TRUE_STRING                    = "true";
    public static String FALSE_STRING                   = "false";
    public FavChannelsDB (Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate (SQLiteDatabase db)
    {

    }

    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // onCreate builds no tables, so an upgrade leaves every existing list table and its rows
        // as they are.
        onCreate(db);
    }

    /**
     * Takes an already cleaned name. The statement has no IF NOT EXISTS, so calling it for a table
     * that already exists makes execSQL throw; createTableIfNotExist does the check first.
     */
    public void createTable(String TABLE_NAME)
    {
        SQLiteDatabase db = getWritableDatabase();
        String createCat = "CREATE TABLE " + quoteName(TABLE_NAME) + "(" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                KEY_CH_ID + " TEXT, " +
                KEY_CH_NUMBER + " TEXT, " +
                KEY_CH_NAME + " TEXT, " +
                KEY_CH_LOGO + " TEXT," +
                KEY_CH_ARCHIVE + " TEXT," +
                KEY_CH_STREAM + " TEXT," +
                KEY_CH_TEMP + " TEXT" + ")";
        db.execSQL(createCat);
        db.close();
    }

    public boolean isTableExist(String tableName) {
        SQLiteDatabase db = getReadableDatabase();
        // sqlite_master stores the bare name without the quotes that quoteName adds, so the
        // cleaned, unquoted name is what must be passed here. DISTINCT keeps one row even when
        // indexes on the same table carry this tbl_name too.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        if(cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Appends one row per call without looking for an earlier row with the same channel id, so
     * repeated calls store duplicate rows. checkAlreadyExist can tell whether the id is already in
     * the list.
     */
    public void insertFavChannel (Channel channelObject, String tableName)
    {
        //create table string corrected
        String CORRECTED_TABLE_STRING = correctTableString(tableName);
        // Creating the table first means the first favourite added to a new list also creates that
        // list.
        createTableIfNotExist(CORRECTED_TABLE_STRING);
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CH_ID, channelObject.channelId());
        values.put(KEY_CH_NUMBER, channelObject.channelNumber());
        values.put(KEY_CH_NAME, channelObject.channelName());
        values.put(KEY_CH_LOGO, channelObject.logoUrl());
        values.put(KEY_CH_ARCHIVE, channelObject.getArchive());
        values.put(KEY_CH_STREAM, channelObject.streamUrl());
        // The flag is kept as text, TRUE_STRING or FALSE_STRING, not as an integer.
        if (channelObject.useTmpLink())
        {
            values.put(KEY_CH_TEMP, TRUE_STRING);
        }
        else
        {
            values.put(KEY_CH_TEMP, FALSE_STRING);
        }

        // The insert uses the quoted form of the same cleaned name the table was created under.
        db.insert(quoteName(CORRECTED_TABLE_STRING), null, values);
        db.close();
    }

    public Vector<Channel> getFavChannelsData(String TABLE_NAME)
    {
        //create table string corrected
        String CORRECTED_TABLE_STRING = correctTableString(TABLE_NAME);
        createTableIfNotExist(CORRECTED_TABLE_STRING);
        Vector<Channel> channelList = new Vector<>();
        SQLiteDatabase db = getReadableDatabase();
        channelList.clear();
        String selectQuery  = "SELECT * FROM " + quoteName(CORRECTED_TABLE_STRING);
        Cursor cursor = db.rawQuery(selectQuery, new String[]{});
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                do {
                    // A new Channel is filled field by field from the row's columns. Further down,
                    // the chTempUrl text becomes useTmpLink.
                    Channel channelObject = new Channel();
                    // chId was written as text. getInt converts it back under SQLite's usual
                    // text-to-number rule, so a stored "42" reads as 42.
                    channelObject.id = cursor.getInt(cursor.getColumnIndex(KEY_CH_ID));
                    channelObject.number = cursor.getString(cursor.getColumnIndex(KEY_CH_NUMBER));
                    channelObject.name = cursor.getString(cursor.getColumnIndex(KEY_CH_NAME));
                    channelObject.logoUrl = cursor.getString(cursor.getColumnIndex(KEY_CH_LOGO));
                    channelObject.archive  = cursor.getString(cursor.getColumnIndex(KEY_CH_ARCHIVE));
                    channelObject.streamUrl = cursor.getString(cursor.getColumnIndex(KEY_CH_STREAM));
                    String tempUrl = cursor.getString(cursor.getColumnIndex(KEY_CH_TEMP));

                    // Rows written by insertFavChannel always hold "true" or "false" here. Any value
                    // other than TRUE_STRING reads as false.
                    if (tempUrl.equals(TRUE_STRING))
                    {
                        channelObject.useTmpLink = true;
                    }
                    else
                    {
                        channelObject.useTmpLink = false;
                    }

                    // Any exception from either put is swallowed, so the channel still reaches the
                    // returned list.
                    try {
                        Channel.channelMap.put(channelObject.name, channelObject);
                    }catch (Exception e) {}


                    try {
                        Channel.numberMap.put(channelObject.number, channelObject);
                    }catch (Exception e) {}

                    Log.d(TAG, "getCategoryData: " + channelObject.number + " " + channelObject.name);
                    channelList.add(channelObject);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return channelList;
    }

    /**
     * Walks every row of the list and compares each stored chId, read as an int, with channelId.
     * The loop stops at the first match, and an empty or new list returns false.
     */
    public boolean checkAlreadyExist(int channelId, String tableName) {
        //create table string corrected
        String CORRECTED_TABLE_STRING = correctTableString(tableName);
        createTableIfNotExist (CORRECTED_TABLE_STRING);
        SQLiteDatabase db = getReadableDatabase();
        boolean exists = false;
        String selectQuery = "SELECT * FROM " + quoteName(CORRECTED_TABLE_STRING);
        Cursor cursor = db.rawQuery(selectQuery, new String[]{});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int fetchedChannelId = cursor.getInt(cursor.getColumnIndex(KEY_CH_ID));
                    if (fetchedChannelId == channelId) {
                        exists = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close ();
        db.close ();
        return exists;
    }

    public void deleteFavChannel (Channel channelObject, String tableName)
    {
        //create table string corrected
        String CORRECTED_TABLE_STRING = correctTableString(tableName);
        createTableIfNotExist (CORRECTED_TABLE_STRING);
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every row whose chId text equals String.valueOf of the channel's id, so
        // duplicate rows for that channel go together.
        db.delete(quoteName(CORRECTED_TABLE_STRING), KEY_CH_ID + " = ?", new String[]{String.valueOf(channelObject.channelId())});
        db.close();
    }

    public void truncateTable (String tableName)
    {
        //create table string corrected
        String CORRECTED_TABLE_STRING = correctTableString(tableName);
        createTableIfNotExist (CORRECTED_TABLE_STRING);
        SQLiteDatabase db = getWritableDatabase();
        // Empties the list but keeps its table, so later reads return an empty vector.
        db.execSQL("delete from "+ quoteName(CORRECTED_TABLE_STRING));
        db.close();
    }

    /**
     * Takes the cleaned, unquoted name, which is the form both isTableExist and createTable
     * expect.
     */
    private void createTableIfNotExist (String tableName)
    {
        if (!isTableExist(tableName))
        {
            createTable(tableName);
        }
    }

    private String correctTableString (String tableName)
    {
        // Strips - , . : / + _ from the list name; quoteName makes it a table name. For example,
        // "my-list_1" becomes "mylist1". Names that differ only in these characters share one
        // table: "a-b" and "ab" both map to "ab".
        return tableName.replaceAll("[-,.:/+_]", "");
    }

    // The cleaned name as an SQL identifier: quoted, with its own quotes doubled, so a space, a
    // quote or a leading digit stays part of the name.
    private static String quoteName (String tableName)
    {
        return "\"" + tableName.replace("\"", "\"\"") + "\"";
    }

    //fetching integer channel id list from database
    public Vector<Integer> getFavChannelsIdList (String TABLE_NAME)
    {
        //create table string corrected
        String CORRECTED_TABLE_STRING = correctTableString(TABLE_NAME);
        createTableIfNotExist (CORRECTED_TABLE_STRING);
        Vector<Integer> channelIdList = new Vector<>();
        SQLiteDatabase db = getReadableDatabase();
        channelIdList.clear();
        String selectQuery  = "SELECT * FROM " + quoteName(CORRECTED_TABLE_STRING);
        Cursor cursor = db.rawQuery(selectQuery, new String[]{});
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                do {
                    // Ids come back in row order, one per stored row, so an id stored twice
                    // appears twice.
                    int chId = cursor.getInt(cursor.getColumnIndex(KEY_CH_ID));
                    channelIdList.add(chId);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return channelIdList;
    }
}
