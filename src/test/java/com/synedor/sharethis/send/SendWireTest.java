/*
 * Tests check the bytes the sender puts on a loopback socket, and how ProgressReceiver turns
 * result codes into callbacks and row views. A receiver thread accepts connections on a loopback
 * ServerSocket and records each complete exchange. That is either an INFO handshake, answered with
 * a device name and 42, or a name, an 8-byte length and the body. End-to-end tests launch the
 * screen or start the transfer services directly and poll with waitUntil. The class-wide
 * PostingResultReceiver shadow makes every result go through the main looper, so polling must idle
 * it.
 */
package com.synedor.sharethis.send;

import static com.synedor.sharethis.send.SendFlowTest.item;
import static com.synedor.sharethis.send.SendFlowTest.runStartedServices;
import static com.synedor.sharethis.send.SendFlowTest.scanReceiver;
import static com.synedor.sharethis.send.SendFlowTest.text;
import static com.synedor.sharethis.send.SendTestSupport.context;
import static com.synedor.sharethis.send.SendTestSupport.launch;
import static com.synedor.sharethis.send.SendTestSupport.settle;
import static com.synedor.sharethis.send.SendTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.synedor.sharethis.FileProgress;
import com.synedor.sharethis.R;
import com.synedor.sharethis.activity.FileSendActivity;
import com.synedor.sharethis.home.HomeTest;
import com.synedor.sharethis.server.ConnectionInfoKey;
import com.synedor.sharethis.server.FileTransferService;
import com.synedor.sharethis.server.FileTransferServiceWifi;
import com.synedor.sharethis.server.ProgressReceiver;
import com.synedor.sharethis.server.TransferCallback;
import com.synedor.sharethis.server.TransferFormatter;
import com.synedor.sharethis.server.TransferProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The wire format the sender speaks, and the rules that turn result codes into the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SendTestSupport.PostingResultReceiver.class)
public class SendWireTest {

    @Before
    public void setUp() {
        // Every test here needs the loopback gateway before the screen or a service looks for its
        // host.
        SendTestSupport.deviceOnLoopbackNetwork();
    }

    /** One receiving connection as read off the wire. */
    static final class Received {
        /**
         * name is the first string read. model is filled only for INFO, size and body only for
         * file connections, and body stays null when the receiver hangs up.
         */
        String name;
        String model;
        long size;
        byte[] body;
    }

    /** A receiver on loopback that answers "INFO" with PeerPhone/42 and reads file headers and bodies. */
    private static Thread receiver(ServerSocket socket, List<Received> received) {
        Thread thread = new Thread(() -> {
            // Connections are handled one at a time until the socket is closed, at which point
            // accept throws, the IOException is swallowed and the loop ends.
            while (!socket.isClosed()) {
                try (Socket s = socket.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    Received r = new Received();
                    // Each connection opens with a modified-UTF-8 string: INFO for the handshake,
                    // otherwise the file name.
                    r.name = in.readUTF();
                    if (r.name.equals("INFO")) {
                        r.model = in.readUTF();
                        DataOutputStream out = new DataOutputStream(s.getOutputStream());
                        // The reply is a device name via writeUTF and the number 42 via writeInt,
                        // and flush pushes both out before the socket closes.
                        out.writeUTF("PeerPhone");
                        out.writeInt(42);
                        out.flush();
                    } else {
                        // A file header carries the length as an 8-byte long after the name.
                        r.size = in.readLong();
                        // For names starting with drop, continue leaves the try block, which
                        // closes the socket mid-transfer, and the connection is never added to
                        // received.
                        if (r.name.startsWith("drop")) {
                            continue; // hangs up after the header
                        }
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        // The body is read to end of stream, so the sender must close its side
                        // before the record completes.
                        for (int n; (n = in.read(buf)) != -1; ) {
                            body.write(buf, 0, n);
                        }
                        r.body = body.toByteArray();
                    }
                    // A record is added only after a complete exchange, so received holds finished
                    // connections in the order they ended.
                    received.add(r);
                } catch (IOException e) {
                    // reachability probes close without a request
                }
            }
        });
        thread.start();
        return thread;
    }

