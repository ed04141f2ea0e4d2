/*
 * Starts a Wi-Fi hotspot for this app in one of two ways. From Android O on, it uses the
 * platform's local-only hotspot, whose reservation keeps it running and supplies its SSID and key.
 * Below O, it takes the same reflective access-point path as BaseHotspotManager, but with the
 * fixed SSID "_shareThis_" and an extra write into a private profile field. The start callbacks,
 * stopHotspot, isHotspotEnabled and getHotspotConfig all share the reservation field, so on O and
 * later getHotspotConfig needs onStarted to have run. Listener calls go through listener2, the
 * same object the base class holds.
 */
package com.synedor.sharethis.hotspot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.LocalOnlyHotspotReservation;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.synedor.sharethis.util.PasswordGenerator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LocalOnlyHotspotManager extends BaseHotspotManager {

    /**
     * Both fields hold the same listener and the same system WifiManager service as the inherited
     * fields. Inherited methods such as setApEnabled still use the base fields.
     */
    public final HotspotListener listener2;
    public final WifiManager wifiManager2;
    /**
     * Previous Config
     *
     * @see #setApEnabled(WifiConfiguration, boolean)
     */
    protected WifiConfiguration apConfig;
    /**
     * Set by onStarted and cleared by stopHotspot or onStopped; on O and later its presence is
     * what isHotspotEnabled reports.
     */
    private LocalOnlyHotspotReservation reservation;

    /**
     * wifiManager2 is fetched from the application context exactly as the superclass fetches
     * wifiManager.
     */
    LocalOnlyHotspotManager(Context context, HotspotListener listener) {
        super(context, listener);
        wifiManager2 = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        listener2 = listener;
    }

    private void disableWifi() {
        if (wifiManager2.isWifiEnabled()) {
            wifiManager2.setWifiEnabled(false);
        }
    }

    /**
     * Only reached on the legacy path below O, where getHotspotConfig takes its reflective branch.
     * It reports a stop whether or not the access point was on.
     */
    private void disableHotspot() {
        setApEnabled(getHotspotConfig(), false);
        listener2.onHotspotStopped();
    }

    private void enableWifi() {
        if (!wifiManager2.isWifiEnabled()) {
            wifiManager2.setWifiEnabled(true);
        }
    }

    private void startLegacyHotspot() {
        Log.d("WifiHotspotManager", "Starting hotspot");
        // Saved before any change, so stopLegacyHotspot can write it back; apConfig is set nowhere
        // else.
        apConfig = getHotspotConfig();

        disableWifi();
        disableHotspot();
        WifiConfiguration wifiConfig = new WifiConfiguration(apConfig);
        // The SSID is the same on every legacy start; only the key is set anew from the generator.
        wifiConfig.SSID = "_shareThis_";
        PasswordGenerator keyGenerator = new PasswordGenerator(12);
        wifiConfig.preSharedKey = keyGenerator.generate();
        configureSecurity(wifiConfig);
        setApEnabled(wifiConfig, true);
    }

    private void logHotspotConfig(WifiConfiguration wifiConfiguration) {
        Log.v("WifiHotspotManager",
                "SSID is : " + wifiConfiguration.SSID);
    }

    /**
     * Copies the SSID, BSSID and pre-shared key into the private mWifiApProfile object of the
     * configuration and sets its dhcpEnable to 1. A null configuration or a null profile returns
     * early. A missing field or any reflection error is logged and ends the copy there, so fields
     * written before it stay written.
     */
    private void setHiddenApProfile(WifiConfiguration wifiConfiguration) {
        if (wifiConfiguration == null) return;
        try {
            Class<WifiConfiguration> configurationClass = WifiConfiguration.class;
            Field mWifiApProfileField = configurationClass.getDeclaredField("mWifiApProfile");
            mWifiApProfileField.setAccessible(true);
            Object mWifiApProfile = mWifiApProfileField.get(wifiConfiguration);
            mWifiApProfileField.setAccessible(false);
            if (mWifiApProfile == null) return;
            Field wifiApSSID = mWifiApProfile.getClass().getDeclaredField("SSID");
            wifiApSSID.setAccessible(true);
            wifiApSSID.set(mWifiApProfile, wifiConfiguration.SSID);
            wifiApSSID.setAccessible(false);
            Field wifiApBSSID = mWifiApProfile.getClass().getDeclaredField("BSSID");
            wifiApBSSID.setAccessible(true);
            wifiApBSSID.set(mWifiApProfile, wifiConfiguration.BSSID);
            wifiApBSSID.setAccessible(false);
            Field wifiApDhcpEnable = mWifiApProfile.getClass().getDeclaredField("dhcpEnable");
            wifiApDhcpEnable.setAccessible(true);
            wifiApDhcpEnable.set(mWifiApProfile, 1);
            wifiApDhcpEnable.setAccessible(false);
            Field wifiApKey = mWifiApProfile.getClass().getDeclaredField("key");
            wifiApKey.setAccessible(true);
            wifiApKey.set(mWifiApProfile, wifiConfiguration.preSharedKey);
            wifiApKey.setAccessible(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public WifiConfiguration getHotspotConfig() {
        // This empty configuration is filled on the R-and-later branch and is returned unchanged
        // on the reflective branch when the call throws.
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        // Both O-and-later branches read from reservation, so they need it to be non-null, which
        // holds only between onStarted and a stop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return reservation.getWifiConfiguration();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The SoftApConfiguration's SSID and passphrase are copied into a WifiConfiguration so
            // listeners get the same type on every version; other soft AP settings are not carried
            // over.
            SoftApConfiguration softApConfiguration = reservation.getSoftApConfiguration();
            String SSID = softApConfiguration.getSsid();
            String passphrase = softApConfiguration.getPassphrase();
            wifiConfiguration.SSID = SSID;
            wifiConfiguration.preSharedKey = passphrase;
            return wifiConfiguration;
        } else {
            try {
                Method method = wifiManager2.getClass().getMethod("getWifiApConfiguration");
                wifiConfiguration = (WifiConfiguration) method.invoke(wifiManager2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return wifiConfiguration;
        }
    }

    /**
     * @see #isApEnabled()
     */
    @Override
    public boolean isHotspotEnabled() {
        // On O and later, "enabled" means a reservation is held, not that the platform reports an
        // access point.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return reservation != null;
        }
        return isApEnabled();
    }

    @Override
    public boolean isApEnabled() {
        try {
            Method method = wifiManager2.getClass().getMethod("isWifiApEnabled");
            return (boolean) method.invoke(wifiManager2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void setApConfig(WifiConfiguration wifiConfiguration) {
        try {
            Method method0 = wifiManager2.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            method0.invoke(wifiManager2, wifiConfiguration);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void configureSecurity(WifiConfiguration wificonf) {
        wificonf.hiddenSSID = false;
        wificonf.status = WifiConfiguration.Status.ENABLED;

        wificonf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

        wificonf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wificonf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

        wificonf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wificonf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

        wificonf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

        wificonf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wificonf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

        // Must come after the SSID and key are set, because setHiddenApProfile copies them;
        // startLegacyHotspot sets both before calling this.
        setHiddenApProfile(wificonf);
    }

    /**
     * Writes back apConfig, which only startLegacyHotspot sets, so this path needs a prior legacy
     * start.
     */
    @Override
    public void stopLegacyHotspot() {
        disableHotspot();
        setApConfig(apConfig);
        WifiManager.WifiLock wifiLock = wifiManager2.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, apConfig.SSID);
        enableWifi();
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    @Override
    public void stopHotspot(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            stopLegacyHotspot();
        } else {
            // Closing the reservation releases the local-only hotspot. Clearing the field makes
            // isHotspotEnabled read false and lets a second stop skip the close. The stop is still
            // reported when no reservation was held.
            if (reservation != null) {
                reservation.close();
                reservation = null;
                Log.v("WifiHotspotManager", "Turned off hotspot");
            }
            // Below O, disableHotspot inside stopLegacyHotspot has already reported the stop.
            listener2.onHotspotStopped();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void startHotspot(){
        // On O and later the system chooses the SSID and key itself; onStarted reads them back
        // from the reservation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the inherited wifiManager, the same service as wifiManager2. The no-argument
            // Handler binds to the calling thread's Looper, so startHotspot must run on a thread
            // that has one, and these callbacks run on it.
            wifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                @Override
                public void onFailed(int reason) {
                    super.onFailed(reason);
                    listener2.onHotspotFailed();
                    Log.d("WifiHotspotManager", "Local Hotspot failed to start");
                }

                @Override
                public void onStarted(LocalOnlyHotspotReservation res) {
                    super.onStarted(res);
                    // Must be set before getHotspotConfig, which reads from it.
                    reservation = res;
                    // From R on, the legacy getter gives null for a configuration it cannot
                    // represent; getHotspotConfig reads the soft AP configuration there.
                    WifiConfiguration wifiConfiguration = getHotspotConfig();
                    listener2.onHotspotStarted(wifiConfiguration);
                    logHotspotConfig(wifiConfiguration);
                    Log.d("WifiHotspotManager", "Local Hotspot Started");
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                    // The system ended the hotspot itself; clearing reservation keeps
                    // isHotspotEnabled in step and stops a later stopHotspot from closing it
                    // again.
                    reservation = null;
                    listener2.onHotspotStopped();
                    Log.d("WifiHotspotManager", "Local Hotspot Stopped");
                }
            }, new Handler());
        } else {
            startLegacyHotspot();
        }
    }
}
