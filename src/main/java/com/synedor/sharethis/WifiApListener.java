package com.synedor.sharethis;

import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;

/**
 * Wi-Fi monitoring listener (if you don't need some methods - create new empty methods impl)
 */
public interface WifiApListener {

    /**
     * Called when wifi access point changes state
     * @param state one of {@link WifiManager#WIFI_AP_STATE_DISABLED},
     * {@link WifiManager#WIFI_AP_STATE_DISABLING}, {@link WifiManager#WIFI_AP_STATE_ENABLED},
     * {@link WifiManager#WIFI_AP_STATE_ENABLING}, {@link WifiManager#WIFI_AP_STATE_FAILED}
     */
    void onApStateChanged(int state);

    /**
     * Called when the RSSI (signal strength) has changed.
     * @param rssi The new RSSI (signal strength).
     */
    void onRssiChanged(int rssi);

    /**
     * Called when network is removed or changed
     */
    void onNetworkIdsChanged();

    /**
     * Called when the network state changes
     * @param info network info to deal with
     */
    void onNetworkInfoChanged(NetworkInfo info);

    /**
     * Called when connected to a Wi-Fi access point
     * @param info network info to deal with
     * @param wifiInfo Wi-Fi access point info to deal with
     */
    void onWifiConnected(NetworkInfo info, WifiInfo wifiInfo);

    /**
     * Called when the connection to the supplicant has changed
     * @param connected whether the supplicant is connected
     */
    void onWifiConnectionChanged(boolean connected);

    /**
     * Update the supplicant state
     * @param newState new supplicant state. See {@link SupplicantState} for details
     * @param error supplicant error
     */
    void onSupplicantStateChanged(SupplicantState newState, int error);

    /**
     * Called when a Wi-Fi network pick is requested
     */
    void onPickWifiNetwork();

    /**
     * Called when the Wi-Fi state changes
     * @param wifiState the new Wi-Fi state
     * @param previousWifiState the previous Wi-Fi state
     */
    void onWifiStateChanged(int wifiState, int previousWifiState);

}
