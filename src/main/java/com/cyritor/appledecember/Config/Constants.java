/*
 * Holds app-wide static values: the two mode tags, database file names, login and session fields,
 * URL paths, and full addresses built from SERVER. Every field except the tags and SERVER is
 * public and non-final, so any screen can change it and all others read the new value. Addresses
 * concatenated with SERVER are fixed when the class first loads.
 */
package com.cyritor.appledecember.Config;

/**
 * The app's shared settings and state. The server addresses are settings: the system property
 * "appledecember.server" (default http://127.0.0.1:8080, this machine) names the host that
 * answers as the app's backend, its built-in portal and its public-IP, place and weather services.
 */
public class Constants {
    public static final String STALKER = "stalker";
    public static final String M3U = "m3u";

    /**
     * Read once at class initialisation; setting the property afterwards changes none of the
     * addresses below.
     */
    static final String SERVER = System.getProperty("appledecember.server", "http://127.0.0.1:8080");

    public static String databaseFile = "favourite.db";
    public static String playerDatabaseFile = "player.db";
    public static String lastPlayerChannelDatabaseFile = "lastplayerchannel.db";

    /**
     * Starts in Stalker mode; the value is one of the two tags above.
     */
    public static String checkStalkerOrM3U = STALKER;
    public static String connectedServerName = "";
    public static String ServerName = "";
    public static String ServerUserName = "";
    public static String ServerPassword = "";
    public static String playerApiURL = "/player_api.php";
    public static String loginOrgURL = "/player_api.php";
    public static String seriesCatDataURL = "/player_api.php";
    public static String baseM3uLink = "";
    public static String timeZoneIs = "UTC";
    public static String parentPassword = "0000";
    public static String deviceEventId = "";
    public static String deviceMessage = "";
    public static String deviceMessageStatus = "";

    public static String Base_Url = SERVER;
    public static String Base_Loader = "/stalker_portal/server/load.php";
    public static String Base_Client = "/stalker_portal/c/";
    public static String baseUrl = SERVER + "/backend/";
    public static String getPortalUrl = "portal";
    public static String backUpUrl = SERVER + "/backup";
    public static String sendUserInfoURL = "device";
    public static String updateUrl = "update/";
    public static String singleUpdateUrl = "update/mac/";
    public static String scrollingInfoUrl = "info";
    /**
     * Both public-IP sources resolve to the same address, SERVER plus "/ip".
     */
    public static String fetchPublicIpFromFirstSource = SERVER + "/ip";
    public static String fetchPublicIpFromSecondSource = SERVER + "/ip";
    public static String fetchLogLatUrl = SERVER + "/place/";
    /**
     * Ends in "?" so query parameters can be appended without a separator.
     */
    public static String weatherURL = SERVER + "/weather?";
    public static String APPID = "appledecember";
    public static String weatherObj = "";
    public static String youtubeApkUrl = SERVER + "/apk/youtube.apk";
    public static String fastApkUrl = SERVER + "/apk/fast.apk";
    public static String vodStudioApkUrl = SERVER + "/apk/vodstudio.apk";
    public static String supportApkUrl = SERVER + "/apk/support.apk";
    public static String softwareVersion = "1.0";
    public static String latitude = "";
    public static String longitude = "";

    /**
     * -1 means no status has been set yet.
     */
    public static int stalkerProtocolStatus = -1;
    public static int selectedAudioTrackIs = 0;
    public static int selectedSubtitleTrackIs = 0;

    public static boolean checkServerAdded = false;
    public static boolean checkServerAddedOrNot = false;
    public static boolean hasTvSeries = false;
}
