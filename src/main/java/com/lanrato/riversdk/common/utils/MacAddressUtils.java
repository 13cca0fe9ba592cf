/*
 * Finds the network interface named wlan0 and formats its hardware address as lowercase hex pairs
 * joined by colons. It gives "" when there is no such interface, when the interface reports no
 * address, or when listing interfaces throws.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The Wi-Fi MAC address.
 */
public class MacAddressUtils {

    /**
     * The hardware address of wlan0 as "aa:bb:..", or "" when the system does not show it.
     */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02x prints each byte as two lowercase hex digits, so a byte of 10 gives
                    // "0a" and a negative byte such as -1 gives "ff".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
