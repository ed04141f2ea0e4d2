/*
 * Declares the Room database for the two gallery tables and keeps one shared instance of it in a
 * static field. Callers go through getDatabase, which passes the call to the Companion. On first
 * use the Companion builds the database with SeedCallback attached and stores it in INSTANCE, so
 * every later call returns that same object.
 */
package com.synedor.sharethis.media.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.jvm.internal.Intrinsics;

public abstract class AppDatabase extends RoomDatabase{
    public abstract ImageGalleryDao imageGalleryDao();
    public abstract VideoGalleryDao videoGalleryDao();

    private static final String DATABASE_NAME = "mediaDatabase";
    public static final Companion Companion = new Companion(null);
    /**
     * Assigned only inside the synchronized block in Companion.getDatabase. It is volatile so that
     * a thread reading it outside the lock sees a fully built database, never a half-set
     * reference.
     */
    private static volatile AppDatabase INSTANCE;

    public static AppDatabase getDatabase(final Context context) {
        return Companion.getDatabase(context);
    }

    public static final class Companion {

        private final AppDatabase buildDatabase(final Context context) {
            RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context, AppDatabase.class, getDatabaseName());

            // Seeds the database from a background worker once it is first created
            builder.addCallback(new SeedCallback(context));
            AppDatabase build = builder.build();
            Intrinsics.checkNotNullExpressionValue(build, "Room.databaseBuilder(con\u2026\n                .build()");
            return build;
        }

        public final String getDatabaseName() {
            return AppDatabase.DATABASE_NAME;
        }

        /**
         * This is double-checked locking. The unlocked read skips the lock once the database
         * exists. The second read under the lock stops two threads that both saw null from
         * building two databases. Only the first caller's Context is used to build the database,
         * and any later Context is ignored.
         */
        public final AppDatabase getDatabase(final Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            AppDatabase instance = AppDatabase.INSTANCE;
            if (instance == null) {
                synchronized (this) {
                    instance = AppDatabase.INSTANCE;
                    if (instance == null) {
                        instance = AppDatabase.Companion.buildDatabase(context);
                        AppDatabase.INSTANCE = instance;
                    }
                }
            }
            return instance;
        }

        /**
         * Same result as getDatabase. Both names return the one shared instance.
         */
        public final AppDatabase getInstance(final Context context) {
            return getDatabase(context);
        }

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
