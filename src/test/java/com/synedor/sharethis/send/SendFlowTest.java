/*
 * Exercises the sender side: ScanNearByDevice turning a scanned QR result into a joined network
 * and a host and port, FileSendActivity returning its picks or sending them, and
 * FileTransferService writing them to a FileReceiveServer over loopback. Every test first runs
 * SendTestSupport.deviceOnLoopbackNetwork, and PostingResultReceiver is installed as a shadow for
 * the whole class. The send screen's service requests are only recorded, so runStartedServices
 * drains them and runs them on one FileTransferService. Waits poll with limits sized to each case.
 */
package com.synedor.sharethis.send;

import static com.synedor.sharethis.send.SendTestSupport.context;
import static com.synedor.sharethis.send.SendTestSupport.launch;
import static com.synedor.sharethis.send.SendTestSupport.settle;
import static com.synedor.sharethis.send.SendTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.synedor.sharethis.FileItem;
import com.synedor.sharethis.R;
import com.synedor.sharethis.activity.FileSendActivity;
import com.synedor.sharethis.activity.ScanNearByDevice;
import com.synedor.sharethis.activity.ScanNearByDeviceContract;
import com.synedor.sharethis.model.ScanNearByDeviceResult;
import com.synedor.sharethis.server.FileReceiveServer;
import com.synedor.sharethis.server.FileTransferService;
import com.synedor.sharethis.server.ServerEvents;
import com.synedor.sharethis.server.TransferProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Scan and join, the MODE=true result, and sending over loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SendTestSupport.PostingResultReceiver.class)
public class SendFlowTest {

    @Before
    public void setUp() {
        SendTestSupport.deviceOnLoopbackNetwork();
    }

    /**
     * Only file and name are set; the other FileItem fields keep their defaults.
     */
    static FileItem item(File file) {
        FileItem item = new FileItem();
        item.file = file;
        item.name = file.getName();
        return item;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** "Next" opens the scan screen; it comes back OK with the receiver's port and address. */
    static void scanReceiver(FileSendActivity activity, int port) {
        // Clicking opens ScanNearByDevice for a result. The answer is OK, with the SSID in quotes
        // and the port as a string.
        activity.findViewById(R.id.btn_fab).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanNearByDevice.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent()
                .putExtra("SSID", "\"ShareThis_0042\"").putExtra("port", String.valueOf(port)).putExtra("ipAddress", "127.0.0.1"));
        // settle lets the screen act on the result before the caller checks it.
        settle();
    }

    /** Runs the service requests the send screen started, in order, on one FileTransferService. */
    static List<Intent> runStartedServices() {
        // The screen starts its requests once a worker thread has the gateway's address.
        waitUntil("a started request", 10_000, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // All recorded intents are taken first, then run in recorded order on one service with
        // start ids 1, 2, 3 and so on.
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            started.add(intent);
        }
        FileTransferService service = Robolectric.buildService(FileTransferService.class).create().get();
        for (int i = 0; i < started.size(); i++) {
            service.onStartCommand(started.get(i), 0, i + 1);
        }
        return started;
    }

