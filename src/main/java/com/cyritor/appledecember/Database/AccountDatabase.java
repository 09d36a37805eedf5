package com.cyritor.appledecember.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyritor.appledecember.Server;

import java.util.Vector;

/**
 * The account slots behind one settings grid: ServerDatabase (Stalker portals) and
 * ServerPlayerDatabase (Xtream accounts). The table starts with SLOTS empty slots (host "", name
 * "PORTAL") with the ids from FIRST_ID on: id 1 is HomeActivity's built-in portal, a Server(1, ...)
 * that is no slot, so writing it back (SettingsActivity does, as the portal connected before)
 * changes no slot. A removed slot is followed by a new empty one at the end, so the slots in use
 * come first in id order. The shared objects are kept in servers and reloaded after every write.
 */
abstract class AccountDatabase<S extends Server> extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final int SLOTS = 5;
    private static final int FIRST_ID = 2;
    private static final String TABLE_SERVERS = "servers";
    private static final String KEY_ID = "id";
    private static final String KEY_HOST = "host";
    private static final String KEY_NAME = "name";
    private static final String KEY_MAC = "mac";
    private static final String KEY_USER = "user";
    private static final String KEY_PASS = "pass";
    private static final String KEY_CREDENTIAL = "credential";
    private static final String KEY_ACTIVE = "active";

    private final Vector<S> servers = new Vector<>();
    /** Element 0 of getActiveServers(): the "add portal" tile. */
    private final S addTile = newServer(0, "", "");

    AccountDatabase(Context context, String name) {
        super(context.getApplicationContext(), name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SERVERS + "(" + KEY_ID + " INTEGER PRIMARY KEY NOT NULL, "
                + KEY_HOST + " TEXT, " + KEY_NAME + " TEXT, " + KEY_MAC + " TEXT, " + KEY_USER + " TEXT, "
                + KEY_PASS + " TEXT, " + KEY_CREDENTIAL + " INTEGER, " + KEY_ACTIVE + " INTEGER)");
        for (int id = FIRST_ID; id < FIRST_ID + SLOTS; id++) {
            db.insert(TABLE_SERVERS, null, values(id, "", "PORTAL", "", "", "", 0, 0));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SERVERS);
        onCreate(db);
    }

    abstract S newServer(int id, String host, String mac);

    /** Sets a slot's fields in memory (Server.updateServer or PlayerServer.updateServer). */
    abstract void setFields(int id, String host, String name, String mac, String user, String pass, boolean credential, boolean active);

    /** The slots in id order: the objects the app shares. */
    public Vector<S> getServers() {
        return servers;
    }

    /** The "add portal" tile, then each slot in use. */
    public Vector<S> getActiveServers() {
        Vector<S> active = new Vector<>();
        active.add(addTile);
        for (S s : servers) {
            if (s.getHost() != null && !s.getHost().isEmpty()) {
                active.add(s);
            }
        }
        return active;
    }

    public Vector<String> getAllServerHostNames() {
        Vector<String> hosts = new Vector<>();
        Cursor cursor = getReadableDatabase().query(TABLE_SERVERS, new String[]{KEY_HOST}, KEY_HOST + " <> ?", new String[]{""}, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            hosts.add(cursor.getString(0));
        }
        cursor.close();
        return hosts;
    }

    void update(int id, String host, String name, String mac, String user, String pass, int credential, int active) {
        getWritableDatabase().update(TABLE_SERVERS, values(id, host, name, mac, user, pass, credential, active), KEY_ID + " = ?", new String[]{String.valueOf(id)});
        load();
    }

    void inActive() {
        ContentValues values = new ContentValues();
        values.put(KEY_ACTIVE, 0);
        getWritableDatabase().update(TABLE_SERVERS, values, null, null);
        load();
    }

    void remove(int id) {
        getWritableDatabase().delete(TABLE_SERVERS, KEY_ID + " = ?", new String[]{String.valueOf(id)});
        load();
    }

    void add(int id, String host, String name, String mac, String user, String pass) {
        getWritableDatabase().insert(TABLE_SERVERS, null, values(id, host, name, mac, user, pass, 0, 0));
        load();
    }

    /** Reads the table into servers, keeping the object of each slot that is still there. */
    void load() {
        Vector<S> old = new Vector<>(servers);
        servers.clear();
        Cursor cursor = getReadableDatabase().query(TABLE_SERVERS, null, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
            String host = cursor.getString(cursor.getColumnIndex(KEY_HOST));
            String mac = cursor.getString(cursor.getColumnIndex(KEY_MAC));
            S server = null;
            for (S s : old) {
                if (s.getId() == id) {
                    server = s;
                }
            }
            servers.add(server != null ? server : newServer(id, host, mac));
            setFields(id, host, cursor.getString(cursor.getColumnIndex(KEY_NAME)), mac,
                    cursor.getString(cursor.getColumnIndex(KEY_USER)), cursor.getString(cursor.getColumnIndex(KEY_PASS)),
                    cursor.getInt(cursor.getColumnIndex(KEY_CREDENTIAL)) == 1, cursor.getInt(cursor.getColumnIndex(KEY_ACTIVE)) == 1);
        }
        cursor.close();
    }

    private static ContentValues values(int id, String host, String name, String mac, String user, String pass, int credential, int active) {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        values.put(KEY_HOST, host);
        values.put(KEY_NAME, name);
        values.put(KEY_MAC, mac);
        values.put(KEY_USER, user);
        values.put(KEY_PASS, pass);
        values.put(KEY_CREDENTIAL, credential);
        values.put(KEY_ACTIVE, active);
        return values;
    }
}
