/*
 * Keeps favourite channel names in a SQLite file under the app's files directory, named by
 * Constants.databaseFile, opened directly rather than through SQLiteOpenHelper. openDatabase opens
 * that file once and reuses the connection held in db. Each public method calls openDatabase first
 * and does nothing when it fails.
 */
package com.cyritor.appledecember.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyritor.appledecember.Config.Constants;

import java.io.File;
import java.util.Vector;

public class FavouriteDB {
    Context context;
    SQLiteDatabase db = null;
    public FavouriteDB (Context context)
    {
        this.context = context;
    }

    private boolean openDatabase()
    {
        if (db != null && db.isOpen())
        {
            return true;
        }
        File databaseFile = new File(context.getFilesDir(), Constants.databaseFile);

        // Both tables are created only when the file does not exist yet. An existing file is
        // opened as it is.
        if(!databaseFile .exists()) {
            db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            // channel is UNIQUE, so adding a name that is already stored makes execSQL throw, and
            // addChannel does not catch this.
            db.execSQL("CREATE  TABLE main.favourite (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL" +
                    " , channel VARCHAR(500) NOT NULL  UNIQUE " +
                    ")");
            db.execSQL("CREATE  TABLE main.loadedserversname (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL" +
                    " , server VARCHAR(500) NOT NULL  UNIQUE " +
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

    public Vector<String> allChannels() {
        Vector<String> channels = new Vector<>();

        if (openDatabase()) {
            Cursor cur = db.rawQuery("SELECT channel FROM main.favourite", null);
            while (cur.moveToNext()) {
                channels.add(cur.getString(cur.getColumnIndex("channel")));
            }
            cur.close();
        }
        return channels;
    }


    public void addChannel(String channelName)
    {
        if(openDatabase())
        {
            // Single quotes are doubled so the name stays one SQL literal. For example, Kid's TV
            // becomes 'Kid''s TV'.
            channelName = channelName.replaceAll("'", "''");
            db.execSQL("INSERT INTO main.favourite (channel) VALUES('" + channelName + "')");
        }
    }

    public void removeChannel(String channelName)
    {
        if(openDatabase())
        {
            channelName = channelName.replaceAll("'", "''");
            db.execSQL("DELETE FROM main.favourite WHERE channel='" + channelName + "'");
        }
    }
}