    @Test
    public void handshakeBatchAndRowSendFollowTheWireFormat() throws Exception {
        // This is a synchronized list because the receiver thread adds to it while the test thread
        // polls it.
        List<Received> received = Collections.synchronizedList(new ArrayList<>());
        // Port 0 takes any free port bound to loopback. Closing the socket at the end of the try
        // also ends the receiver thread's loop.
        try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            receiver(socket, received);
            File file = SendTestSupport.randomFile(new File(Environment.getExternalStorageDirectory(), "outbox"), "data.bin", 3000);
            FileSendActivity activity = launch(false).get();
            activity.selectItem(item(file), FileSendActivity.FILE_TYPE);
            scanReceiver(activity, socket.getLocalPort());
            runStartedServices();
            // Two records are expected, the INFO handshake and then the one file, and the summary
            // text confirms the batch ended.
            waitUntil("batch", 20_000, () -> received.size() == 2 && text(activity, R.id.summary_text).equals("File transfer done"));
            assertEquals("PeerPhone", text(activity, R.id.summary_connected_device));

            ListView list = activity.findViewById(R.id.file_send_list);
            View row = list.getChildAt(0);
            assertEquals("data.bin", ((TextView) row.findViewById(R.id.file_send_name)).getText().toString());
            // Resending one row starts a service with the SEND_FILE action, as the first intent
            // from runStartedServices shows.
            row.findViewById(R.id.btn_send).performClick();
            List<Intent> started = runStartedServices();
            assertEquals("com.synedor.sharethis.SEND_FILE", started.get(0).getAction());
            TextView size = row.findViewById(R.id.file_send_size);
            // 3000 bytes read as 2.92KB: 3000 / 1024 = 2.9297, so the second decimal is cut rather
            // than rounded.
            waitUntil("row send", 20_000, () -> received.size() == 3 && size.getText().toString().equals("2.92KB/2.92KB"));
            assertEquals(" Completed", ((TextView) row.findViewById(R.id.file_send_speed)).getText().toString());
            assertEquals(100, ((ProgressBar) row.findViewById(R.id.file_send_progress_bar)).getProgress());

            // Record 0 is the handshake carrying Build.MODEL. Records 1 and 2, from the batch and
            // the row send, each carry the name, the 3000-byte length and identical bytes.
            Received info = received.get(0);
            assertEquals("INFO", info.name);
            assertEquals(Build.MODEL, info.model);
            byte[] bytes = Files.readAllBytes(file.toPath());
            for (Received sent : received.subList(1, 3)) {
                assertEquals("data.bin", sent.name);
                assertEquals(3000, sent.size);
                assertArrayEquals(bytes, sent.body);
            }
        }
    }

    /** Writes each call into calls, one line each. */
    private static TransferCallback recorder(List<String> calls) {
        // Each callback appends one line with its arguments, so a test can assert the exact order
        // of calls as a single list.
        return new TransferCallback() {
            @Override public void onProgress(TransferProgress p, int index) { calls.add("progress " + p.getPercentage() + " " + index); }
            @Override public void onTransferDone() { calls.add("gave up"); }
            @Override public void onError(String s) { calls.add("error " + s); }
            @Override public void onDeviceConnected(String device, int appVersion) { calls.add("device " + device + " " + appVersion); }
            @Override public void onFileQueued(String file, String size, int index, int total) { calls.add("queued " + file + " " + size + " " + index + "/" + total); }
            @Override public void onRetry(int attempt) { calls.add("retry " + attempt); }
            @Override public void onFileFinished(String fileName, int index) { calls.add("finished " + fileName + " " + index); }
        };
    }

    @Test
    public void resultCodesDriveTheCallbackAndRowViews() {
        List<String> calls = new ArrayList<>();
        TransferCallback callback = recorder(calls);
        // The horizontal style keeps a determinate progress value, and the receiver writes into
        // these three views as well as the callback.
        ProgressBar bar = new ProgressBar(context(), null, android.R.attr.progressBarStyleHorizontal);
        TextView sizeView = new TextView(context());
        TextView speedView = new TextView(context());
        ProgressReceiver receiver = new ProgressReceiver(new Handler(Looper.getMainLooper()), bar, sizeView, speedView, callback);

        Bundle queued = new Bundle();
        queued.putString("filename", "a.bin");
        queued.putLong("totalFileSize", 2 * 1024 * 1024);
        queued.putInt("index", 1);
        queued.putInt("count", 3);
        // The shadow from @Config posts each send to the main-looper handler, so nothing reaches
        // the views or calls until idle() runs.
        receiver.send(24, queued);
        Bundle progress = new Bundle();
        progress.putLong("progress", 1024 * 1024);
        progress.putLong("total", 2 * 1024 * 1024);
        progress.putLong("startTime", System.nanoTime());
        progress.putString("fileName", "a.bin");
        progress.putInt("index", 1);
        receiver.send(20, progress);
        shadowOf(Looper.getMainLooper()).idle();
        // 1 MB of 2 MB gives 50 percent and the size text 1MB/2MB, with whole values printed
        // without decimals.
        assertEquals(50, bar.getProgress());
        assertEquals("1MB/2MB", sizeView.getText().toString());
        assertEquals("1.25MB/s", speedView.getText().toString());
        // Progress equal to the total turns the speed text into Completed and records progress
        // 100.
        progress.putLong("progress", 2 * 1024 * 1024);
        receiver.send(20, progress);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" Completed", speedView.getText().toString());

        // In order, these sends account for the rest of the expected list: finished, device,
        // retry, gave up and error.
        receiver.send(28, queued);
        Bundle device = new Bundle();
        // The device name and app version are keyed by the names of the ConnectionInfoKey
        // constants.
        device.putString(ConnectionInfoKey.connectedDevice.name(), "Pixel");
        device.putInt(ConnectionInfoKey.connectedAppVersion.name(), 67);
        receiver.send(32, device);
        Bundle retry = new Bundle();
        retry.putInt("retryCount", 4);
        receiver.send(36, retry);
        receiver.send(40, new Bundle());
        Bundle error = new Bundle();
        error.putString("error", "Failed to connect.");
        receiver.send(228, error);
        // One idle delivers every posted result in send order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("queued a.bin 2MB 1/3", "progress 50 1", "progress 100 1", "finished a.bin 1",
                "device Pixel 67", "retry 4", "gave up", "error Failed to connect."), calls);
    }

    @Test
    public void gatewayWaitLeavesTheScreenFreeAndRotationSendsNothingAgain() throws Exception {
        List<Received> received = Collections.synchronizedList(new ArrayList<>());
        try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            receiver(socket, received);
            File file = SendTestSupport.randomFile(new File(Environment.getExternalStorageDirectory(), "outbox"), "late.bin", 2000);
            WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
            // A blank DhcpInfo has gateway 0, so the sender has no host to reach yet.
            shadowOf(wifi).setDhcpInfo(new DhcpInfo());
            ActivityController<FileSendActivity> controller = launch(false);
            FileSendActivity activity = controller.get();
            activity.selectItem(item(file), FileSendActivity.FILE_TYPE);
            long start = System.nanoTime();
            scanReceiver(activity, socket.getLocalPort());
            // scanReceiver must return within 5 seconds even with no gateway, meaning the wait for
            // an address cannot hold the main thread.
            assertTrue("main thread held for the gateway", System.nanoTime() - start < 5_000_000_000L);
            waitUntil("waiting text", 5_000, () -> text(activity, R.id.summary_text).equals(activity.getString(R.string.waitting_for_server_ip_address)));

            DhcpInfo joined = new DhcpInfo();
            joined.gateway = SendTestSupport.LOOPBACK_GATEWAY;
            // Once the gateway reads as loopback, the started services can run the batch: the
            // handshake plus one file.
            shadowOf(wifi).setDhcpInfo(joined);
            runStartedServices();
            waitUntil("batch", 20_000, () -> received.size() == 2 && text(activity, R.id.summary_text).equals("File transfer done"));

            // Recreating the activity, as on rotation, then waiting half a second of real time and
            // settling must start no further service, so nothing is sent twice.
            controller.recreate();
            Thread.sleep(500);
            settle();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        }
    }

    /** A request as the send screen or the Wi-Fi Direct screen starts it, reporting into calls. */
    private static Intent request(Class<?> service, String action, int port, List<String> calls) {
        // go_host and go_port point at the loopback receiver. The ProgressReceiver here is built
        // with only a handler and the recorder, without row views.
        return new Intent(context(), service).setAction(action).putExtra("go_host", "127.0.0.1").putExtra("go_port", port)
                .putExtra("receiver", new ProgressReceiver(new Handler(Looper.getMainLooper()), recorder(calls)));
    }

    private static Intent single(Class<?> service, int port, List<String> calls, File file, long size) {
        // file_url is a file: URI string, and file_size is passed apart from the file, so a test
        // can give a size other than the file's length.
        return request(service, "com.synedor.sharethis.SEND_FILE", port, calls).putExtra("file_url", Uri.fromFile(file).toString())
                .putExtra("file_name", file.getName()).putExtra("file_size", size);
    }

    @Test
    public void unreadableFilesAndDroppedConnectionsAreReportedAndContentUrisCarryTheirSize() throws Exception {
        List<Received> received = Collections.synchronizedList(new ArrayList<>());
        List<String> calls = new ArrayList<>();
        List<String> wifiCalls = new ArrayList<>();
        try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            receiver(socket, received);
            int port = socket.getLocalPort();
            File dir = new File(Environment.getExternalStorageDirectory(), "outbox");
            File shared = SendTestSupport.randomFile(dir, "shared.bin", 3000);
            // The drop.bin name makes the receiver hang up right after the header, with the 8 MB
            // body still to send.
            File big = SendTestSupport.randomFile(dir, "drop.bin", 8 * 1024 * 1024);
            // gone.bin is never created, so reading it fails.
            File gone = new File(dir, "gone.bin");
            // An earlier test's roots may still be in the provider's static cache.
            new HomeTest().forgetFileProviderRoots();
            // This is a content URI from the app's FileProvider for shared.bin, and the batch
            // request carries no file_size extra for it.
            Uri content = FileProvider.getUriForFile(context(), "com.synedor.sharethis.my.package.name.provider", shared);
            // The provider answers the size query; the bytes come as a plain stream, since closing
            // a provider's file descriptor needs java.io opened to Robolectric.
            shadowOf(context().getContentResolver()).registerInputStream(content, new FileInputStream(shared));

            FileTransferService service = Robolectric.buildService(FileTransferService.class).create().get();
            // The batch lists gone.bin first and then the content URI, so one request shows a
            // failed file followed by a good one at index 1 of 2.
            service.onStartCommand(request(FileTransferService.class, "com.synedor.sharethis.SEND_FILES", port, calls)
                    .putStringArrayListExtra("file_url", new ArrayList<>(List.of(Uri.fromFile(gone).toString(), content.toString()))), 0, 1);
            service.onStartCommand(single(FileTransferService.class, port, calls, gone, 0), 0, 2);
            service.onStartCommand(single(FileTransferService.class, port, calls, big, big.length()), 0, 3);
            // The Wi-Fi service gets the same missing file and the drop file, the latter with its
            // length divided by 1024 as the size.
            FileTransferServiceWifi wifiService = Robolectric.buildService(FileTransferServiceWifi.class).create().get();
            wifiService.onStartCommand(single(FileTransferServiceWifi.class, port, wifiCalls, gone, 0), 0, 1);
            wifiService.onStartCommand(single(FileTransferServiceWifi.class, port, wifiCalls, big, big.length() / 1024), 0, 2);

            // The first service reports three errors (gone in the batch, gone alone, drop) and the
            // Wi-Fi service two.
            waitUntil("failures", 30_000, () -> calls.stream().filter(c -> c.startsWith("error")).count() == 3
                    && wifiCalls.stream().filter(c -> c.startsWith("error")).count() == 2);
            settle();
            // Nothing, no last progress either, comes after a failure; the service goes on to
            // the next file and request.
            assertTrue(calls.get(calls.size() - 1).startsWith("error") && wifiCalls.get(wifiCalls.size() - 1).startsWith("error"));
            // Progress lines and error texts vary with timing and cause, so they are dropped or
            // reduced to a bare error before comparing.
            calls.removeIf(c -> c.startsWith("progress"));
            calls.replaceAll(c -> c.startsWith("error") ? "error" : c);
            // Sizes print as 0KB for the missing file, 2.92KB for 3000 bytes and 8MB for 8 × 1024
            // × 1024 bytes, and indexes count from 0 within each request.
            assertEquals(List.of("queued gone.bin 0KB 0/2", "error", "queued shared.bin 2.92KB 1/2", "finished shared.bin 1",
                    "queued gone.bin 0KB 0/1", "error", "queued drop.bin 8MB 0/1", "error"), calls);
            // The Wi-Fi service's first recorded call is already an error, with no queued line
            // before it.
            assertTrue(wifiCalls.get(0).startsWith("error"));
            // Only shared.bin arrives whole: no missing file ever appears in received, and the
            // dropped connection is not recorded.
            Received sent = received.get(0);
            assertEquals("shared.bin", sent.name);
            assertEquals(3000, sent.size);
            assertArrayEquals(Files.readAllBytes(shared.toPath()), sent.body);
        }
    }

    @Test
    public void formatterRules() {
        TransferFormatter f = TransferFormatter.INSTANCE;
        // 1500 / 1024 = 1.4648, which gives 1.46KB. 1610612736 is 1.5 × 1024³, which gives 1.5GB
        // with no trailing zero.
        assertEquals("1.46KB", f.formatSize(1500));
        assertEquals("1.5GB", f.formatSize(1610612736));
        assertEquals("59 seconds", f.formatDuration(59));
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds, and 86401 is 1 day and 1 second. The
        // parts are joined by colons without padding, and the unit names the largest part.
        assertEquals("1:2:5 hours", f.formatDuration(3725));
        assertEquals("1:0:0:1 days", f.formatDuration(86401));
        // A FileProgress built with 150 and 100 yields 100, not 150.
        assertEquals(100, f.calculatePercent(new FileProgress("x", 150, 100)));
    }
}
