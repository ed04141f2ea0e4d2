/*
 * Drives ReceiveActivity against a HotspotService the test builds and binds through the shadow
 * application, and drives FileReceiveServer alone on loopback port PORT. The app's startService
 * calls are only recorded, so deliverStartedServices hands each intent to the service by hand. The
 * system's hotspot answers come from calling the WifiManager callback proxy by reflection. Server
 * callbacks are kept as short strings in events, every wait polls the main looper through waitFor,
 * and tearDown stops whichever server a test started so the next test can bind the same port.
 */
package com.synedor.sharethis.receive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.synedor.sharethis.FileUtils;
import com.synedor.sharethis.R;
import com.synedor.sharethis.activity.ReceiveActivity;
import com.synedor.sharethis.hotspot.HotspotService;
import com.synedor.sharethis.server.FileReceiveServer;
import com.synedor.sharethis.server.ServerEvents;
import com.synedor.sharethis.server.TransferProgress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * The receive screen's work (hotspot + QR code, receiving over loopback, stopping) and
 * the server's rules. Robolectric's WifiManager stands in for the device: the local-only hotspot
 * request it registers is answered through its callback proxy, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    /**
     * The port the server is expected to bind: startServer waits for "bound:49152", and the QR
     * code carries it as text.
     */
    private static final int PORT = 49152;

    private Application app;
    private HotspotService service;
    private ReceiveActivity activity;
    private FileReceiveServer server;
    /**
     * Synchronized because the server's callbacks add from its own threads while the test thread
     * reads.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
    }

    @After
    public void tearDown() {
        // The activity's server is read from its private serverManager field. Stopping it, and the
        // test's own server, frees PORT for the next test.
        if (activity != null) ((FileReceiveServer) ReflectionHelpers.getField(activity, "serverManager")).stop();
        if (server != null) server.stop();
        // Runs the main-thread work the stops posted before the next test begins.
        idle();
    }

    // ---- through ReceiveActivity ----

    @Test
    public void hotspotStartsInForegroundAndQrCodeCarriesItsCredentials() throws Exception {
        openReceive();
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The service is already in the foreground after the screen opens, before any hotspot has
        // started.
        assertEquals(666, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("STOP", n.actions[0].title.toString());

        deviceStartsHotspot("ShareThis_0042", "Ab3dEf6hIj9k");
        assertEquals("Hotspot: ShareThis_0042", text(R.id.ssid));
        assertEquals("Passphrase: Ab3dEf6hIj9k", text(R.id.passphrase));
        // The QR bitmap is 400 by 400. Its 160,000 ARGB pixels are copied out and decoded with
        // ZXing to read back the JSON it encodes.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrCodeImage)).getDrawable()).getBitmap();
        assertEquals(400, qr.getWidth());
        assertEquals(400, qr.getHeight());
        int[] px = new int[400 * 400];
        qr.getPixels(px, 0, 400, 0, 0, 400, 400);
        String json = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(400, 400, px)))).getText();
        JSONObject o = new JSONObject(json);
        assertEquals("ShareThis_0042", o.getString("ssid"));
        assertEquals("Ab3dEf6hIj9k", o.getString("password"));
        // The port is encoded as a JSON string, not a number.
        assertEquals(String.valueOf(PORT), o.getString("port"));
    }

    @Test
    public void locationOffGoesThroughSettingsAndFailureShowsRetry() {
        // With location off, opening the screen starts a settings check instead of the hotspot.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        openReceive();
        assertNull("no hotspot while location is off", shadowOf(service).getLastForegroundNotification());
        assertNotNull("settings check started", ReflectionHelpers.getField(
                ReflectionHelpers.getField(activity, "locationSettingsHelper"), "settingsTask"));
        // The location settings dialog (request 101) answered OK.
        shadowOf(activity).callOnActivityResult(101, Activity.RESULT_OK, null);
        // Answering OK makes the activity start the service with location_access_granted. Only
        // delivering that intent puts the service in the foreground.
        Intent granted = shadowOf(app).peekNextStartedService();
        assertEquals("location_access_granted", granted.getAction());
        deliverStartedServices();
        assertEquals(666, shadowOf(service).getLastForegroundNotificationId());

        // The system's failure answer, sent through the same proxy the hotspot request registered.
        ReflectionHelpers.callInstanceMethod(hotspotProxy(), "onHotspotFailed",
                ReflectionHelpers.ClassParameter.from(int.class, WifiManager.LocalOnlyHotspotCallback.ERROR_GENERIC));
        idle();
        assertEquals(app.getString(R.string.start_hotspot_fail), text(R.id.wifiInfo_recMode));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enable_hotspot).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.qrCodeLayout).getVisibility());
    }

    @Test
    public void receivesFileOverLoopbackAndListsItFirst() throws Exception {
        // Three existing files, each back-dated one hour, so the received file is the newest and
        // the list ends with four items.
        File dir = new File(Environment.getExternalStorageDirectory(), "shareThis");
        dir.mkdirs();
        for (String name : new String[]{"a.txt", "old.txt", "z.txt"}) {
            File old = new File(dir, name);
            Files.write(old.toPath(), new byte[10]);
            old.setLastModified(System.currentTimeMillis() - 3_600_000);
        }
        openReceive();
        deviceStartsHotspot("ShareThis_0001", "Ab3dEf6hIj9k");

        // The handshake names the sender, and the screen then shows that name in two places.
        handshake("Sender Phone");
        waitFor(() -> text(R.id.file_send_name).equals("Connected to Sender Phone"));
        assertEquals("Sender Phone", text(R.id.wifiInfo_recMode));

        // randomBytes seeds with the size, so the same 300,000 bytes are sent on every run.
        byte[] data = randomBytes(300_000);
        sendFile("notes.txt", data);
        File got = new File(dir, "notes.txt");
        RecyclerView list = activity.findViewById(R.id.list_completed);
        // Waits on both the list count and the full length on disk before the file is read back.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && got.length() == data.length);
        assertArrayEquals(data, Files.readAllBytes(got.toPath()));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.file_send_progress_bar)).getProgress());
        assertTrue(text(R.id.file_send_speed), text(R.id.file_send_speed).matches("[0-9.]+KB/s"));
        // 300,000 bytes / 1024 = 292.96875, shown as 292.96KB: two decimals, without rounding up.
        assertEquals("292.96KB", text(R.id.file_send_size));

        // RecyclerView creates its item views only during layout, so it is measured and laid out
        // at 480 by 800 before getChildAt(0).
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View first = list.getChildAt(0);
        // The first row is the newest file, notes.txt, ahead of the three back-dated ones.
        assertEquals("notes.txt", ((TextView) first.findViewById(R.id.item_app_label)).getText().toString());
        String details = ((TextView) first.findViewById(R.id.media_details_file_expolor)).getText().toString();
        // The details line is FileUtils' size and modified date joined by "|".
        assertEquals(FileUtils.formatFileSize(got.getPath()) + "|" + FileUtils.formatModifiedDate(got.getPath()), details);
        assertNotNull(((ImageView) first.findViewById(R.id.item_app_icon)).getDrawable());
    }

    @Test
    public void backConfirmStopsHotspotServerAndScreen() throws Exception {
        openReceive();
        deviceStartsHotspot("ShareThis_0002", "Ab3dEf6hIj9k");
        // Back asks for confirmation in an AlertDialog; only its positive button finishes the
        // screen.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Stopping goes through the service. The screen starts it with hotspot_stop, and once that
        // intent is delivered the service leaves the foreground and stops itself.
        assertEquals("hotspot_stop", shadowOf(app).peekNextStartedService().getAction());
        deliverStartedServices();
        assertEquals(app.getString(R.string.hotspot_trun_off), text(R.id.wifiInfo_recMode));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The port counts as free only when a connect is refused. A connect that succeeds, or
        // fails any other way, means keep waiting.
        waitFor(() -> {
            try (Socket s = new Socket("127.0.0.1", PORT)) {
                return false;
            } catch (ConnectException refused) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void notificationStopEndsHotspotThroughService() {
        openReceive();
        deviceStartsHotspot("ShareThis_0003", "Ab3dEf6hIj9k");
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The STOP action's PendingIntent targets HotspotService directly, so it reaches the
        // service without passing through the activity.
        Intent stop = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(new ComponentName(app, HotspotService.class), stop.getComponent());
        // Start id 2 follows the 1 that deliverStartedServices used.
        service.onStartCommand(stop, 0, 2);
        idle();
        assertEquals(app.getString(R.string.hotspot_trun_off), text(R.id.wifiInfo_recMode));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enable_hotspot).getVisibility());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Once the hotspot is stopped, the hotspot manager's reservation is cleared.
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(service, "hotspotManager"), "reservation"));
    }

    // ---- the server's rules ----

    @Test
    public void handshakeRepliesModelAndVersionToEachClientInTurn() throws Exception {
        startServer();
        // A slow accept thread: it pauses after handing each client over, so the handshake is
        // over and its socket closed before the loop goes back to accept.
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                // ShadowLog prints each log line to this stream, so overriding println is how the
                // test hooks the server's log call.
                if (line.contains("Server socket is bound")) pause(300);
            }
        };
        try {
            for (int i = 0; i < 3; i++) {
                // Each client writes "INFO" and a name, then reads back the model and an int.
                // read() returning -1 shows the server closed the connection after replying.
                try (Socket s = new Socket("127.0.0.1", PORT)) {
                    s.setSoTimeout(5000);
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    out.writeUTF("INFO");
                    out.writeUTF("Phone " + i);
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    assertEquals(Build.MODEL, in.readUTF());
                    assertEquals(67, in.readInt());
                    assertEquals(-1, in.read());
                }
                // 600 ms is twice the 300 ms pause, so the server is back at accept before the
                // next client connects.
                Thread.sleep(600);
            }
        } finally {
            // Restored in finally so later log lines do not go through the pausing stream.
            ShadowLog.stream = null;
        }
        // Phone 2 is the last of the three clients, so all three handshakes were reported.
        waitFor(() -> events.contains("connected:Phone 2"));
    }

    @Test
    public void nameOutsideFolderIsRefusedAndServerKeepsServing() throws Exception {
        startServer();
        File outside = new File(Environment.getExternalStorageDirectory(), "shareThis_evil.txt");
        // The name climbs out of shareThis with "..", so the file would land beside the folder.
        // The server reports the name as invalid and writes nothing.
        sendFile("../shareThis_evil.txt", randomBytes(100));
        waitFor(() -> events.contains("error:Invalid file name: ../shareThis_evil.txt"));
        assertFalse(outside.exists());

        byte[] data = randomBytes(5000);
        // A name with a subfolder inside shareThis is accepted and written under shareThis/sub,
        // which shows the server kept serving after the refusal.
        sendFile("sub/ok.bin", data);
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("received:sub/ok.bin")));
        assertArrayEquals(data, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "shareThis/sub/ok.bin").toPath()));
    }

    @Test
    public void severalClientsAreServedAtOnce() throws Exception {
        startServer();
        Socket[] sockets = new Socket[3];
        byte[][] data = new byte[3][];
        for (int i = 0; i < 3; i++) {
            // Sizes of 40,000, 40,001 and 40,002 seed different random bytes for each client.
            data[i] = randomBytes(40_000 + i);
            sockets[i] = new Socket("127.0.0.1", PORT);
            DataOutputStream out = new DataOutputStream(sockets[i].getOutputStream());
            out.writeUTF("multi" + i + ".bin");
            out.writeLong(data[i].length);
            // Only the first 1000 bytes are sent and the sockets stay open, so no transfer can
            // complete before the check below.
            out.write(data[i], 0, 1000);
            out.flush();
        }
        // All three are being received before any of them has finished.
        waitFor(() -> events.stream().filter(e -> e.startsWith("start:multi")).count() == 3);
        // Finishing in reverse order, 2 then 1 then 0, shows no client waits for an earlier one;
        // shutdownOutput gives each stream its end.
        for (int i = 2; i >= 0; i--) {
            sockets[i].getOutputStream().write(data[i], 1000, data[i].length - 1000);
            sockets[i].shutdownOutput();
        }
        waitFor(() -> events.stream().filter(e -> e.startsWith("received:multi")).count() == 3);
        for (int i = 0; i < 3; i++) {
            sockets[i].close();
            assertArrayEquals(data[i], Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "shareThis/multi" + i + ".bin").toPath()));
        }
    }

    // ---- helpers ----

    /** Opens the receive screen as the app does, with the service bound and its starts delivered. */
    private void openReceive() {
        // Granted before the screen is built, so its fine location permission check passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        service = Robolectric.buildService(HotspotService.class).create().get();
        // The service's binder is registered for bindService, so the activity binds to the same
        // instance the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HotspotService.class), service.onBind(new Intent(app, HotspotService.class)));
        // setup takes the activity through create, start and resume. The service requests it
        // started are delivered afterwards.
        activity = Robolectric.buildActivity(ReceiveActivity.class).setup().get();
        idle();
        deliverStartedServices();
    }

    private void deliverStartedServices() {
        Intent i;
        // Each recorded intent is handed to the service with start id 1, idling after each so its
        // main-thread posts run before the next.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(i, 0, 1);
            idle();
        }
    }

    private Object hotspotProxy() {
        // Robolectric's WifiManager keeps the callback proxy of the latest local-only hotspot
        // request here; null means no request was made.
        Object proxy = ReflectionHelpers.getField(app.getSystemService(WifiManager.class), "mLOHSCallbackProxy");
        assertNotNull("local-only hotspot requested", proxy);
        return proxy;
    }

    /** The system reports the local-only hotspot started; waits until the server is up and the QR shown. */
    private void deviceStartsHotspot(String ssid, String key) {
        // Builds the configuration the system would report, with a WPA2 passphrase, and passes it
        // to onHotspotStarted.
        SoftApConfiguration config = new SoftApConfiguration.Builder().setSsid(ssid)
                .setPassphrase(key, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build();
        ReflectionHelpers.callInstanceMethod(hotspotProxy(), "onHotspotStarted",
                ReflectionHelpers.ClassParameter.from(SoftApConfiguration.class, config));
        waitFor(() -> activity.findViewById(R.id.qrCodeLayout).getVisibility() == View.VISIBLE);
    }

    private void startServer() {
        server = new FileReceiveServer(new ServerEvents() {
            public void onFileStart(String name, String size) { events.add("start:" + name); }
            public void onPortBound(int port) { events.add("bound:" + port); }
            public void onError(String error) { events.add("error:" + error); }
            public void onFileReceived(String name, String path) { events.add("received:" + name); }
            public void onClientConnected(String name) { events.add("connected:" + name); }
            public void onServerStopped() { events.add("stopped"); }
            public void onProgress(TransferProgress progress) { }
        });
        server.start();
        // Each server test waits for the bound event before any client connects.
        waitFor(() -> events.contains("bound:" + PORT));
    }

    private static void handshake(String device) throws Exception {
        // The reply is read before the socket closes, so the server has answered by the time this
        // returns.
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            s.setSoTimeout(5000);
            new DataOutputStream(s.getOutputStream()).writeUTF("INFO");
            new DataOutputStream(s.getOutputStream()).writeUTF(device);
            DataInputStream in = new DataInputStream(s.getInputStream());
            in.readUTF();
            in.readInt();
        }
    }

    /** Same format as FileTransferService: UTF name, long size, the bytes, then end of stream. */
    private static void sendFile(String name, byte[] data) throws Exception {
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeUTF(name);
            out.writeLong(data.length);
            out.write(data);
            out.flush();
            // Ending output lets the server see end of stream after the bytes, while the socket
            // stays open until the try closes it.
            s.shutdownOutput();
        }
    }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        // Seeded with n, so the same size always gives the same bytes.
        new Random(n).nextBytes(b);
        return b;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void idle() {
        // Runs the main-looper tasks already due, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms, idling the main looper each time, and fails after 10 seconds; a
        // condition already true returns at once.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            pause(20);
        }
    }

    // ---- system restarts: hotspot and screen ----

    @Test
    public void hotspotStoppedBySystemStartsAgainAndWpa3ConfigIsShown() {
        openReceive();
        deviceStartsHotspot("ShareThis_0005", "Ab3dEf6hIj9k");
        Object first = hotspotProxy();
        // The system stopping the hotspot on its own, sent through the proxy of the current
        // request.
        ReflectionHelpers.callInstanceMethod(first, "onHotspotStopped");
        idle();
        assertEquals(app.getString(R.string.hotspot_trun_off), text(R.id.wifiInfo_recMode));
        // The retry button makes the screen ask the service again. A different proxy afterwards
        // shows a fresh hotspot request was made.
        activity.findViewById(R.id.enable_hotspot).performClick();
        deliverStartedServices();
        assertNotSame("a new hotspot is requested", first, hotspotProxy());
        assertEquals(app.getString(R.string.starting_hotspot), text(R.id.wifiInfo_recMode));

        // A WPA3-only soft AP, which the legacy WifiConfiguration cannot represent.
        SoftApConfiguration sae = new SoftApConfiguration.Builder().setSsid("ShareThis_0006")
                .setPassphrase("Ab3dEf6hIj9k", SoftApConfiguration.SECURITY_TYPE_WPA3_SAE).build();
        ReflectionHelpers.callInstanceMethod(hotspotProxy(), "onHotspotStarted",
                ReflectionHelpers.ClassParameter.from(SoftApConfiguration.class, sae));
        waitFor(() -> activity.findViewById(R.id.qrCodeLayout).getVisibility() == View.VISIBLE);
        // The SSID and passphrase are still read from a SAE-only configuration.
        assertEquals("Hotspot: ShareThis_0006", text(R.id.ssid));
        assertEquals("Passphrase: Ab3dEf6hIj9k", text(R.id.passphrase));
    }

    @Test
    public void screenRecreatedBySystemServesAgainOnThePort() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        service = Robolectric.buildService(HotspotService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HotspotService.class), service.onBind(new Intent(app, HotspotService.class)));
        // Built by hand instead of through openReceive so the controller is kept, which recreate
        // needs.
        ActivityController<ReceiveActivity> screen = Robolectric.buildActivity(ReceiveActivity.class).setup();
        activity = screen.get();
        idle();
        deliverStartedServices();
        deviceStartsHotspot("ShareThis_0007", "Ab3dEf6hIj9k");

        // recreate destroys the activity and builds a new one. The service and its hotspot stay,
        // and no new onHotspotStarted is sent.
        screen.recreate();
        activity = screen.get();
        idle();
        deliverStartedServices();
        waitFor(() -> activity.findViewById(R.id.qrCodeLayout).getVisibility() == View.VISIBLE);
        // The new screen shows the SSID from the first start.
        assertEquals("Hotspot: ShareThis_0007", text(R.id.ssid));
        // A handshake that reaches the new screen shows a server listens on PORT again.
        handshake("Sender Phone");
        waitFor(() -> text(R.id.file_send_name).equals("Connected to Sender Phone"));
    }
}
