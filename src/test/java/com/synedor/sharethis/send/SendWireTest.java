package com.synedor.sharethis.send;

import static com.synedor.sharethis.send.SendFlowTest.item;
import static com.synedor.sharethis.send.SendFlowTest.runStartedServices;
import static com.synedor.sharethis.send.SendFlowTest.scanReceiver;
import static com.synedor.sharethis.send.SendFlowTest.text;
import static com.synedor.sharethis.send.SendTestSupport.context;
import static com.synedor.sharethis.send.SendTestSupport.launch;
import static com.synedor.sharethis.send.SendTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synedor.sharethis.FileProgress;
import com.synedor.sharethis.R;
import com.synedor.sharethis.activity.FileSendActivity;
import com.synedor.sharethis.server.ConnectionInfoKey;
import com.synedor.sharethis.server.ProgressReceiver;
import com.synedor.sharethis.server.TransferCallback;
import com.synedor.sharethis.server.TransferFormatter;
import com.synedor.sharethis.server.TransferProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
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
        SendTestSupport.deviceOnLoopbackNetwork();
    }

    /** One receiving connection as read off the wire. */
    static final class Received {
        String name;
        String model;
        long size;
        byte[] body;
    }

    /** A receiver on loopback that answers "INFO" with PeerPhone/42 and reads file headers and bodies. */
    private static Thread receiver(ServerSocket socket, List<Received> received) {
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket s = socket.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    Received r = new Received();
                    r.name = in.readUTF();
                    if (r.name.equals("INFO")) {
                        r.model = in.readUTF();
                        DataOutputStream out = new DataOutputStream(s.getOutputStream());
                        out.writeUTF("PeerPhone");
                        out.writeInt(42);
                        out.flush();
                    } else {
                        r.size = in.readLong();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            body.write(buf, 0, n);
                        }
                        r.body = body.toByteArray();
                    }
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
        List<Received> received = Collections.synchronizedList(new ArrayList<>());
        try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            receiver(socket, received);
            File file = SendTestSupport.randomFile(new File(Environment.getExternalStorageDirectory(), "outbox"), "data.bin", 3000);
            FileSendActivity activity = launch(false).get();
            activity.selectItem(item(file), FileSendActivity.FILE_TYPE);
            scanReceiver(activity, socket.getLocalPort());
            runStartedServices();
            waitUntil("batch", 20_000, () -> received.size() == 2 && text(activity, R.id.summary_text).equals("File transfer done"));
            assertEquals("PeerPhone", text(activity, R.id.summary_connected_device));

            ListView list = activity.findViewById(R.id.file_send_list);
            View row = list.getChildAt(0);
            assertEquals("data.bin", ((TextView) row.findViewById(R.id.file_send_name)).getText().toString());
            row.findViewById(R.id.btn_send).performClick();
            List<Intent> started = runStartedServices();
            assertEquals("com.synedor.sharethis.SEND_FILE", started.get(0).getAction());
            TextView size = row.findViewById(R.id.file_send_size);
            waitUntil("row send", 20_000, () -> received.size() == 3 && size.getText().toString().equals("2.92KB/2.92KB"));
            assertEquals(" Completed", ((TextView) row.findViewById(R.id.file_send_speed)).getText().toString());
            assertEquals(100, ((ProgressBar) row.findViewById(R.id.file_send_progress_bar)).getProgress());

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

    @Test
    public void resultCodesDriveTheCallbackAndRowViews() {
        List<String> calls = new ArrayList<>();
        TransferCallback callback = new TransferCallback() {
            @Override public void onProgress(TransferProgress p, int index) { calls.add("progress " + p.getPercentage() + " " + index); }
            @Override public void onTransferDone() { calls.add("gave up"); }
            @Override public void onError(String s) { calls.add("error " + s); }
            @Override public void onDeviceConnected(String device, int appVersion) { calls.add("device " + device + " " + appVersion); }
            @Override public void onFileQueued(String file, String size, int index, int total) { calls.add("queued " + file + " " + size + " " + index + "/" + total); }
            @Override public void onRetry(int attempt) { calls.add("retry " + attempt); }
            @Override public void onFileFinished(String fileName, int index) { calls.add("finished " + fileName + " " + index); }
        };
        ProgressBar bar = new ProgressBar(context(), null, android.R.attr.progressBarStyleHorizontal);
        TextView sizeView = new TextView(context());
        TextView speedView = new TextView(context());
        ProgressReceiver receiver = new ProgressReceiver(new Handler(Looper.getMainLooper()), bar, sizeView, speedView, callback);

        Bundle queued = new Bundle();
        queued.putString("filename", "a.bin");
        queued.putLong("totalFileSize", 2 * 1024 * 1024);
        queued.putInt("index", 1);
        queued.putInt("count", 3);
        receiver.send(24, queued);
        Bundle progress = new Bundle();
        progress.putLong("progress", 1024 * 1024);
        progress.putLong("total", 2 * 1024 * 1024);
        progress.putLong("startTime", System.nanoTime());
        progress.putString("fileName", "a.bin");
        progress.putInt("index", 1);
        receiver.send(20, progress);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, bar.getProgress());
        assertEquals("1MB/2MB", sizeView.getText().toString());
        assertEquals("1.25MB/s", speedView.getText().toString());
        progress.putLong("progress", 2 * 1024 * 1024);
        receiver.send(20, progress);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" Completed", speedView.getText().toString());

        receiver.send(28, queued);
        Bundle device = new Bundle();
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
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("queued a.bin 2MB 1/3", "progress 50 1", "progress 100 1", "finished a.bin 1",
                "device Pixel 67", "retry 4", "gave up", "error Failed to connect."), calls);
    }

    @Test
    public void formatterRules() {
        TransferFormatter f = TransferFormatter.INSTANCE;
        assertEquals("1.46KB", f.formatSize(1500));
        assertEquals("1.5GB", f.formatSize(1610612736));
        assertEquals("59 seconds", f.formatDuration(59));
        assertEquals("1:2:5 hours", f.formatDuration(3725));
        assertEquals("1:0:0:1 days", f.formatDuration(86401));
        assertEquals(100, f.calculatePercent(new FileProgress("x", 150, 100)));
    }
}
