package com.cyritor.appledecember;

import com.cyritor.appledecember.Models.PlayerServer;

/** The account the app is on: the portal (with its token) or the Xtream account. */
public class StalkerThread {
    private static volatile Server server;
    private static volatile PlayerServer playerServer;
    private static volatile String auth;

    /** A new portal needs a new token. */
    public static void setServer(Server s) {
        server = s;
        auth = null;
    }

    public static Server getActiveServer() {
        return server;
    }

    public static void setStalkerServerToNull() {
        setServer(null);
    }

    public static PlayerServer getActivePlayerServer() {
        return playerServer;
    }

    public static void setActivePlayerServer(PlayerServer s) {
        playerServer = s;
    }

    public static void setPlayerServerToNull() {
        playerServer = null;
    }

    public static String getMac() {
        Server s = server;
        return s == null ? "" : s.getMac();
    }

    public static String getHost() {
        Server s = server;
        return s == null ? "" : s.getHost();
    }

    /** The portal's bearer token; null before a login. */
    public static String getAuth() {
        return auth;
    }

    public static void setAuth(String token) {
        auth = token;
    }
}
