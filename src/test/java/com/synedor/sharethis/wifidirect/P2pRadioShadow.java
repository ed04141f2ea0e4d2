/*
 * Replaces the Wi-Fi P2P manager for the tests. discoverPeers counts calls, and requestPeers
 * answers with the static peers list. connect and removeGroup record their use, then pass on to
 * ShadowWifiP2pManager. Every listener is posted to the main looper, not called inline, so the
 * tests idle that looper before reading the counters. All state is static and shared by every
 * instance, so reset must run before each test.
 */
package com.synedor.sharethis.wifidirect;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Test stand-in for the Wi-Fi P2P radio: Robolectric's WifiP2pManager shadow plus peer discovery
 * and the peer list (which it leaves to the framework), recording connect and removeGroup calls.
 */
@Implements(WifiP2pManager.class)
public class P2pRadioShadow extends ShadowWifiP2pManager {
    /**
     * Tests set this list, then broadcast a peers-changed intent so the app asks for it.
     */
    static WifiP2pDeviceList peers = new WifiP2pDeviceList();
    static int discoveries;
    static int groupsRemoved;
    static WifiP2pConfig lastConnect;

    /**
     * Robolectric also runs this between tests, and it clears the parent shadow's state along with
     * these fields.
     */
    @Resetter
    public static void reset() {
        ShadowWifiP2pManager.reset();
        peers = new WifiP2pDeviceList();
        discoveries = 0;
        groupsRemoved = 0;
        lastConnect = null;
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        discoveries++;
        new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel c, WifiP2pManager.PeerListListener listener) {
        // A new list is built from peers at call time and handed to the listener on the main
        // looper.
        WifiP2pDeviceList found = new WifiP2pDeviceList(peers);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPeersAvailable(found));
    }

    @Override
    @Implementation
    protected void connect(WifiP2pManager.Channel c, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        // Kept so a test can check the address and WPS setup that the app sent.
        lastConnect = config;
        super.connect(c, config, listener);
    }

    @Override
    @Implementation
    protected void removeGroup(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        groupsRemoved++;
        super.removeGroup(c, listener);
    }
}
