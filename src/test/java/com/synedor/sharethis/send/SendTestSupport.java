package com.synedor.sharethis.send;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.Looper;

import com.synedor.sharethis.activity.FileSendActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Shared set-up for the send tests: the device's Wi-Fi, location and media store. */
final class SendTestSupport {
    /** 127.0.0.1 as DhcpInfo holds it (first octet in the low byte). */
    static final int LOOPBACK_GATEWAY = 0x0100007f;

    private SendTestSupport() {
    }

    static Context context() {
        // System services come from this application, so the shadows set below act on the same
        // objects the activity later obtains.
        return RuntimeEnvironment.getApplication();
    }

    /** The joined network's DHCP gateway is this machine; location is on. */
    static void deviceOnLoopbackNetwork() {
        // This is a fresh DhcpInfo with only the gateway set, so every other field stays zero.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = LOOPBACK_GATEWAY;
        shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Registering under the authority "media", the one MediaStore URIs use, routes media
        // queries to MediaStoreStandIn.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
    }

    static ActivityController<FileSendActivity> launch(boolean mode) {
        Intent intent = new Intent(context(), FileSendActivity.class).putExtra("MODE", mode);
        // setup() creates, starts and resumes the activity, and the settle after it lets the work
        // posted during start-up run.
        ActivityController<FileSendActivity> controller = Robolectric.buildActivity(FileSendActivity.class, intent).setup();
        settle();
        return controller;
    }

    static void settle() {
        // Five rounds of 50 ms advance the paused main looper by 250 ms in all, so short delayed
        // posts run, along with the posts they make in turn.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper until the condition holds (background threads report through it). */
    static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
        // The deadline is wall-clock time, because background threads run in real time rather than
        // on the looper's clock.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Each pass first runs whatever background threads posted to the main looper, then
            // checks, then sleeps so those threads can progress. On timeout the test fails naming
            // what it waited for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    static File randomFile(File dir, String name, int size) throws IOException {
        // mkdirs creates any missing parents, and a file of the same name is overwritten.
        dir.mkdirs();
        byte[] data = new byte[size];
        // Seeding with the size makes the content repeatable: two files of the same size get the
        // same bytes.
        new Random(size).nextBytes(data);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * The device's media store: one song under the audio table, every other table empty, with
     * whatever columns are asked for.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        static final String SONG_PATH = "/music/song1.mp3";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Without a projection, the cursor offers _id and _data.
            String[] columns = projection != null ? projection : new String[]{"_id", "_data"};
            MatrixCursor cursor = new MatrixCursor(columns);
            if (uri.getPath().contains("/audio/")) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    switch (columns[i]) {
                        case "_id": row[i] = "1"; break;
                        case "_data": row[i] = SONG_PATH; break;
                        case "_display_name": row[i] = "song1.mp3"; break;
                        // The duration is given in milliseconds: 185000 is 3 minutes 5 seconds.
                        case "duration": row[i] = "185000"; break;
                        // Any other requested column reads Song, so title, artist and the like all
                        // read Song.
                        default: row[i] = "Song";
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * ResultReceiver as the device runs it: send() hands the result to the receiver's handler
     * (Robolectric's own shadow calls onReceiveResult on the sending thread).
     */
    @Implements(ResultReceiver.class)
    public static class PostingResultReceiver {
        /**
         * Robolectric binds here the ResultReceiver whose send() this shadow replaces.
         */
        @RealObject
        private ResultReceiver real;

        @Implementation
        protected void send(int resultCode, Bundle resultData) {
            // onReceiveResult is protected, so it is called through reflection with its exact
            // parameter types.
            Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                    ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
            // mHandler is read straight from the receiver. With no handler, the result is
            // delivered on the sending thread just as before.
            Handler handler = ReflectionHelpers.getField(real, "mHandler");
            if (handler != null) {
                handler.post(deliver);
            } else {
                deliver.run();
            }
        }
    }
}
