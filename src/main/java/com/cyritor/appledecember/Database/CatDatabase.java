/*
 * Keeps three lists of category names in the "categories" database managed by SQLiteOpenHelper,
 * with one table per list. All three tables have the same shape: an auto-increment id and a
 * tvcategory text column. Callers choose a list by passing one of the public table names. Each
 * method opens the database, runs one statement or query and closes it again, so no connection is
 * held between calls.
 */
package com.cyritor.appledecember.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Vector;

public class CatDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME                   = "categories";
    private static final int DATABASE_VERSION                       = 1;
    public static final String TABLE_CAT                        = "cattable";
    public static final String TABLE_MOVIE_CAT                  = "movietable";
    public static final String TABLE_SER_CAT                    = "seriestable";
    private static final String KEY_ID                  = "id";
    private static final String KEY_TV_CAT              = "tvcategory";
    private static final String TAG = "CatDatabase";

    public CatDatabase (Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate (SQLiteDatabase db)
    {
        String createTvCategory = "CREATE TABLE " + TABLE_CAT + "(" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + KEY_TV_CAT + " TEXT" + ")";
        db.execSQL(createTvCategory);
        String createMovieCategory = "CREATE TABLE " + TABLE_MOVIE_CAT + "(" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + KEY_TV_CAT + " TEXT" + ")";
        db.execSQL(createMovieCategory);
        String createSeriesCategory = "CREATE TABLE " + TABLE_SER_CAT + "(" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + KEY_TV_CAT + " TEXT" + ")";
        db.execSQL(createSeriesCategory);
    }

    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // A version change drops all three tables and recreates them empty, so every stored
        // category is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MOVIE_CAT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SER_CAT);
        onCreate(db);
    }

    /**
     * Adds one row holding tvCat to the named table. No uniqueness constraint exists, so adding
     * the same name twice gives two rows.
     */
    public void insertCatData (String tvCat, String tableName)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TV_CAT, tvCat);
        db.insert(tableName, null, values);
        db.close();
    }

    public Vector<String> getCategoryData(String TABLE_NAME)
    {
        Vector<String> catList = new Vector<>();
        SQLiteDatabase db = getReadableDatabase();
        catList.clear();
        // The table name goes into the SQL unchanged, so it must be one of the three tables
        // created in onCreate. Names come back in row order with duplicates included, and an empty
        // table gives an empty vector.
        String selectQuery  = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{});
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                do {
                    String catName = cursor.getString(cursor.getColumnIndex(KEY_TV_CAT));
                    Log.d(TAG, "getCategoryData: " + catName);
                    catList.add(catName);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return catList;
    }

    public void deleteCategory (String catName, String tableName)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row whose name equals catName, so duplicates are removed together. A name
        // that is not present changes nothing.
        db.delete(tableName, KEY_TV_CAT + " = ?", new String[]{String.valueOf(catName)});
        db.close();
    }
}
