/*
 * Keeps the one ServerDatabase as a static. createInstance opens the "servers" file and loads its
 * rows, after which getInstance returns it. Each public method is a Stalker-named wrapper that
 * writes through AccountDatabase and then reloads the shared Server objects. getInstance returns
 * null until createInstance has run.
 */
package com.cyritor.appledecember.Database;

import android.content.Context;

import com.cyritor.appledecember.Server;

/**
 * The five Stalker portal slots (database "servers"). HomeActivity creates the instance at start;
 * the settings screens and the login screen use it through getInstance().
 */
public class ServerDatabase extends AccountDatabase<Server> {
    private static ServerDatabase instance;

    private ServerDatabase(Context context) {
        super(context, "servers");
    }

    public static void createInstance(Context context) {
        // A repeated createInstance closes the earlier helper before replacing it.
        if (instance != null) {
            instance.close();
        }
        instance = new ServerDatabase(context);
        // Loads immediately so getServers() is filled before any screen asks for it.
        instance.load();
    }

    public static ServerDatabase getInstance() {
        return instance;
    }

    @Override
    Server newServer(int id, String host, String mac) {
        return new Server(id, host, mac);
    }

    @Override
    void setFields(int id, String host, String name, String mac, String user, String pass, boolean credential, boolean active) {
        // Fields are written through Server.updateServer by id, not through the object newServer
        // returned.
        Server.updateServer(id, host, name, mac, user, pass, credential, active);
    }

    /**
     * Overwrites every column of row id and reloads; an id with no row changes nothing, but the
     * reload still runs.
     */
    public void updateStalkerServer(int id, String host, String name, String mac, String user, String pass, int credential, int active) {
        update(id, host, name, mac, user, pass, credential, active);
    }

    /**
     * Clears the active flag on every row, then reloads.
     */
    public void inActiveStalkerServers() {
        inActive();
    }

    public void removeServer(int id) {
        remove(id);
    }

    /**
     * SQLiteDatabase.insert returns -1 and adds nothing when the id already exists; the reload
     * still runs.
     */
    public void addStalkerServer(int id, String host, String name, String mac, String user, String pass) {
        add(id, host, name, mac, user, pass);
    }
}
