/*
 * Remembers the last played channel as a single row with pk_id 1 in a SQLite file named by
 * Constants.lastPlayerChannelDatabaseFile. That row holds the category id, the category name and
 * the channel name. openDatabase opens the connection lazily and keeps it in db.
 * addOrUpdateChannel inserts the row the first time and rewrites it afterwards, and each of the
 * three getters reads one column of it. removeChannel deletes the row, so the next save inserts it
 * again.
 */
package com.cyritor.appledecember.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyritor.appledecember.Config.Constants;

import java.io.File;

public class LastPlayerChannelInfoDB {
    private static final String TAG = "LastPlayerChannelInfoDB";
    Context context;
    SQLiteDatabase db = null;
    public LastPlayerChannelInfoDB (Context context)
    {
        this.context = context;
    }

    private boolean openDatabase()
    {
        if (db != null && db.isOpen())
        {
            return true;
        }
        File databaseFile = new File(context.getFilesDir(), Constants.lastPlayerChannelDatabaseFile);

        // The table is created only alongside a new file. An existing file is opened unchanged.
        if(!databaseFile .exists()) {
            db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            db.execSQL("CREATE TABLE recentChannel (pk_id INTEGER " +
                    " PRIMARY KEY" +
                    "  AUTOINCREMENT  NOT NULL" +
                    ",CATID        \tTEXT" +
                    ", CATNAME        \tTEXT" +
                    ", CHNAME        \tTEXT" +
                    ")");
        }
        else
            db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);

        if (db != null && db.isOpen())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Chooses between insert and update by whether row 1 has a category id. Any null argument
     * makes replaceAll throw NullPointerException; the catch logs it and nothing is written.
     * Quotes are doubled so each value stays one literal.
     */
    public void addOrUpdateChannel(String catId, String catName, String chName)
    {
        try {
            if (openDatabase()) {
                    if (getLastChannelCatId() == null) {
                        Log.d(TAG, "addOrUpdateChannel: add please" + catId + " " + catName + " " + chName);
                        catId = catId.replaceAll("'", "''");
                        catName = catName.replaceAll("'", "''");
                        chName = chName.replaceAll("'", "''");
                        // pk_id is set to 1 explicitly, so every writer and reader in this class
                        // addresses the same single row.
                        db.execSQL("INSERT INTO recentChannel (pk_id, CATID, CATNAME, CHNAME) VALUES(1, '" + catId + "','" + catName + "','" + chName + "')");
                    } else {
                        Log.d(TAG, "addOrUpdateChannel: update please " + catId + " " + catName + " " + chName);
                        catId = catId.replaceAll("'", "''");
                        catName = catName.replaceAll("'", "''");
                        chName = chName.replaceAll("'", "''");
                        db.execSQL("UPDATE recentChannel SET CATID='" + catId + "', CATNAME='" + catName + "', CHNAME='" + chName + "' WHERE pk_id=1");
                    }
                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when row 1 is absent, when the database cannot be opened, and when the query
     * throws, so these cases look the same to callers. addOrUpdateChannel treats null as "no row
     * yet".
     */
    public String getLastChannelCatId()
    {
        String catId = null;
        try
        {
            if (openDatabase()) {
                Cursor cur = db.rawQuery("SELECT * FROM main.recentChannel WHERE pk_id=1", null);
                if (cur.moveToNext())
                {
                    catId = cur.getString(cur.getColumnIndex("CATID"));
                }
                cur.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return catId;
    }

    /**
     * Reads CATNAME from row 1 the same way and gives null when there is no row or the read fails.
     */
    public String getLastChannelCatName()
    {
        String catName = null;
        try
        {
            if (openDatabase()) {
                Cursor cur = db.rawQuery("SELECT * FROM main.recentChannel WHERE pk_id=1", null);
                if (cur.moveToNext())
                {
                    catName = cur.getString(cur.getColumnIndex("CATNAME"));
                }
                cur.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return catName;
    }

    public String getLastChannelName()
    {
        String chName = null;
        try
        {
            if (openDatabase()) {
                Cursor cur = db.rawQuery("SELECT * FROM main.recentChannel WHERE pk_id=1", null);
                if (cur.moveToNext())
                {
                    chName = cur.getString(cur.getColumnIndex("CHNAME"));
                }
                cur.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return chName;
    }


    /**
     * Deletes row 1 only when it exists. This method has no try around it, so a failing statement
     * propagates to the caller.
     */
    public void removeChannel()
    {
        if(openDatabase())
        {
            if (getLastChannelCatId() != null) {
                db.execSQL("DELETE FROM recentChannel WHERE pk_id=1");
            }
        }
    }
}
