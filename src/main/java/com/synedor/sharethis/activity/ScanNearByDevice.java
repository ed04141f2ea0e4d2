/*
 * Reads a QR code with a ZXing scanner view, parses its JSON into credentials, joins that Wi-Fi
 * network, and hands SSID, port and gateway address back through setResult before finishing. On
 * Android 10 (Q) and later, connectToWifi adds network suggestions and a network request whose
 * onAvailable callback returns the result at once. On older versions it adds and enables a
 * WifiConfiguration, and the result comes from the listener callback onWifiConnected after it
 * polls DHCP for a gateway. handleResult stores the credentials and the quoted SSID that
 * onWifiConnected compares against, so a scan must be accepted before any connection is matched.
 * The camera runs between onResume and onPause, and the broadcast receiver lives from onCreate to
 * onDestroy.
 */
package com.synedor.sharethis.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.synedor.sharethis.Defaults;
import com.synedor.sharethis.PathUtils;
import com.synedor.sharethis.R;
import com.synedor.sharethis.WifiApListener;
import com.synedor.sharethis.WifiApManager;
import com.synedor.sharethis.model.WifiCredentials;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans a QR code holding JSON credentials, joins the Wi-Fi network it names and returns SSID and
 * port to the caller. Scan results arrive in handleResult.
 */
public class ScanNearByDevice extends AppCompatActivity implements WifiApListener, ZXingScannerView.ResultHandler {
    /**
     * The SSID from the last accepted scan, wrapped in double quotes, which is the form
     * WifiInfo.getSSID returns. For example, MyNet is stored as "MyNet". It is null until a scan
     * succeeds, and that null keeps onWifiConnected from acting.
     */
    private String expectedSsid = null;
    private ZXingScannerView scannerView;
    private TextView statusText;
    /**
     * Credentials from the last accepted scan. The polling thread in onWifiConnected reads the
     * port from here when it returns the result.
     */
    private WifiCredentials wifiCredentials;

    /**
     * Any code other than RESULT_OK makes the contract's parseResult report the scan as not
     * successful.
     */
    void setCancelledResult() {
        setResult(RESULT_CANCELED);
    }

