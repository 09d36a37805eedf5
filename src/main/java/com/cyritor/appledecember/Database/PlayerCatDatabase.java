/*
 * Holds three category-name lists in the "playercategories" database managed by SQLiteOpenHelper.
 * Each list is a table with an auto-increment id and a tvcategory text column. Callers pick a list
 * by passing one of the public table names. Every method opens the database for one statement or
 * query and closes it before returning.
 */
package com.cyritor.appledecember.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

public class PlayerCatDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME                       = "playercategories";
    private static final int DATABASE_VERSION                       = 1;
    public static final String TABLE_CAT                        = "catptable";
    public static final String TABLE_MOVIE_CAT                        = "movieptable";
    public static final String TABLE_SER_CAT                        = "seriesptable";
    private static final String KEY_ID                  = "id";
    private static final String KEY_TV_CAT              = "tvcategory";
    private static final String TAG = "PlayerCatDatabase";
    public PlayerCatDatabase (Context context)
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
        // Any version change drops the three tables and recreates them empty, discarding every
        // saved name.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MOVIE_CAT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SER_CAT);
        onCreate(db);
    }

    /**
     * Appends tvCat as a new row. Nothing prevents the same name from being stored twice in one
     * table.
     */
    public void insertCatData (String tvCat, String tableTvCat)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TV_CAT, tvCat);
        db.insert(tableTvCat, null, values);
        db.close();
    }

    public Vector<String> getCategoryData(String TABLE_NAME)
    {
        Vector<String> catList = new Vector<>();
        SQLiteDatabase db = getReadableDatabase();
        catList.clear();
        // The table name is concatenated unchanged, so it must be one of the three tables created
        // in onCreate. Names come back in row order, and an empty table gives an empty vector.
        String selectQuery  = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{});
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                do {
                    catList.add((cursor.getString(cursor.getColumnIndex(KEY_TV_CAT))));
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
        // Deletes every row holding catName, so duplicate entries are removed together.
        db.delete(tableName, KEY_TV_CAT + " = ?", new String[]{String.valueOf(catName)});
        db.close();
    }

    public void truncateTable (String tableName)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row but keeps the table. The AUTOINCREMENT counter is not reset, so new
        // rows get higher ids than any earlier row.
        db.execSQL("delete from "+ tableName);
        db.close();
    }
}
