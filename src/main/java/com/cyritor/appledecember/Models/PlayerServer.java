/*
 * Binds Xtream accounts to ServerPlayerDatabase: instances write their fields back there, and the
 * static helpers read, update or number the database's list of accounts through Server's shared
 * logic.
 */
package com.cyritor.appledecember.Models;

import com.cyritor.appledecember.Database.ServerPlayerDatabase;
import com.cyritor.appledecember.Server;

import java.util.Vector;

/**
 * An Xtream (M3U) account: a Server whose slots ServerPlayerDatabase keeps, with the user and
 * password of the player API.
 */
public class PlayerServer extends Server {

    public PlayerServer(int id, String host, String mac) {
        super(id, host, mac);
    }

    @Override
    protected void save() {
        ServerPlayerDatabase db = ServerPlayerDatabase.getInstance();
        // Only an account already in the database's list is written, so an instance not in that
        // list is skipped; the two flags are stored as 1 or 0.
        if (db != null && db.getServers().contains(this)) {
            db.updatePlayerServer(id, host, servername, mac, username, password, credential ? 1 : 0, active ? 1 : 0);
        }
    }

    public static PlayerServer getServer(int index) {
        // Vector.get throws for an index outside the stored accounts.
        return ServerPlayerDatabase.getInstance().getServers().get(index);
    }

    public static Vector<PlayerServer> getServers() {
        return ServerPlayerDatabase.getInstance().getServers();
    }

    public static void updateServer(int id, String host, String name, String mac, String user, String pass, boolean credential, boolean active) {
        update(getServers(), id, host, name, mac, user, pass, credential, active);
    }

    public static int getlastPlayerServerId() {
        return lastId(getServers());
    }
}