    /**
     * ScanNearByDeviceContract.parseResult checks for code -1 and reads the extras "SSID",
     * "port" and "ipAddress", so these keys must match it.
     */
    void returnResult(String ssid, String port) {
        Log.d("ShareThis", "Port in result" + port);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("SSID", ssid);
        resultIntent.putExtra("port", port);
        // The receiver is this network's DHCP gateway; the contract reads it as "ipAddress".
        resultIntent.putExtra("ipAddress", PathUtils.formatIpAddress(((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo().gateway));
        setResult(RESULT_OK, resultIntent);
    }

    @Override
    public void onBackPressed() {
        // The cancelled result is set before finish so that it is the one delivered to the caller.
        setCancelledResult();
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_mode);
        // Hands this activity to WifiApManager as its WifiApListener. The manager object itself is
        // not kept in a field.
        new WifiApManager(getApplicationContext(), this);
        this.statusText = (TextView) findViewById(R.id.wifiInfo_sendMode);
        getSharedPreferences("ShareThisActivity", MODE_PRIVATE);
        ImageView imageView = (ImageView) findViewById(R.id.img_sendMode);
        // Profile thumbnail from external storage. Glide falls back to the img_profile mipmap when
        // the file cannot be loaded.
        String img_path = Environment.getExternalStorageDirectory() + File.separator + "/ShareThis/.thumbnail/image_profile.jpg";
        Glide.with(this).load(img_path).centerCrop().error(R.mipmap.img_profile).into(imageView);
        this.statusText.setText(R.string.scan_qr_code);
        // The receiver only logs what it gets. It listens for Wi-Fi state, network state and
        // post-connection suggestion broadcasts, and onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION);
        super.registerReceiver(this.suggestionReceiver, filter);
        // The scanner view is built in code and added to content_frame. Its camera is started in
        // onResume, not here.
        this.scannerView = new ZXingScannerView(this);
        ((ViewGroup) findViewById(R.id.content_frame)).addView(this.scannerView);
    }

    @Override
    public void handleResult(Result result) {
        // parseQrPayload returns null for text that is not a JSON object holding ssid, password
        // and port values.
        WifiCredentials credentials = parseQrPayload(result.getText());
        // A code that is not this app's JSON is skipped and scanning goes on.
        if (credentials == null) {
            this.scannerView.resumeCameraPreview(this);
            return;
        }
        this.wifiCredentials = credentials;
        // Trims and quotes the SSID to match WifiInfo.getSSID in onWifiConnected. For example, "
        // Net1 " becomes "Net1" with quotes. connectToWifi still gets the untrimmed value.
        this.expectedSsid = "\"" + credentials.getSsid().trim() + "\"";
        connectToWifi((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE), credentials);
        // Resume scanning after 20 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ScanNearByDevice.this.scannerView.resumeCameraPreview(ScanNearByDevice.this);
            }
        }, 20000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.suggestionReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the activity is in the background; onResume starts it again.
        this.scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is attached before scanning starts again, so a code read right away reaches
        // handleResult.
        this.scannerView.setResultHandler(this);
        this.scannerView.startCamera();
    }

    /**
     * This and the other empty callbacks are left blank; of the listener methods, only
     * onWifiConnected and the logging in onNetworkInfoChanged do any work.
     */
    @Override
    public void onWifiConnectionChanged(boolean isConnected) {
    }

    @Override
    public void onSupplicantStateChanged(SupplicantState state, int supl_error) {
    }

    @Override
    public void onWifiStateChanged(int state, int previousState) {
    }

    @Override
    public void onWifiConnected(NetworkInfo info, WifiInfo wifiInfo) {
        Log.d("ShareThis", "Connection Succeeded  " + wifiInfo.getSSID() + "," + this.expectedSsid);
        String ssid = wifiInfo.getSSID();
        // Nothing happens before a QR code has been accepted, because expectedSsid is still null
        // then.
        if (this.expectedSsid != null && ssid != null) {
            Log.d("ShareThis", "Finishing Activity, null check pass");
            final WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Case-insensitive match of the quoted expected SSID against the reported one, so
            // "Net1" matches "net1". A connection to any other network is ignored.
            if (this.expectedSsid.toLowerCase().equals(ssid.trim().toLowerCase())) {
                // Polls every 2 seconds on a worker thread, so the screen stays responsive, until
                // DHCP reports a gateway. count is checked before it grows, so with
                // Defaults.defaultCount of 5 there are 6 tries, about 12 seconds. After that the
                // result is returned anyway, back on the main thread.
                this.statusText.setText(R.string.getting_ip_address);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int count = 0;
                        // getDhcpInfo reports a gateway of 0 while no address has been assigned,
                        // and that is what the loop tests.
                        DhcpInfo dhcpInfo = wm.getDhcpInfo();
                        // Wait until DHCP has assigned a gateway address
                        while (dhcpInfo.gateway == 0) {
                            Log.d("ShareThis", "Finishing Activity, Getting IP Address");
                            dhcpInfo = wm.getDhcpInfo();
                            try {
                                TimeUnit.SECONDS.sleep(2L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (count >= Defaults.defaultCount) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        statusText.setText(R.string.unable_to_get_ip_address);
                                    }
                                });
                                // Leaving here means the gateway is still 0. The result below is
                                // still posted, and returnResult formats that 0 gateway for the
                                // caller.
                                break;
                            }
                            count++;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("ShareThis", "Finishing Activity");
                                // ssid is passed on as WifiInfo reported it, not the scanned value
                                // that the Android 10 path returns.
                                returnResult(ssid, wifiCredentials.getPort());
                                finish();
                            }
                        });
                    }
                }).start();
            }
        }
    }

    @Override
    public void onNetworkInfoChanged(NetworkInfo info) {
        Log.d("ShareThis", "Network Connection Fail " + info.getReason());
    }

    @Override
    public void onNetworkIdsChanged() {
    }

    @Override
    public void onApStateChanged(int state) {
    }

    @Override
    public void onRssiChanged(int rssi) {
    }

    @Override
    public void onPickWifiNetwork() {
    }

    /**
     * Joins the network named by wc, taking one of two paths by SDK level. From Q on, apps can no
     * longer add configurations directly, so suggestions and a peer network request are used.
     * Earlier versions add a WifiConfiguration and switch to it.
     */
    private void connectToWifi(WifiManager manager, final WifiCredentials wc) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (manager.isWifiEnabled()) {
                Log.d("ShareThis", "Wifi enabled" + manager.getWifiState());
            } else {
                // Apps on Q and later cannot turn Wi-Fi on themselves, so when it is off the
                // system Wi-Fi panel is opened for the user. The suggestions below are still added
                // without waiting.
                Toast.makeText(this, "Wifi not enabled", Toast.LENGTH_SHORT).show();
                Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
                startActivity(panelIntent);
            }
            // Three suggestions for the same SSID: open, WPA2 at priority 4000 and WPA3 at
            // priority 400. Whichever security the network uses can then match, and WPA2 ranks
            // above WPA3.
            final WifiNetworkSuggestion notPriorityOpenWifiNetworkSuggestion = new WifiNetworkSuggestion.Builder().setSsid(wc.getSsid()).setIsAppInteractionRequired(false).build();
            final WifiNetworkSuggestion priorityWPA2WifiNetworkSuggestion = new WifiNetworkSuggestion.Builder().setSsid(wc.getSsid()).setWpa2Passphrase(wc.getPassword()).setPriority(4000).build();
            final WifiNetworkSuggestion notPriorityWPA3WifiNetworkSuggestion = new WifiNetworkSuggestion.Builder().setSsid(wc.getSsid()).setWpa3Passphrase(wc.getPassword()).setPriority(400).build();
            List<WifiNetworkSuggestion> list = new ArrayList<WifiNetworkSuggestion>() {
                {
                    add(notPriorityOpenWifiNetworkSuggestion);
                    add(priorityWPA2WifiNetworkSuggestion);
                    add(notPriorityWPA3WifiNetworkSuggestion);
                }
            };
            // addNetworkSuggestions returns 0 on success. Any other status is only logged, and the
            // network request below is made anyway.
            int status = manager.addNetworkSuggestions(list);
            Log.d("ShareThis", (status != 0 ? "Suggestion not added:" : "Suggestion added:") + status);
            // The specifier pins the request to this SSID and WPA2 passphrase, and the system asks
            // the user to approve joining it.
            WifiNetworkSpecifier.Builder wns_builder = new WifiNetworkSpecifier.Builder();
            wns_builder.setSsid(wc.getSsid());
            wns_builder.setWpa2Passphrase(wc.getPassword());
            final WifiNetworkSpecifier wns = wns_builder.build();
            NetworkRequest.Builder nr_builder = new NetworkRequest.Builder();
            nr_builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            // Dropping the internet capability lets the request match a local hotspot that has no
            // internet access.
            nr_builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            nr_builder.setNetworkSpecifier(wns);
            NetworkRequest nr = nr_builder.build();
            final ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                cm.requestNetwork(nr, new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        // Binding the process routes this app's sockets over the new network. The
                        // result is returned right away, and returnResult reads the DHCP gateway
                        // at this moment.
                        cm.bindProcessToNetwork(network);
                        ScanNearByDevice.this.returnResult(wc.getSsid(), wc.getPort());
                        ScanNearByDevice.this.finish();
                    }
                });
            }
        } else {
            if (manager.isWifiEnabled()) {
                Log.d("ShareThis", "Wifi enabled" + manager.getWifiState());
            } else {
                // Before Q an app may switch Wi-Fi on by itself.
                manager.setWifiEnabled(true);
            }
            WifiConfiguration wifiConfig = buildWifiConfiguration(wc.getSsid(), wc.getPassword());
            Log.d("ShareThis", "configuration is " + wifiConfig.SSID);
            // addNetwork returns -1 when it fails; the current network is then left alone.
            int nid = manager.addNetwork(wifiConfig);
            Log.d("ShareThis", "network ID is " + nid);
            if (nid == -1) {
                Toast.makeText(this, "Unable to add network", Toast.LENGTH_SHORT).show();
                return;
            }
            // Disconnect, then enableNetwork with disableOthers true, then reconnect, moves the
            // device onto the new network id. On this path the result is only returned later, from
            // onWifiConnected.
            Log.d("ShareThis", "if disconnect:" + manager.disconnect());
            Log.d("ShareThis", "enable Network:" + manager.enableNetwork(nid, true));
            boolean conn = manager.reconnect();
            Log.d("ShareThis", "connected:" + conn);
            if (conn) {
                Log.d("ShareThis", "Connection Successful." + manager.getDhcpInfo().gateway);
            }
        }
    }

    /**
     * Builds a WPA/WPA2 pre-shared-key configuration that accepts CCMP and TKIP pairwise ciphers
     * and CCMP, TKIP and WEP group ciphers.
     */
    private WifiConfiguration buildWifiConfiguration(String ssid, String password) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        // SSID and passphrase must be enclosed in quotes
        wifiConfiguration.SSID = "\"".concat(ssid).concat("\"");
        // The configuration is stored disabled; enableNetwork in connectToWifi turns it on.
        wifiConfiguration.status = WifiConfiguration.Status.DISABLED;
        wifiConfiguration.priority = 40;
        wifiConfiguration.preSharedKey = "\"".concat(password).concat("\"");
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        return wifiConfiguration;
    }

    /**
     * ssid, password and port must all be present, or getString throws and null is returned.
     * getString coerces values, so a numeric port such as 5000 becomes "5000".
     */
    private WifiCredentials parseQrPayload(String payload) {
        String ssid = "ssid";
        String password = "password";
        String port = "port";
        if (payload != null) {
            try {
                JSONObject obj = new JSONObject(payload);
                ssid = obj.getString(ssid);
                password = obj.getString(password);
                port = obj.getString("port");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        Log.d("ShareThis", "Port found in scanned result:" + port);
        // An empty port or "0" is replaced by the default. For example, {"port":0} yields port
        // "49152".
        if (port.isEmpty() || port.equals("0")) {
            Log.d("ShareThis", "Port not found in scanned result, assigning default port");
            port = "49152";
        }
        return new WifiCredentials(ssid, password, port);
    }

    /**
     * Only logs: the post-connection suggestion event logs as done, and any other broadcast logs
     * as waiting.
     */
    private final BroadcastReceiver suggestionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ShareThis", !intent.getAction().equals(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION) ? "Waiting fo suggestion" : "Connection done");
        }
    };
}
