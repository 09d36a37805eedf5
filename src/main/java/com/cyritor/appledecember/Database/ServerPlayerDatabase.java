/*
 * Keeps the one ServerPlayerDatabase as a static. createInstance opens the "playerservers" file
 * and loads its rows, after which getInstance returns it. Each public method is a player-named
 * wrapper that writes through AccountDatabase and then reloads the shared PlayerServer objects.
 * getInstance returns null until createInstance has run.
 */
package com.cyritor.appledecember.Database;

import android.content.Context;

import com.cyritor.appledecember.Models.PlayerServer;

/** The five Xtream account slots (database "playerservers"), as ServerDatabase keeps the portals. */
public class ServerPlayerDatabase extends AccountDatabase<PlayerServer> {
    private static ServerPlayerDatabase instance;

    private ServerPlayerDatabase(Context context) {
        super(context, "playerservers");
    }

    public static void createInstance(Context context) {
        // A repeated createInstance closes the earlier helper before replacing it.
        if (instance != null) {
            instance.close();
        }
        instance = new ServerPlayerDatabase(context);
        // Loads immediately so getServers() is filled before any screen reads it.
        instance.load();
    }

    public static ServerPlayerDatabase getInstance() {
        return instance;
    }

    @Override
    PlayerServer newServer(int id, String host, String mac) {
        return new PlayerServer(id, host, mac);
    }

    @Override
    void setFields(int id, String host, String name, String mac, String user, String pass, boolean credential, boolean active) {
        // Fields are written through PlayerServer.updateServer by id, not through the object
        // newServer returned.
        PlayerServer.updateServer(id, host, name, mac, user, pass, credential, active);
    }

    /**
     * Overwrites every column of row id and reloads; an id with no row changes nothing, but the
     * reload still runs.
     */
    public void updatePlayerServer(int id, String host, String name, String mac, String user, String pass, int credential, int active) {
        update(id, host, name, mac, user, pass, credential, active);
    }

    /**
     * Clears the active flag on every row, then reloads.
     */
    public void inActivePlayerServers() {
        inActive();
    }

    public void removePlayerServer(int id) {
        remove(id);
    }

    /**
     * SQLiteDatabase.insert returns -1 and adds nothing when the id already exists; the reload
     * still runs.
     */
    public void addPlayerServer(int id, String host, String name, String mac, String user, String pass) {
        add(id, host, name, mac, user, pass);
    }
}
