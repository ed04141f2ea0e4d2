/*
 * Constructing a host resets the app's static singletons and registers the MediaStore provider, so
 * one is made at the start of each test before app code runs. The add methods then write a real
 * file and its provider row together. The static helpers advance the main looper while workers and
 * Room finish on their own threads, polling until a condition or a LiveData result holds.
 */
package com.synedor.sharethis.media;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.lifecycle.LiveData;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.synedor.sharethis.media.data.AppDatabase;
import com.synedor.sharethis.mediaquery.MediaRepository;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.Predicate;

/**
 * What the media tests run on: the MediaStore stand-in with real files behind its rows, and a
 * fresh WorkManager, media database and repository for each test (they are process singletons,
 * and Robolectric keeps static fields from one test to the next).
 */
public final class MediaTestHost {
    public final Application app;
    /**
     * Every added file goes under DCIM in the app's files directory, in one subfolder per bucket
     * name.
     */
    public final File root;

    public MediaTestHost(Application app) {
        this.app = app;
        this.root = new File(app.getFilesDir(), "DCIM");
        // The old database is closed before its field is cleared, so the next lookup opens a new
        // one instead of reusing the previous test's.
        AppDatabase old = ReflectionHelpers.getStaticField(AppDatabase.class, "INSTANCE");
        if (old != null) {
            old.close();
            ReflectionHelpers.setStaticField(AppDatabase.class, "INSTANCE", null);
        }
        // Clears the repository's cached value and sets its creator back to RepositoryFactory's
        // INSTANCE, looked up by name through this class's loader, so the repository is built anew
        // on first use.
        ReflectionHelpers.setField(MediaRepository.Companion, "value", null);
        ReflectionHelpers.setField(MediaRepository.Companion, "creator",
                ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                        "com.synedor.sharethis.mediaquery.RepositoryFactory"), "INSTANCE"));
        // A device's package manager names the app's process after its package; Robolectric (SDK 28+)
        // leaves ApplicationInfo.processName null, and WorkManager then takes this for a secondary
        // process whose GreedyScheduler never runs the enqueued workers.
        app.getApplicationInfo().processName = app.getPackageName();
        // WorkManager.initialize throws when an instance already exists, so both static instances
        // are cleared first.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        WorkManager.initialize(app, new Configuration.Builder().build());
        // Registers the provider under the "media" authority that the MediaStore content uris use,
        // so the app's resolver calls reach it.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
    }

    /** A video file of the external volume in a bucket, modified daysOld days ago. */
    public File video(long bucketId, String bucket, String name, long dateTaken, int daysOld) {
        return add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, bucketId, bucket, name, dateTaken, daysOld);
    }

    public File image(long bucketId, String bucket, String name, long dateTaken) {
        return add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bucketId, bucket, name, dateTaken, 0);
    }

    /**
     * Writes 2048 zero bytes, back-dates the file, then inserts a row holding its path; the file
     * is on disk before the row exists.
     */
    public File add(Uri table, long bucketId, String bucket, String name, long dateTaken, int daysOld) {
        File file = new File(new File(root, bucket), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The long literal keeps the product in long: 30 days is 2,592,000,000 ms, past int's
        // maximum.
        file.setLastModified(System.currentTimeMillis() - daysOld * 86_400_000L);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put("bucket_id", bucketId);
        values.put("bucket_display_name", bucket);
        values.put("datetaken", dateTaken);
        // The provider notifies this uri on insert, so observers of the table learn of the new
        // row.
        app.getContentResolver().insert(table, values);
        return file;
    }

    /** Runs the main looper through the next frame. */
    public static void idle() {
        // Moves the main looper clock forward 20 ms and runs every task that comes due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds; workers and Room run on their own threads. */
    public static void waitUntil(String what, java.util.function.BooleanSupplier condition) {
        // At most 400 rounds, each sleeping 25 ms of real time, so about 10 seconds before
        // failing. The condition is checked after each idle, so main-thread posts from workers
        // have already run.
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Observes a DAO query until its latest rows satisfy the condition, and returns them. */
    public static <T> List<T> rows(LiveData<List<T>> live, Predicate<List<T>> condition) {
        // An observer that does nothing still makes the LiveData active, which a Room query needs
        // before it computes a value.
        live.observeForever(rows -> { });
        waitUntil("rows", () -> live.getValue() != null && condition.test(live.getValue()));
        return live.getValue();
    }
}
