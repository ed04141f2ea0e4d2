/*
 * Carries the scan screen's outcome to the send screens. ok is fixed at construction, while port,
 * host and ssid stay readable until clear() sets them to null.
 */
package com.synedor.sharethis.model;

/**
 * Outcome of the scan screen: whether it ended OK, and the receiver's port, host and SSID. Read by
 * FileSendActivity and FileSendFragment.
 */
public class ScanNearByDeviceResult {
    private final boolean ok;
    private String port;
    private String host;
    private String ssid;
    private boolean acknowledged;

    public ScanNearByDeviceResult(boolean ok, String port, String host, String ssid) {
        this.ok = ok;
        this.port = port;
        this.host = host;
        this.ssid = ssid;
    }

    public boolean isOk() {
        return ok;
    }

    public String getPort() {
        return port;
    }

    public String getHost() {
        return host;
    }

    /** Marks the result as taken up by its receiver. */
    public void acknowledge() {
        acknowledged = true;
    }

    /** Drops the values so the result is not used twice. */
    public void clear() {
        // After clear, getPort and getHost return null, so readers must check for null before
        // using them.
        port = null;
        host = null;
        ssid = null;
    }
}
