/*
 * Resolves the addresses the Wi-Fi Direct transfer needs, without keeping any state.
 * getGroupOwnerAddress reads a stored value from the "ShareThisActivity" preferences and falls
 * back to the fixed group-owner address. getLocalIpAddress walks the device's network interfaces,
 * and getIpFromMac scans the kernel ARP table line by line. The two lookups log their failures and
 * return their empty result ("" or null) instead of throwing, so callers must check for it.
 */
package com.synedor.sharethis;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Addresses for the Wi-Fi Direct transfer: this device's IP, a peer's IP from its MAC address,
 * and the group owner's address.
 */
public class IpUtils {

    /** Setting (in the "ShareThisActivity" preferences) that holds the group owner's address. */
    public static final String KEY_GROUP_OWNER_ADDRESS = "group_owner_address";
    /** A Wi-Fi Direct group owner always takes this address. */
    public static final String DEFAULT_GROUP_OWNER_ADDRESS = "192.168.49.1";

    /**
     * Returns the stored address when the key has been written, otherwise
     * DEFAULT_GROUP_OWNER_ADDRESS; the context only supplies the preferences file.
     */
    public static String getGroupOwnerAddress(Context context) {
        return context.getSharedPreferences("ShareThisActivity", Context.MODE_PRIVATE)
                .getString(KEY_GROUP_OWNER_ADDRESS, DEFAULT_GROUP_OWNER_ADDRESS);
    }

    /**
     * The IPv4 address of this device, the Wi-Fi Direct (p2p) interface's first; "" when the
     * device has none but loopback.
     */
    public static String getLocalIpAddress() {
        // Holds the first non-p2p IPv4 address seen, which is returned only if no p2p interface
        // has one.
        String found = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> addrs = intf.getInetAddresses(); addrs.hasMoreElements(); ) {
                    InetAddress address = addrs.nextElement();
                    if (address.isLoopbackAddress() || !(address instanceof Inet4Address)) {
                        continue;
                    }
                    if (intf.getName().contains("p2p")) {
                        return address.getHostAddress();
                    }
                    if (found.isEmpty()) {
                        found = address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // If enumeration fails part-way, the failure is logged and whatever was found before
            // it is returned.
            Log.d("IpUtils", e.toString());
        }
        return found;
    }

    /** The IP address the ARP table (/proc/net/arp) holds for the given MAC address, or null. */
    public static String getIpFromMac(String mac) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // IP address, HW type, Flags, HW address, Mask, Device
                String[] parts = line.trim().split(" +");
                // The MAC is matched without regard to case, so "AA:BB:CC:DD:EE:FF" and
                // "aa:bb:cc:dd:ee:ff" find the same row; lines with fewer than four columns are
                // skipped.
                if (parts.length >= 4 && parts[3].equalsIgnoreCase(mac)) {
                    return parts[0];
                }
            }
        } catch (IOException e) {
            Log.d("IpUtils", e.toString());
        }
        // Also reached when the file cannot be opened or read.
        return null;
    }
}
