/*
 * Drives WifiDirectMode under Robolectric through discovery, connecting, the group-owner and
 * client roles, and file transfer, with P2pRadioShadow in place of the platform manager. Each
 * broadcast and click is followed by idling the main looper, so posted callbacks run before the
 * asserts. Real loopback sockets carry the client-IP handshake on port 42001 and file data on port
 * 8988. Static state in DeviceDetailFragment and in the shadow is cleared in setUp.
 * releaseReceiver frees any receiver still holding AsyncTask's serial executor, so the next test
 * can start its own.
 */
package com.synedor.sharethis.wifidirect;

import static android.net.wifi.p2p.WifiP2pManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synedor.sharethis.DeviceDetailFragment;
import com.synedor.sharethis.IpUtils;
import com.synedor.sharethis.R;
import com.synedor.sharethis.WifiDirectMode;
import com.synedor.sharethis.activity.FileSendActivity;
import com.synedor.sharethis.server.FileTransferServiceWifi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Wi-Fi Direct: peers, connection and transfer through WifiDirectMode; sockets on loopback only. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2pRadioShadow.class)
public class WifiDirectTest {
    /**
     * MAC of the single peer built by peers(); a row click must connect to it.
     */
    private static final String PEER_MAC = "02:00:00:00:00:01";
    private Application app;
    private ActivityController<WifiDirectMode> controller;
    private WifiDirectMode activity;

    @Before
    public void setUp() {
        // Shadow statics outlive a test, so they are cleared before the activity is built and
        // makes its first radio calls.
        P2pRadioShadow.reset();
        app = RuntimeEnvironment.getApplication();
        // the group owner's fixed address points at this machine
        app.getSharedPreferences("ShareThisActivity", 0).edit()
                .putString(IpUtils.KEY_GROUP_OWNER_ADDRESS, "127.0.0.1").commit();
        // These three statics also survive between tests in the same JVM; receiverStarted is
        // private, so it is cleared through reflection.
        ReflectionHelpers.setStaticField(DeviceDetailFragment.class, "receiverStarted", false);
        DeviceDetailFragment.isSendMode = false;
        DeviceDetailFragment.clientAddress = null;
        // setup() takes the activity through create, start and resume, so it is handling
        // broadcasts before any test sends one.
        controller = Robolectric.buildActivity(WifiDirectMode.class).setup();
        activity = controller.get();
    }

    @After
    public void releaseReceiver() throws Exception {
        // a receiver waiting on port 8988 holds AsyncTask's serial executor: hand it a last file
        CountDownLatch free = new CountDownLatch(1);
        // This probe task queues behind whatever the serial executor is running; if it has not run
        // within 300 ms, the executor is taken to be held by a waiting receiver.
        AsyncTask.SERIAL_EXECUTOR.execute(free::countDown);
        if (!free.await(300, TimeUnit.MILLISECONDS)) {
            // A one-byte file ends that receiver, and sendFile then waits for the executor to
            // drain.
            sendFile("end.txt", new byte[1]);
        }
    }

    @Test
    public void peersFillListAndPeerIsConnectedAndDisconnected() {
        // No state-changed broadcast has enabled P2P yet, so this click must not reach
        // discoverPeers.
        click(R.id.btn_discover);
        assertEquals("no discovery while P2P is off", 0, P2pRadioShadow.discoveries);
        broadcast(new Intent(WIFI_P2P_STATE_CHANGED_ACTION).putExtra(EXTRA_WIFI_STATE, WIFI_P2P_STATE_ENABLED));
        click(R.id.btn_discover);
        assertEquals(1, P2pRadioShadow.discoveries);
        // Discovery opens a progress dialog, and the peers answer from findPeer must dismiss it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ListView list = findPeer();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Getting row 0 from the adapter renders the first peer without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Alice phone", text(row, R.id.device_name));
        assertEquals("Available", text(row, R.id.device_details));
        // This-device-changed fills the own-device panel, so the INVITED status shows as Invited
        // there while the peer row still reads Available.
        broadcast(new Intent(WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(EXTRA_WIFI_P2P_DEVICE, device("My tablet", "02:00:00:00:00:02", WifiP2pDevice.INVITED)));
        assertEquals("My tablet", text(R.id.my_name));
        assertEquals("Invited", text(R.id.my_status));

        View detail = detail().getView();
        assertEquals(View.GONE, detail.getVisibility());
        // A row click asks the radio to connect; the shadow records the config, which must carry
        // PEER_MAC and push-button WPS.
        list.performItemClick(row, 0, 0);
        idle();
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals(PEER_MAC, P2pRadioShadow.lastConnect.deviceAddress);
        assertEquals(WpsInfo.PBC, P2pRadioShadow.lastConnect.wps.setup);

        // Disconnect must call removeGroup exactly once, empty the peer list and hide the detail
        // pane again.
        click(R.id.btn_disconnect);
        assertEquals(1, P2pRadioShadow.groupsRemoved);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, detail.getVisibility());
    }

