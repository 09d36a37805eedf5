package com.cyritor.appledecember.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyritor.appledecember.Config.Constants;

import java.io.File;
import java.util.Vector;

/**
 * The portal hosts already loaded once, in FavouriteDB's file and its table loadedserversname.
 * FavouriteDB creates the file with its tables, so a missing file is made through it first.
 */
public class ServersDb {
    Context context;
    SQLiteDatabase db = null;

    public ServersDb(Context context) {
        this.context = context;
    }

    private boolean openDatabase() {
        if (db != null && db.isOpen()) {
            return true;
        }
        File databaseFile = new File(context.getFilesDir(), Constants.databaseFile);
        if (!databaseFile.exists()) {
            new FavouriteDB(context).allChannels();
        }
        db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        return db.isOpen();
    }

    public Vector<String> allServers() {
        Vector<String> servers = new Vector<>();
        if (openDatabase()) {
            Cursor cur = db.rawQuery("SELECT server FROM main.loadedserversname", null);
            while (cur.moveToNext()) {
                servers.add(cur.getString(0));
            }
            cur.close();
        }
        return servers;
    }

    /** server is UNIQUE: adding a host already stored throws. */
    public void addServer(String host) {
        if (openDatabase()) {
            db.execSQL("INSERT INTO main.loadedserversname (server) VALUES(?)", new Object[]{host});
        }
    }
}
