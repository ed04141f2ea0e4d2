/*
 * Callbacks through which hotspot managers report start, failure or stop.
 */
package com.synedor.sharethis.hotspot;

import android.net.wifi.WifiConfiguration;

public interface HotspotListener {
    void onHotspotStarted(WifiConfiguration configuration);

    void onHotspotFailed();

    void onHotspotStopped();
}
