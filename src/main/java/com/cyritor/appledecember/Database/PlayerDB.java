/*
 * Stores a time string per channel name in a "recent" table inside a SQLite file named by
 * Constants.playerDatabaseFile. openDatabase opens the file lazily and keeps the connection in db.
 * Callers add a row with addChannel, change it with updateChannel, read it with getChannelTime and
 * list the stored names with checkExist. Nothing limits a name to a single row.
 */
package com.cyritor.appledecember.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyritor.appledecember.Config.Constants;

import java.io.File;
import java.util.Vector;

public class PlayerDB {
    private static final String TAG = "PlayerDB";
    Context context;
    SQLiteDatabase db = null;
    public PlayerDB (Context context)
    {
        this.context = context;
    }

    private boolean openDatabase()
    {
        if (db != null && db.isOpen())
        {
            return true;
        }
        File databaseFile = new File(context.getFilesDir(), Constants.playerDatabaseFile);

        // The table is created only together with a new file. An existing file is opened as it is.
        if(!databaseFile .exists()) {
            db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            db.execSQL("CREATE TABLE recent (pk_id INTEGER" +
                    " PRIMARY KEY" +
                    "  AUTOINCREMENT  NOT NULL" +
                    ",NAME        \tTEXT" +
                    ", TIME        \tTEXT" +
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

    public void addChannel(String chName, String chTime)
    {
        try
        {
            if(openDatabase())
            {
                chName = chName.replaceAll("'", "''");
                // The name is embedded with its quotes doubled, while the time is bound as a
                // parameter. A second call with the same name adds another row rather than
                // replacing the first.
                db.execSQL("INSERT INTO recent (NAME,TIME) VALUES('" + chName + "',?)", new Object[]{chTime});
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void updateChannel(String chName, String chTime)
    {
        try
        {
            if(openDatabase())
            {
                chName = chName.replaceAll("'", "''");
                // Sets the time on every row with this name. A name with no row changes nothing,
                // so addChannel must have stored it first.
                db.execSQL("UPDATE recent SET TIME=? WHERE NAME='" + chName+"'", new Object[]{chTime});
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getChannelTime(String chName)
    {
        // This default is returned when the name has no row or the read throws. With no matching
        // row, moveToFirst fails and this value stays. With several matching rows, the first
        // row's time wins.
        String chtime = "60000";
        try
        {
            if (openDatabase()) {
                chName = chName.replaceAll("'", "''");
                Cursor cur = db.rawQuery("SELECT TIME FROM recent WHERE NAME='" + chName+"'", null);

                if (cur != null) {
                    if (cur.moveToFirst()) {
                        chtime = cur.getString(0);
                    }
                    cur.close();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return chtime;
    }

    /**
     * Returns every stored name in row order with duplicates included, or an empty vector when the
     * database cannot be opened.
     */
    public Vector<String> checkExist()
    {
        Vector<String> channels = new Vector<>();

        if (openDatabase()) {
            Cursor cur = db.rawQuery("SELECT NAME FROM recent", null);
            while (cur.moveToNext()) {
                String name = cur.getString(cur.getColumnIndex("NAME"));
                channels.add(name);
                Log.d(TAG, "checkExist: " + name);
            }
            cur.close();
        }
        return channels;
    }

    public void removeChannel(String chName)
    {
        if(openDatabase())
        {
            chName = chName.replaceAll("'", "''");
            // Removes all rows with this name. This method has no try around it, so a failing
            // statement propagates to the caller.
            db.execSQL("DELETE FROM recent WHERE NAME='" + chName + "'");
        }
    }
}
