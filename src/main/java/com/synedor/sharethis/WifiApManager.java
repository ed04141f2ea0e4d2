/*
 * Wraps the system WifiManager to run a Wi-Fi hotspot and forwards Wi-Fi broadcasts to an optional
 * WifiApListener. Each constructor registers one receiver on the given context. It covers the
 * standard Wi-Fi actions plus the hidden access-point action read by reflection in the static
 * block, and the receiver turns each intent's extras into one listener call. Before Android O the
 * hotspot runs through hidden WifiManager methods found by reflection. From O on, a local-only
 * hotspot reservation is kept in a field that is cleared by its callback or by closeReservation.
 * Call stop with the construction context to tear down.
 */
package com.synedor.sharethis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class WifiApManager {
    
    /**
     * These public copies exist because a static final cannot be assigned inside the try: if
     * reflection throws, they still get definite values, which are 0 for the state and null for
     * the names.
     */
    public static final int apStateFailedValue;
    public static final String apStateChangedActionName;
    public static final String extraWifiApStateName;

    /**
     * These stay 0 or null when a constant is missing. getField throws at the first absent name,
     * so every lookup after it in the try is skipped too; for example, a missing
     * WIFI_AP_STATE_FAILED leaves all three action and extra names null.
     */
    private static int apStateDisabled;
    private static int apStateDisabling;
    private static int apStateEnabled;
    private static int apStateEnabling;
    private static int apStateFailed;
    private static String apStateChangedAction;
    private static String extraWifiApState;
    private static String extraPreviousWifiApState;

    static {
        // load hidden WifiManager constants via reflection
        try {
            apStateDisabled = WifiManager.class.getField("WIFI_AP_STATE_DISABLED").getInt(WifiManager.class);
            apStateDisabling = WifiManager.class.getField("WIFI_AP_STATE_DISABLING").getInt(WifiManager.class);
            apStateEnabled = WifiManager.class.getField("WIFI_AP_STATE_ENABLED").getInt(WifiManager.class);
            apStateEnabling = WifiManager.class.getField("WIFI_AP_STATE_ENABLING").getInt(WifiManager.class);
            apStateFailed = WifiManager.class.getField("WIFI_AP_STATE_FAILED").getInt(WifiManager.class);
        
            apStateChangedAction = (String) WifiManager.class.getField("WIFI_AP_STATE_CHANGED_ACTION").get(WifiManager.class);
            extraWifiApState = (String) WifiManager.class.getField("EXTRA_WIFI_AP_STATE").get(WifiManager.class);
            extraPreviousWifiApState = (String) WifiManager.class.getField("EXTRA_PREVIOUS_WIFI_AP_STATE").get(WifiManager.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        apStateFailedValue = apStateFailed;
        apStateChangedActionName = apStateChangedAction;
        extraWifiApStateName = extraWifiApState;
    }

    private WifiManager wifiManager;
    /**
     * The lock is created with the same tag that stop uses as an SSID filter. resetHotspot
     * releases it only if held, because a reference-counted WifiLock throws when released while
     * not held.
     */
    private WifiManager.WifiLock wifiLock;
    // the Wifi Hotspot configuration object
    WifiConfiguration apConfiguration;
    private WifiApListener listener;

    /**
     * Only the callback in setHotspotEnabled sets this, and onStopped or closeReservation clears
     * it; from O, getConfiguration reads its configuration.
     */
    private WifiManager.LocalOnlyHotspotReservation hotspotReservation;

    /**
     * Without a listener, only scan results are acted on, and every other broadcast is dropped by
     * the null checks in the receiver. wifiStateReceiver is already assigned here because instance
     * field initializers run before the constructor body.
     */
    public WifiApManager(Context context) {
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,"_shareThis_");

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
        String apStateChanged = WifiApManager.apStateChangedActionName;
        // The hidden action name is null when reflection failed, so it is added only when present.
        if(!TextUtils.isEmpty(apStateChanged)) {
            filter.addAction(apStateChanged);
        }
        // The receiver is registered on the caller's context, not the application context, so stop
        // must receive that same context.
        context.registerReceiver(wifiStateReceiver, filter);
    }
    
    /**
     * Same registration as the other constructor, with the listener set so the receiver dispatches
     * to it.
     */
    public WifiApManager(Context context, WifiApListener listener) {
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.listener = listener;
        this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,"_shareThis_");

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
        String apStateChanged = WifiApManager.apStateChangedActionName;
        if(!TextUtils.isEmpty(apStateChanged)) {
            filter.addAction(apStateChanged);
        }
        context.registerReceiver(wifiStateReceiver, filter);
    }

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("WifiApManager", action);
            // Scan results are fetched and not used, since the listener has no call for them.
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                wifiManager.getScanResults();
            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                if (listener != null) {
                    listener.onRssiChanged(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0));
                }
            } else if (WifiManager.NETWORK_IDS_CHANGED_ACTION.equals(action)) {
                if (listener != null) {
                    listener.onNetworkIdsChanged();
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                if (listener != null) {
                    // Only an available, connected network that also carries Wi-Fi details counts
                    // as connected. A disconnected NetworkInfo, or a connected one without
                    // EXTRA_WIFI_INFO, goes to onNetworkInfoChanged instead.
                    if (info.isAvailable() && info.isConnected() && wifiInfo != null) {
                        listener.onWifiConnected(info, wifiInfo);
                    } else {
                        listener.onNetworkInfoChanged(info);
                    }
                }
            } else if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action)) {
                if (listener != null) {
                    listener.onWifiConnectionChanged(intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false));
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                if (listener != null) {
                    // When the error extra is absent, the listener receives ERROR_AUTHENTICATING,
                    // so that value alone does not show that authentication failed.
                    listener.onSupplicantStateChanged((SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE),
                            intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                if (listener != null) {
                    // Both states default to WIFI_STATE_UNKNOWN when their extras are missing.
                    listener.onWifiStateChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_UNKNOWN), intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE,
                            WifiManager.WIFI_STATE_UNKNOWN));
                }
            } else if (WifiManager.ACTION_PICK_WIFI_NETWORK.equals(action)) {
                if (listener != null) {
                    listener.onPickWifiNetwork();
                }
            } else if (WifiApManager.apStateChangedActionName.equals(action)) {
                if (listener != null) {
                    // A missing state extra is reported as the reflected failed state, which is 0
                    // if reflection failed.
                    listener.onApStateChanged(intent.getIntExtra(extraWifiApStateName, apStateFailedValue));
                }
            }
        }
    };
    
    /**
     * Before O this turns the hotspot off, restores apConfiguration, re-enables Wi-Fi and deletes
     * saved networks whose SSID contains the lock tag; from O only the reservation is closed. Call
     * it once with the construction context, since unregisterReceiver throws
     * IllegalArgumentException for a receiver not registered there.
     */
    public void stop(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            closeReservation();
        } else {
            resetHotspot();
            removeNetworksContaining("_shareThis_");
        }
        context.unregisterReceiver(wifiStateReceiver);
    }

    /**
     * Passes the current configuration back unchanged with enabled set to false.
     */
    private void disableHotspotIfEnabled() {
        if (isHotspotEnabled()) {
            setHotspotEnabled(getConfiguration(), false);
        }
    }

    /**
     * Fills an empty SSID or BSSID in place from a hidden mWifiApProfile object. When both are
     * already set, reflection is skipped entirely. Any missing field is caught, and the
     * configuration keeps what it had.
     */
    private void loadProfileFields(WifiConfiguration configuration) {
        if (configuration != null && (TextUtils.isEmpty(configuration.SSID) || TextUtils.isEmpty((configuration.BSSID)))) {
            // try to load hidden fields
            try {
                Field mWifiApProfileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
                mWifiApProfileField.setAccessible(true);
                Object wifiApProfileObject = mWifiApProfileField.get(configuration);
                mWifiApProfileField.setAccessible(false);
                if (wifiApProfileObject != null) {
                    Field SSID = wifiApProfileObject.getClass().getDeclaredField("SSID");
                    SSID.setAccessible(true);
                    Object SSIDObject = SSID.get(wifiApProfileObject);
                    // Null profile values do not overwrite existing ones; the same holds for BSSID
                    // below.
                    if (SSIDObject != null) {
                        configuration.SSID = (String) SSIDObject;
                    }
                    SSID.setAccessible(false);

                    Field bssidField = wifiApProfileObject.getClass().getDeclaredField("BSSID");
                    bssidField.setAccessible(true);
                    Object BSSIDObject = bssidField.get(wifiApProfileObject);
                    if (BSSIDObject != null) {
                        configuration.BSSID = (String) BSSIDObject;
                    }
                    bssidField.setAccessible(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pairs with setHotspotEnabled, which switches Wi-Fi off before starting the hotspot on
     * versions before O.
     */
    private void ensureWifiEnabled() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }
    
    /**
     * From O a configuration exists only while a reservation is held, so null means no local
     * hotspot is running. Before O it comes from the hidden getWifiApConfiguration with profile
     * fields filled in, and null means the call failed.
     */
    public WifiConfiguration getConfiguration() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (hotspotReservation != null) {
                return hotspotReservation.getWifiConfiguration();
            } else {
                Log.d("WifiAPManager", "reservation is null");
                return null;
            }
        }

        try {
            Method getConfigMethod = wifiManager.getClass().getMethod("getWifiApConfiguration");
            WifiConfiguration returnObject = (WifiConfiguration) getConfigMethod.invoke(wifiManager);
            loadProfileFields(returnObject);
            return returnObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public WifiManager getWifiManager() {
        return wifiManager;
    }
    
    /**
     * False covers both a disabled hotspot and any reflection failure, so callers cannot tell the
     * two apart.
     */
    public boolean isHotspotEnabled() {
        try {
            Method isWifiApEnabledMethod = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (boolean) isWifiApEnabledMethod.invoke(wifiManager);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Each configured network is matched by substring against its SSID after its profile fields
     * are filled in, then disabled and removed by id. The configuration is saved even when
     * getConfiguredNetworks returned null.
     */
    public void removeNetworksContaining(String contains) {
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration config : configuredNetworks) {
                loadProfileFields(config);
                if (config.SSID.contains(contains)) {
                    wifiManager.disableNetwork(config.networkId);
                    wifiManager.removeNetwork(config.networkId);
                }
            }
        }
        wifiManager.saveConfiguration();
    }
    
    /**
     * Returns the hidden method's boolean result, or false when the method is missing or throws.
     */
    public boolean setHotspotConfiguration(WifiConfiguration configuration) {
        try {
            Method setConfigMethod = wifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            return (boolean) setConfigMethod.invoke(wifiManager, configuration);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * From O, neither the configuration nor the enabled flag is read: each call asks for a new
     * local-only hotspot, and the callback keeps the reservation. Before O, the result of the
     * hidden setWifiApEnabled is returned directly.
     */
    public boolean setHotspotEnabled(WifiConfiguration configuration, boolean enabled) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Callbacks arrive through the Handler made in startLocalHotspot, on the calling
            // thread's looper, so the reservation from this request cannot be set before this
            // method returns.
            startLocalHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                @Override
                public void onFailed(int reason) {
                    super.onFailed(reason);
                    Log.d("WifiAPManager", "onFailed: ");
                }

                @Override
                public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                    super.onStarted(reservation);
                    Log.d("WifiAPManager", "Wifi Hotspot is on now");
                    hotspotReservation = reservation;
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                    hotspotReservation = null;
                    Log.d("WifiAPManager", "onStopped: ");
                }
            });
        } else {
            try {
                if (enabled) { // turn Wi-Fi off before enabling the hotspot
                    wifiManager.setWifiEnabled(false);
                }

                Method setWifiApEnabledMethod = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                return (boolean) setWifiApEnabledMethod.invoke(wifiManager, configuration, enabled);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        // the reservation is only set once the callback has started the hotspot
        if (hotspotReservation != null) {
            Log.d("WifiAPManager", "Configuration" + hotspotReservation.getWifiConfiguration().SSID);
        }

        // So on O and later, a true result reflects a reservation left from an earlier request.
        return hotspotReservation != null;
    }

    /**
     * Order matters: the hotspot goes off before its saved configuration is restored, and Wi-Fi
     * comes back only after that. apConfiguration is never assigned in this class, so it holds
     * whatever the package set, or null.
     */
    public void resetHotspot() {
        disableHotspotIfEnabled();
        setHotspotConfiguration(apConfiguration);
        ensureWifiEnabled();
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Does nothing when no hotspot was ever started or it was already closed.
     */
    public void closeReservation() {
        if (hotspotReservation != null) {
            hotspotReservation.close();
            // The field is cleared after close so that getConfiguration returns null afterwards.
            hotspotReservation = null;
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must run on a thread that has
     * one. That failure, like any exception from startLocalOnlyHotspot, is only logged.
     */
    public void startLocalHotspot(WifiManager.LocalOnlyHotspotCallback callback) {
        try {
            wifiManager.startLocalOnlyHotspot(callback, new Handler());
        } catch (Exception e) {
            Log.d("WifiAPManager", e.toString());
        }
    }
}
