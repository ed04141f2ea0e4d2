package com.synedor.sharethis;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.util.Log;

/**
 * A BroadcastReceiver that notifies of important wifi p2p events.
 */
public class WifiDirectReceiver extends BroadcastReceiver {

    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private WifiDirectMode mode;

    /**
     * @param manager WifiP2pManager system service
     * @param channel Wifi p2p channel
     * @param mode    WifiDirectMode activity instance
     */
    public WifiDirectReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel,
                              WifiDirectMode mode) {
        super();
        this.manager = manager;
        this.channel = channel;
        this.mode = mode;
    }

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Any state other than ENABLED counts as disabled and resets the fragments. This includes
        // the -1 default when the extra is missing.
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // Determine if Wifi P2P mode is enabled or not, alert
            // the Activity.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                Log.d("ShareThis", "wifi p2p is enabled");
                mode.setP2pEnabled(true);
            } else {
                mode.setP2pEnabled(false);
                mode.resetFragments();
            }
            Log.d("ShareThis", "P2P state changed - " + state);
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {

            // Call WifiP2pManager.requestPeers() to get a list of current peers
            // request available peers from the wifi p2p manager. This is an
            // asynchronous call and the calling activity is notified with a
            // callback on PeerListListener.onPeersAvailable()
            if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // The fragment at frag_list is cast to PeerListListener and must implement it, or
                // this throws ClassCastException.
                manager.requestPeers(channel, (WifiP2pManager.PeerListListener) mode
                        .getFragmentManager().findFragmentById(R.id.frag_list));
            }
            Log.d("Wifi Direct Activity", "P2P peers changed");
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {

            // Without a manager, connection changes are ignored entirely, including the reset on
            // disconnect.
            if (manager == null) {
                return;
            }

            NetworkInfo networkInfo = (NetworkInfo) intent
                    .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            // When connected, the detail fragment receives connection info through a callback.
            // Otherwise the status text is shown and the fragments are reset.
            if (networkInfo.isConnected()) {
                // The fragment at frag_detail must be a DeviceDetailFragment; it is passed as the
                // connection info listener.
                DeviceDetailFragment fragment = (DeviceDetailFragment) mode
                        .getSupportFragmentManager().findFragmentById(R.id.frag_detail);
                manager.requestConnectionInfo(channel, fragment);
            } else {
                mode.showStatus("Click GET LIST OF DEVICE to search Friends");
                mode.resetFragments();
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION
                .equals(action)) {
            // The fragment at frag_list must be a DeviceListFragment; it is shown the device
            // carried in EXTRA_WIFI_P2P_DEVICE.
            DeviceListFragment fragment = (DeviceListFragment) mode
                    .getFragmentManager().findFragmentById(R.id.frag_list);
            fragment.showDeviceInfo((WifiP2pDevice) intent
                    .getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE));

        }
    }
}
