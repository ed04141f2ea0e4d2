/*
 * Holds the receiver's hotspot name, password and port as the strings it was given, unchanged;
 * nothing is checked, so any of them may be null or empty.
 */
package com.synedor.sharethis.model;

/** The receiver's hotspot as read from its QR code. */
public class WifiCredentials {
    private final String ssid;
    private final String password;
    private final String port;

    public WifiCredentials(String ssid, String password, String port) {
        this.ssid = ssid;
        this.password = password;
        this.port = port;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getPort() {
        return port;
    }
}