    @Test
    public void clientSendsItsIpThenPickedFileArrivesByteForByte() throws Exception {
        // 64 KB of seeded random bytes make a failure repeatable. 65536 bytes are exactly 64 of
        // the 1024-byte units that progress counts, so the sender should end at 64KB/64KB.
        byte[] data = new byte[64 * 1024];
        new Random(7).nextBytes(data);
        File source = new File(app.getCacheDir(), "photo.bin");
        Files.write(source.toPath(), data);
        selectPeer();
        // The test plays the group owner's IP listener: port 42001, a backlog of 1, bound to
        // loopback only.
        try (ServerSocket ipListener = new ServerSocket(42001, 1, InetAddress.getLoopbackAddress())) {
            ipListener.setSoTimeout(10000);
            // As a client (owner false), the app connects to the loopback owner address and writes
            // its own IP with writeUTF; accept waits up to 10 s for it.
            connected(false);
            try (Socket s = ipListener.accept()) {
                assertEquals(IpUtils.getLocalIpAddress(), new DataInputStream(s.getInputStream()).readUTF());
            }
        }
        assertEquals("Send Mode Active", text(R.id.my_mode));

        // The first pick is cancelled, so the app must show its no-file text and start no service.
        click(R.id.btn_start_app);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("no any file selected", text(R.id.status_text));
        assertNull(shadowOf(app).getNextStartedService());

        // The send button must open FileSendActivity with MODE true; the result names one file
        // through Count 1 and File0.
        click(R.id.btn_start_client);
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FileSendActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("MODE", false));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("Count", 1).putExtra("File0", source.getPath()));
        idle();

        Intent send = shadowOf(app).getNextStartedService();
        assertEquals(FileTransferServiceWifi.class.getName(), send.getComponent().getClassName());
        assertEquals("127.0.0.1", send.getStringExtra("go_host"));
        assertEquals(8988, send.getIntExtra("go_port", 0));
        // Every status text the sender sets is collected, because only the last one would still be
        // on screen when the transfer ends.
        List<String> shown = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.status_text)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence t, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence t, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable t) { shown.add(t.toString()); }
        });
        // Robolectric only records startService, so the test builds the service from the recorded
        // intent and delivers the start command itself.
        Robolectric.buildService(FileTransferServiceWifi.class, send).create().startCommand(0, 1);

        TextView speed = activity.findViewById(R.id.spped_Text);
        // Done once the receiver flag is cleared and the speed text reports Completed; await idles
        // the main looper between checks.
        await(() -> !receiverStarted() && speed.getText().toString().contains("Completed"));
        // Received files are written under shareThis in external storage with the name the sender
        // gave.
        File received = new File(Environment.getExternalStorageDirectory(), "shareThis/photo.bin");
        assertArrayEquals(data, Files.readAllBytes(received.toPath()));
        assertTrue("sender's progress: " + shown, shown.contains("64KB/64KB"));
    }

    @Test
    public void groupOwnerTakesClientIpAndFilesStayInShareThis() throws Exception {
        // As group owner, connection info must start the getIPaddress service on port 42001 to
        // learn the client's IP.
        detail().onConnectionInfoAvailable(info(true));
        idle();
        Intent listen = shadowOf(app).getNextStartedService();
        assertEquals(DeviceDetailFragment.getIPaddress.class.getName(), listen.getComponent().getClassName());
        assertEquals(42001, listen.getIntExtra("port", 0));
        Robolectric.buildService(DeviceDetailFragment.getIPaddress.class, listen).create().startCommand(0, 1);
        try (Socket s = connect(42001)) {
            new DataOutputStream(s.getOutputStream()).writeUTF("127.0.0.1");
        }
        // clientAddress is set off the main thread, so the test polls for it.
        await(() -> "127.0.0.1".equals(DeviceDetailFragment.clientAddress));

        // only the last part of a received name is kept
        sendFile("../hello.txt", "hello".getBytes());
        File external = Environment.getExternalStorageDirectory();
        assertEquals("hello", new String(Files.readAllBytes(new File(external, "shareThis/hello.txt").toPath())));
        // Nothing may land one level above shareThis.
        assertFalse(new File(external, "hello.txt").exists());
    }

    @Test
    public void losingConnectionOrP2pResetsScreens() {
        broadcast(new Intent(WIFI_P2P_STATE_CHANGED_ACTION).putExtra(EXTRA_WIFI_STATE, WIFI_P2P_STATE_ENABLED));
        click(R.id.btn_discover);
        // selectPeer connects, so the detail pane is visible before the connection drops.
        ListView list = selectPeer();
        // A DISCONNECTED P2P network info in a connection-changed broadcast must reset the mode
        // text, empty the list and hide the pane.
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.DISCONNECTED);
        broadcast(new Intent(WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(EXTRA_NETWORK_INFO, lost));
        assertEquals("Click GET LIST OF DEVICE to search Friends", text(R.id.my_mode));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, detail().getView().getVisibility());

        // Peers are reported again so that the disabled-state broadcast has a list to clear.
        findPeer();
        broadcast(new Intent(WIFI_P2P_STATE_CHANGED_ACTION).putExtra(EXTRA_WIFI_STATE, WIFI_P2P_STATE_DISABLED));
        assertEquals(0, list.getAdapter().getCount());
        click(R.id.btn_discover);
        // The count stays at 1, from the click at the start of this test.
        assertEquals("no discovery once P2P is off", 1, P2pRadioShadow.discoveries);
    }

    @Test
    public void pausedModeIgnoresP2pBroadcasts() {
        // While paused, the activity must ignore peers-changed; after resume, the same broadcast
        // fills the list with the one peer.
        controller.pause();
        P2pRadioShadow.peers = peers();
        broadcast(new Intent(WIFI_P2P_PEERS_CHANGED_ACTION));
        assertEquals(0, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
        controller.resume();
        broadcast(new Intent(WIFI_P2P_PEERS_CHANGED_ACTION));
        assertEquals(1, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void brokenTransferIsNotReportedStoredAndReceivingGoesOn() throws Exception {
        // As group owner, the app begins listening for files on port 8988.
        detail().onConnectionInfoAvailable(info(true));
        idle();
        try (Socket s = connect(8988)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeUTF("cut.bin");
            // The header promises 64 KB (65536 bytes), but only 4096 bytes follow, so the read
            // cannot complete.
            out.writeLong(64);
            out.write(new byte[4096]);
            out.flush();
            s.setSoLinger(true, 0); // the connection drops instead of ending
        }
        // Waits for either outcome, so a wrong stored result fails the assert below instead of
        // timing out.
        await(() -> text(R.id.status_text).contains("failed") || text(R.id.status_text).contains("stored"));
        assertEquals("File transfer failed", text(R.id.status_text));

        // A good file sent afterwards must still be stored, showing that receiving goes on after a
        // failure.
        sendFile("after.txt", "next".getBytes());
        await(() -> text(R.id.status_text).contains("stored"));
        assertEquals("next", new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "shareThis/after.txt").toPath())));
    }

    @Test
    public void clientRetriesWithNewSocketAfterFirstConnectTimesOut() throws Exception {
        selectPeer();
        List<Socket> queued = new ArrayList<>();
        // The backlog of 1 is filled while nothing accepts.
        try (ServerSocket ipListener = new ServerSocket(42001, 1, InetAddress.getLoopbackAddress())) {
            // The owner is not taking connections yet: its queue is full, so a connect times out.
            while (true) {
                // Each socket that does connect is kept open in queued, so it goes on holding its
                // place in the backlog.
                Socket s = new Socket();
                try {
                    s.connect(ipListener.getLocalSocketAddress(), 300);
                    queued.add(s);
                } catch (IOException full) {
                    s.close();
                    break;
                }
            }
            connected(false);
            Thread.sleep(6000); // past the first try's 5-second timeout
            // Closing each queued socket and accepting its connection frees the backlog, so the
            // app's retry can get through.
            for (Socket s : queued) {
                s.close();
                ipListener.accept().close();
            }
            ipListener.setSoTimeout(10000);
            // The retry must still deliver the local IP, within 10 s.
            try (Socket s = ipListener.accept()) {
                assertEquals(IpUtils.getLocalIpAddress(), new DataInputStream(s.getInputStream()).readUTF());
            }
        }
    }

    /**
     * Sets the shadow's peer list and broadcasts peers-changed; the app's request is answered on
     * the main looper, which broadcast idles.
     */
    private ListView findPeer() {
        P2pRadioShadow.peers = peers();
        broadcast(new Intent(WIFI_P2P_PEERS_CHANGED_ACTION));
        return activity.findViewById(android.R.id.list);
    }

    /**
     * Clicks row 0, which connects to PEER_MAC and shows the detail pane.
     */
    private ListView selectPeer() {
        ListView list = findPeer();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        return list;
    }

    /** The radio reports a formed group; this side is group owner or client. */
    private void connected(boolean owner) {
        // Connection info is set on the shadow for the activity's private channel, so a
        // connection-info request on that channel gets info(owner) once the connected broadcast
        // arrives.
        WifiP2pManager manager = (WifiP2pManager) activity.getSystemService(Context.WIFI_P2P_SERVICE);
        ((ShadowWifiP2pManager) Shadow.extract(manager)).setConnectionInfo(
                ReflectionHelpers.getField(activity, "channel"), info(owner));
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED);
        broadcast(new Intent(WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(EXTRA_NETWORK_INFO, up));
    }

    /**
     * The owner address is loopback, so a client on this side connects to this machine.
     */
    private static WifiP2pInfo info(boolean owner) {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = owner;
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        return info;
    }

    private static WifiP2pDeviceList peers() {
        ArrayList<WifiP2pDevice> devices = new ArrayList<>();
        devices.add(device("Alice phone", PEER_MAC, WifiP2pDevice.AVAILABLE));
        return new WifiP2pDeviceList(devices);
    }

    private static WifiP2pDevice device(String name, String mac, int status) {
        WifiP2pDevice d = new WifiP2pDevice();
        d.deviceName = name;
        d.deviceAddress = mac;
        d.status = status;
        return d;
    }

    /** Sends one file the way a peer does (name, size in KB, bytes) to port 8988 and waits till stored. */
    private static void sendFile(String name, byte[] bytes) throws Exception {
        try (Socket s = connect(8988); DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
            out.writeUTF(name);
            // The size goes as whole kilobytes, truncated: 5 bytes give 0, the one-byte end.txt
            // gives 0, and 64 KB gives 64.
            out.writeLong(bytes.length / 1024);
            out.write(bytes);
        }
        // the receiver runs on AsyncTask's serial executor: once this runs, it has stored the file
        // and closed its socket (the main thread stays idle, so it starts no next receiver)
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(15, TimeUnit.SECONDS));
    }

    private static Socket connect(int port) throws Exception {
        // Retries every 50 ms for up to 10 s, idling the main looper between tries so that posted
        // work, such as starting a receiver, can run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                return new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (IOException e) {
                // Past the deadline, the last connect error is rethrown and fails the test.
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(50);
                idle();
            }
        }
    }

    /**
     * The flag is private static and read through reflection; the generic result unboxes to
     * boolean.
     */
    private static boolean receiverStarted() {
        return ReflectionHelpers.getStaticField(DeviceDetailFragment.class, "receiverStarted");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 15 s, idling the main looper each time so updates posted
        // from background threads reach the views.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            idle();
        }
    }

    private DeviceDetailFragment detail() {
        // The fragment in frag_detail; its view is the pane the tests check for VISIBLE or GONE.
        return (DeviceDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_detail);
    }

    private void broadcast(Intent intent) {
        // Robolectric delivers broadcasts through the main looper, so the idle below runs the
        // receivers before this method returns.
        app.sendBroadcast(intent);
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
