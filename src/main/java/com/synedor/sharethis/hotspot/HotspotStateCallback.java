/*
 * Callbacks for access-point events: location settings needed, configuration set or updated,
 * failure and stop.
 */
package com.synedor.sharethis.hotspot;

import android.net.wifi.WifiConfiguration;

public interface HotspotStateCallback {
    void onLocationSettingsRequired();

    void onApConfigSet(WifiConfiguration config);

    void onApFailed();

    void onApStopped();

    void onApConfigUpdated(WifiConfiguration config);
}
