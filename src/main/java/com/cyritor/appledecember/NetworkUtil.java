/*
 * Reads the system's active network on every call and caches nothing, so the label reflects the
 * network at that moment.
 */
package com.cyritor.appledecember;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The kind of the active network: "wifi", "eth", else "none" (no network or another kind). */
public class NetworkUtil {

    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so the method
        // falls through to "none".
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return "eth";
            }
        }
        return "none";
    }
}
