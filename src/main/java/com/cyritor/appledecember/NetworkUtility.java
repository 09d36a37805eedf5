package com.cyritor.appledecember;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The device's MAC addresses ("00:1A:79:..." form, upper case), the one the portal knows first:
 * the Wi-Fi one when the system gives a real one, then those of the wired and wireless
 * interfaces. At least one address is always returned (the system's placeholder at worst).
 */
public class NetworkUtility {
    private static final String PLACEHOLDER = "02:00:00:00:00:00";

    public static String[] getMacAddresses(Context context) {
        Set<String> macs = new LinkedHashSet<>();
        String wifiMac = PLACEHOLDER;
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                wifiMac = info.getMacAddress().toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!wifiMac.equals(PLACEHOLDER)) {
            macs.add(wifiMac);
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = nif.getName();
                if (name.startsWith("eth") || name.startsWith("wlan")) {
                    String mac = format(nif.getHardwareAddress());
                    if (mac != null) {
                        macs.add(mac);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (macs.isEmpty()) {
            macs.add(wifiMac);
        }
        return macs.toArray(new String[0]);
    }

    /** "AA:BB:CC:DD:EE:FF" for a six-byte address, else null. */
    static String format(byte[] address) {
        if (address == null || address.length != 6) {
            return null;
        }
        StringBuilder mac = new StringBuilder();
        for (byte b : address) {
            if (mac.length() > 0) {
                mac.append(':');
            }
            mac.append(String.format("%02X", b));
        }
        return mac.toString();
    }
}
