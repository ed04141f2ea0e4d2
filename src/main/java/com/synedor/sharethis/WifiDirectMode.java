/*
 * Drives Wi-Fi Direct from one activity. onCreate obtains the P2P manager and channel and wires
 * the discover button. onResume registers a WifiDirectReceiver for the four P2P actions and
 * onPause removes it, so broadcasts arrive only while the activity is resumed. The receiver
 * reports P2P state through setP2pEnabled and asks for a reset through resetFragments. The
 * fragments call back through DeviceActionListener to connect, show status and disconnect.
 * discoverPeers does nothing but show a toast until setP2pEnabled(true) has been called, and that
 * call only comes from outside this class.
 */
package com.synedor.sharethis;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Wi-Fi Direct mode: finds peers, connects to one and hosts the peer list (frag_list) and the
 * connection / transfer screen (frag_detail). WifiDirectReceiver reports the P2P broadcasts here
 * while the activity is resumed.
 */
public class WifiDirectMode extends AppCompatActivity implements DeviceListFragment.DeviceActionListener {

    /**
     * Filled once in onCreate and reused for every registration in onResume.
     */
    private final IntentFilter intentFilter = new IntentFilter();
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private WifiDirectReceiver receiver = null;
    /**
     * Starts false, so the discover button only shows its toast until a state-change broadcast has
     * enabled P2P.
     */
    private boolean isWifiP2pEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_direct);

        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // Every later manager call goes through this channel, which runs on the main looper; the
        // null argument means no listener is told if the channel is lost.
        channel = manager.initialize(this, getMainLooper(), null);

        // no peer chosen yet: the detail screen stays hidden until one is
        getDetailFragment().resetUi();
        findViewById(R.id.btn_discover).setOnClickListener(v -> discoverPeers());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is made on each resume and unregistered in the matching onPause, so a
        // paused activity gets no P2P broadcasts.
        receiver = new WifiDirectReceiver(manager, channel, this);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    public void setP2pEnabled(boolean isWifiP2pEnabled) {
        this.isWifiP2pEnabled = isWifiP2pEnabled;
    }

    /** Clears the peer list and the connection screen, when P2P goes off or the peer is lost. */
    public void resetFragments() {
        getListFragment().clearPeers();
        getDetailFragment().resetUi();
    }

    private void discoverPeers() {
        if (!isWifiP2pEnabled) {
            Toast.makeText(this, "Turn on Wi-Fi to use Wi-Fi Direct", Toast.LENGTH_SHORT).show();
            return;
        }
        DeviceListFragment list = getListFragment();
        // Old peers are dropped before discovery, so the list shows only devices found by this
        // scan.
        list.clearPeers();
        list.showFindingPeersDialog();
        manager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                // Success only means discovery has started; peers arrive later as a peers-changed
                // broadcast through the receiver.
                Toast.makeText(WifiDirectMode.this, "Discovery Initiated", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int reasonCode) {
                Toast.makeText(WifiDirectMode.this, "Discovery Failed : " + reasonCode, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void connect(WifiP2pConfig config) {
        manager.connect(channel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                // WifiDirectReceiver hears of the connection
            }

            @Override
            public void onFailure(int reason) {
                Toast.makeText(WifiDirectMode.this, "Connect failed. Retry.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showStatus(String aText) {
        getListFragment().setModeText(aText);
    }

    @Override
    public void onDeviceSelected(WifiP2pDevice device) {
        // The detail fragment sets up the connection to the chosen device.
        getDetailFragment().connectToDevice(device);
    }

    @Override
    public void disconnect() {
        // The screens are cleared before removeGroup answers, so the UI resets even when removing
        // the group fails.
        resetFragments();
        manager.removeGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.d("ShareThis", "Disconnected");
            }

            @Override
            public void onFailure(int reasonCode) {
                Log.d("ShareThis", "Disconnect failed. Reason :" + reasonCode);
            }
        });
    }

    private DeviceListFragment getListFragment() {
        return (DeviceListFragment) getFragmentManager().findFragmentById(R.id.frag_list);
    }

    private DeviceDetailFragment getDetailFragment() {
        return (DeviceDetailFragment) getSupportFragmentManager().findFragmentById(R.id.frag_detail);
    }
}
