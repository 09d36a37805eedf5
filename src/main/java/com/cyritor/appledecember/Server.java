package com.cyritor.appledecember;

import com.cyritor.appledecember.Database.ServerDatabase;

import java.util.Vector;

/**
 * A Stalker portal account. The slots of the settings grid are the objects that ServerDatabase
 * keeps: getServer hands out that shared object, and each setter writes its slot back at once. A
 * Server made with the constructor and kept outside the slots (HomeActivity's built-in portal)
 * stays in memory only.
 */
public class Server {
    protected int id;
    public String servername = "";
    public String host;
    protected String mac;
    protected String username = "";
    protected String password = "";
    protected boolean credential;
    protected boolean active;

    public Server(int id, String host, String mac) {
        this.id = id;
        this.host = host;
        this.mac = mac;
    }

    public int getId() {
        return id;
    }

    public String getHost() {
        return host;
    }

    public String getServername() {
        return servername;
    }

    public String getMac() {
        return mac;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isCredetialUsed() {
        return credential;
    }

    public void setActive(boolean active) {
        this.active = active;
        save();
    }

    public void useCredential(boolean credential) {
        this.credential = credential;
        save();
    }

    public void setCredential(String username, String password) {
        this.username = username;
        this.password = password;
        save();
    }

    public void clearCredential() {
        username = "";
        password = "";
        credential = false;
        save();
    }

    public void setServername(String servername) {
        this.servername = servername;
        save();
    }

    public void setHost(String host) {
        this.host = host;
        save();
    }

    public void setMac(String mac) {
        this.mac = mac;
        save();
    }

    /** Writes this slot to its table; a Server that is no slot is not stored. */
    protected void save() {
        ServerDatabase db = ServerDatabase.getInstance();
        if (db != null && db.getServers().contains(this)) {
            db.updateStalkerServer(id, host, servername, mac, username, password, credential ? 1 : 0, active ? 1 : 0);
        }
    }

    /** The slot at index (in id order) of the grid: the shared object, not a copy. */
    public static Server getServer(int index) {
        return ServerDatabase.getInstance().getServers().get(index);
    }

    public static Vector<? extends Server> getServers() {
        return ServerDatabase.getInstance().getServers();
    }

    /** Sets the fields of the slot with this id in memory; the table is written by the caller. */
    public static void updateServer(int id, String host, String name, String mac, String user, String pass, boolean credential, boolean active) {
        update(getServers(), id, host, name, mac, user, pass, credential, active);
    }

    public static int getlastServerId() {
        return lastId(getServers());
    }

    protected static void update(Vector<? extends Server> servers, int id, String host, String name, String mac, String user, String pass, boolean credential, boolean active) {
        for (Server s : servers) {
            if (s.id == id) {
                s.host = host;
                s.servername = name;
                s.mac = mac;
                s.username = user;
                s.password = pass;
                s.credential = credential;
                s.active = active;
            }
        }
    }

    protected static int lastId(Vector<? extends Server> servers) {
        int last = 0;
        for (Server s : servers) {
            last = Math.max(last, s.id);
        }
        return last;
    }
}
