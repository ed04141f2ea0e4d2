/*
 * Controls the device's Wi-Fi access point through hidden WifiManager methods reached by
 * reflection, and reports the outcome to a HotspotListener. startHotspot first saves the current
 * access-point configuration in config. It then turns off station Wi-Fi and the access point, and
 * enables the access point with a copy that carries a random SSID, a generated key and WPA/WPA2
 * settings. stopHotspot turns the access point off, writes the saved configuration back and
 * switches station Wi-Fi on again. Every reflective call logs and swallows its exception, and
 * yields false or an empty configuration where a value is needed.
 */
package com.synedor.sharethis.hotspot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.synedor.sharethis.util.PasswordGenerator;

import java.lang.reflect.Method;
import java.util.Random;

public class BaseHotspotManager {

    public final WifiManager wifiManager;
    public final HotspotListener listener;

    /**
     * Previous Config
     *
     * @see #setApEnabled(WifiConfiguration, boolean)
     */
    protected WifiConfiguration config;

    /**
     * config starts as an empty configuration, so stopLegacyHotspot has a value to write back even
     * before any start.
     */
    BaseHotspotManager(Context context, HotspotListener listener) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.listener = listener;
        config = new WifiConfiguration();
    }

    private void disableWifi() {
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Turns the access point off with whatever configuration the platform reports and tells the
     * listener it stopped, whatever the outcome. During a start, this means onHotspotStopped
     * arrives before onHotspotStarted or onHotspotFailed.
     */
    private void disableHotspot() {
        setApEnabled(getHotspotConfig(), false);
        listener.onHotspotStopped();
    }

    private void enableWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    private void startLegacyHotspot() {
        Log.d("WifiHotspotManager", "Starting hotspot");
        // The current configuration is saved before anything changes, so stopLegacyHotspot can
        // restore it.
        config = getHotspotConfig();

        disableWifi();
        disableHotspot();

        PasswordGenerator keyGenerator = new PasswordGenerator(12);
        Random random = new Random();

        // Copying leaves the saved config untouched while the SSID and key are replaced.
        WifiConfiguration wifiConfig = new WifiConfiguration(config);
        // nextInt(10000) gives 0 to 9999 and %04d pads to four digits, so 42 becomes
        // "ShareThis_0042".
        wifiConfig.SSID = "ShareThis_" + String.format("%04d", random.nextInt(10000));
        wifiConfig.preSharedKey = keyGenerator.generate();

        configureSecurity(wifiConfig);
        setApEnabled(wifiConfig, true);
    }

    /**
     * If the hidden getter is missing or throws, the empty configuration made first is returned.
     */
    public WifiConfiguration getHotspotConfig() {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            wifiConfiguration = (WifiConfiguration) method.invoke(wifiManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return wifiConfiguration;
    }

    /**
     * @see #isApEnabled()
     */
    public boolean isHotspotEnabled() {
        return isApEnabled();
    }

    /**
     * Any lookup or call failure reads as "not enabled".
     */
    public boolean isApEnabled() {
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (boolean) method.invoke(wifiManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Failures are only logged, so the caller gets no sign that the configuration was not written.
     */
    public void setApConfig(WifiConfiguration wifiConfiguration) {
        try {
            Method method0 = wifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            method0.invoke(wifiManager, wifiConfiguration);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Station Wi-Fi is switched off before the access point is enabled. Only an enable reports to
     * the listener: started when the hidden method returns true, failed otherwise or when
     * reflection throws.
     */
    public void setApEnabled(WifiConfiguration wifiConfiguration, boolean enabled) {
        Log.d("WifiHotspotManager", "Wifi AP status" + enabled);
        try {
            if (enabled) {
                wifiManager.setWifiEnabled(false);
            }
            Method method = wifiManager.getClass().getMethod(
                    "setWifiApEnabled", WifiConfiguration.class, boolean.class);
            Object obj = method.invoke(wifiManager, wifiConfiguration, enabled);

            // The result arrives boxed, and Boolean.TRUE.equals treats null as failure rather than
            // throwing on unboxing.
            if (enabled && Boolean.TRUE.equals(obj)) {
                listener.onHotspotStarted(wifiConfiguration);
            } else if (enabled) {
                listener.onHotspotFailed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (enabled) listener.onHotspotFailed();
        }
    }

    /**
     * Sets open authentication with WPA-PSK keys, both CCMP and TKIP ciphers, and both RSN and WPA
     * protocols. BitSet.set only adds bits, so bits already set in a copied configuration stay
     * set.
     */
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
    }

    /**
     * Order matters: the access point goes off first, then the saved configuration is written
     * back, and only then is station Wi-Fi enabled.
     */
    public void stopLegacyHotspot() {
        disableHotspot();
        setApConfig(config);
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, config.SSID);
        enableWifi();
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    public void stopHotspot(){
        stopLegacyHotspot();
    }

    @SuppressLint("MissingPermission")
    public void startHotspot(){
        startLegacyHotspot();
    }
}
