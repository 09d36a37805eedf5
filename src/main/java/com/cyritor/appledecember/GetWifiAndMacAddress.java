/*
 * Reads the eth0 interface's MAC address as text, with "" whenever it is absent or unreadable.
 */
package com.cyritor.appledecember;

import android.content.Context;

import java.net.NetworkInterface;

/** The wired interface's MAC address, "" when the device has none. */
public class GetWifiAndMacAddress {

    public static String getEthernetMacAddress(Context context) {
        try {
            NetworkInterface eth = NetworkInterface.getByName("eth0");
            if (eth != null) {
                // A null from the formatter is turned into "", so callers never get null.
                String mac = NetworkUtility.format(eth.getHardwareAddress());
                return mac != null ? mac : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