    @Test
    public void scanJoinsTheScannedWifiAndReturnsPortAndReceiver() {
        ScanNearByDevice scan = Robolectric.buildActivity(ScanNearByDevice.class).setup().get();
        // The JSON holds ssid, password and port, the same keys the receive screen's QR code
        // carries.
        scan.handleResult(new Result("{\"ssid\":\"ShareThis_0042\",\"password\":\"pw12345678\",\"port\":\"0\"}", null, null, BarcodeFormat.QR_CODE));
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Joining registers exactly one network callback. Calling onAvailable on it plays the
        // system reporting the network up.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(7));

        // Once the network is available, the scan screen finishes with its result.
        assertTrue(scan.isFinishing());
        ScanNearByDeviceResult result = new ScanNearByDeviceContract().parseResult(shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertTrue(result.isOk());
        assertEquals("49152", result.getPort());
        assertEquals("127.0.0.1", result.getHost());

        // A second scan screen left with back returns a result that the contract reads as not OK.
        ScanNearByDevice cancelled = Robolectric.buildActivity(ScanNearByDevice.class).setup().get();
        cancelled.onBackPressed();
        assertTrue(cancelled.isFinishing());
        assertFalse(new ScanNearByDeviceContract().parseResult(shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent()).isOk());
    }

    @Test
    public void modeTrueReturnsThePickedFilesAsCountAndFileKeys() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "outbox");
        File one = SendTestSupport.randomFile(dir, "one.txt", 10);
        File two = SendTestSupport.randomFile(dir, "two.txt", 10);
        FileSendActivity activity = launch(true).get();
        // Files of different types are picked in order, and the result lists them in that order as
        // File0 and File1 under Count.
        activity.selectItem(item(one), FileSendActivity.FILE_TYPE);
        activity.selectItem(item(two), FileSendActivity.PHOTO_TYPE);
        activity.findViewById(R.id.btn_fab).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(2, data.getIntExtra("Count", 0));
        assertEquals(one.toString(), data.getStringExtra("File0"));
        assertEquals(two.toString(), data.getStringExtra("File1"));
    }

    @Test
    public void sendsPickedFilesByteForByteToTheReceiveServer() throws Exception {
        FileReceiveServer server = new FileReceiveServer(new IgnoredEvents());
        // A real server with its callbacks ignored. It is stopped in finally so the port is free
        // for later tests.
        server.start();
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "outbox");
            File small = SendTestSupport.randomFile(dir, "note.txt", 5_000);
            File big = SendTestSupport.randomFile(dir, "movie.bin", 1_500_000);
            FileSendActivity activity = launch(false).get();
            activity.selectItem(item(small), FileSendActivity.FILE_TYPE);
            activity.selectItem(item(big), FileSendActivity.VIDEO_TYPE);
            scanReceiver(activity, 49152);
            // Once a receiver is chosen, the button reads Done.
            assertEquals("Done", text(activity, R.id.btn_fab));

            List<Intent> started = runStartedServices();
            // Two requests are expected: the first sends with a name, and the second sends the
            // file batch with go_host set to the scanned address.
            assertEquals("com.synedor.sharethis.SEND_FILE_WITH_NAME", started.get(0).getAction());
            assertEquals("com.synedor.sharethis.SEND_FILES", started.get(1).getAction());
            assertEquals("127.0.0.1", started.get(1).getStringExtra("go_host"));

            File inbox = new File(Environment.getExternalStorageDirectory(), "shareThis");
            // Waits up to 60 seconds for the summary and both full lengths on disk before the
            // bytes are compared.
            waitUntil("both files", 60_000, () -> text(activity, R.id.summary_text).equals("File transfer done")
                    && new File(inbox, "movie.bin").length() == big.length() && new File(inbox, "note.txt").length() == small.length());
            assertArrayEquals(Files.readAllBytes(small.toPath()), Files.readAllBytes(new File(inbox, "note.txt").toPath()));
            assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(new File(inbox, "movie.bin").toPath()));
            // The connected device shows Build.MODEL, the model the receive server sends in its
            // handshake reply.
            assertEquals(Build.MODEL, text(activity, R.id.summary_connected_device));
            // The summary names the last file picked, movie.bin.
            assertEquals("movie.bin", text(activity, R.id.summary_filename));

            // Done finishes the screen.
            activity.findViewById(R.id.btn_fab).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void receiverNotListeningRetriesThenShowsConnectionFail() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port from the system, and leaving the try closes it, so
        // nothing listens there.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = probe.getLocalPort();
        }
        File file = SendTestSupport.randomFile(new File(Environment.getExternalStorageDirectory(), "outbox"), "lost.txt", 100);
        FileSendActivity activity = launch(false).get();
        activity.selectItem(item(file), FileSendActivity.FILE_TYPE);
        scanReceiver(activity, closedPort);
        runStartedServices();

        // "Connecting…" shows the retries have begun. The next wait allows 180 s, above the 60 × 2
        // s = 120 s of probing.
        waitUntil("retry", 10_000, () -> text(activity, R.id.summary_connected_device).equals("Connecting…"));
        // The handshake gives up after 60 probes two seconds apart, then the file batch fails.
        waitUntil("give up", 180_000, () -> text(activity, R.id.summary_connected_device).equals("Connection failed")
                && text(activity, R.id.target_device_summary).contains("Failed to connect."));
        // After the failure, the screen stays open.
        assertFalse(activity.isFinishing());
    }

    /** The receive screen's part, which this test does not look at. */
    static class IgnoredEvents implements ServerEvents {
        @Override public void onFileStart(String fileName, String fileSizeText) { }
        @Override public void onPortBound(int port) { }
        @Override public void onError(String error) { }
        @Override public void onFileReceived(String fileName, String filePath) { }
        @Override public void onClientConnected(String name) { }
        @Override public void onServerStopped() { }
        @Override public void onProgress(TransferProgress progress) { }
    }

    @Test
    public void joinedNetworkWaitsForGatewayWithoutBlockingTheScreen() {
        // A new DhcpInfo has no gateway set, as when DHCP has not answered yet.
        DhcpInfo noGateway = new DhcpInfo();
        WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(noGateway);
        ScanNearByDevice scan = Robolectric.buildActivity(ScanNearByDevice.class).setup().get();
        scan.handleResult(new Result("{\"ssid\":\"ShareThis_0042\",\"password\":\"pw12345678\",\"port\":\"49152\"}", null, null, BarcodeFormat.QR_CODE));
        // The device reports the scanned network joined before DHCP has given it a gateway.
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        WifiInfo joined = new WifiInfo.Builder().setSsid("ShareThis_0042".getBytes()).build();
        // The broadcast's handling must return in under 1.5 s, so the wait for a gateway is not
        // done on the main thread.
        long before = System.currentTimeMillis();
        context().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, up).putExtra(WifiManager.EXTRA_WIFI_INFO, joined));
        settle();
        assertTrue("main thread free", System.currentTimeMillis() - before < 1500);
        // While it waits, the screen shows getting_ip_address and stays open.
        assertEquals(context().getString(R.string.getting_ip_address), text(scan, R.id.wifiInfo_sendMode));
        assertFalse(scan.isFinishing());

        DhcpInfo gateway = new DhcpInfo();
        // Once a gateway appears, the background wait ends and the screen finishes with host and
        // port.
        gateway.gateway = SendTestSupport.LOOPBACK_GATEWAY;
        shadowOf(wifi).setDhcpInfo(gateway);
        waitUntil("result", 10_000, scan::isFinishing);
        ScanNearByDeviceResult result = new ScanNearByDeviceContract().parseResult(shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("127.0.0.1", result.getHost());
        assertEquals("49152", result.getPort());
    }
}
