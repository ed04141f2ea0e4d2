package com.synedor.sharethis.media.data;

import android.content.Context;

import androidx.room.j_2;
import androidx.room.k;

import i.z.c.i_2;

/**
 * Callers get the database through Companion.getDatabase, which keeps one instance in INSTANCE for
 * the whole process.
 */
public abstract class AppDatabase extends k{
    public abstract ImageGalleryDao imageGalleryDao();
    public abstract VideoGalleryDao videoGalleryDao();

    private static final String DATABASE_NAME = "mediaDatabase";
    public static final Companion Companion = new Companion(null);
    /**
     * Volatile so that a thread reading a non-null value outside the lock also sees the fully
     * built database.
     */
    private static volatile AppDatabase INSTANCE;

    public static final class Companion {

        private final AppDatabase buildDatabase(final Context context) {
            k.a builder = j_2.a(context, AppDatabase.class, getDatabaseName());

            // Seeds the database from a background worker once it is first created
            builder.a(new SeedCallback(context));
            k build = builder.d();
            i_2.d(build, "Room.databaseBuilder(con\u2026\n                .build()");
            return (com.synedor.sharethis.media.data.AppDatabase) build;
        }

        public final String getDatabaseName() {
            return com.synedor.sharethis.media.data.AppDatabase.DATABASE_NAME;
        }

        /**
         * Double-checked locking. The second read inside the lock stops two threads that both saw
         * null from each building a database.
         */
        public final com.synedor.sharethis.media.data.AppDatabase getDatabase(final Context context) {
            i_2.e(context, "context");
            com.synedor.sharethis.media.data.AppDatabase instance = com.synedor.sharethis.media.data.AppDatabase.INSTANCE;
            if (instance == null) {
                synchronized (this) {
                    instance = com.synedor.sharethis.media.data.AppDatabase.INSTANCE;
                    if (instance == null) {
                        instance = com.synedor.sharethis.media.data.AppDatabase.Companion.buildDatabase(context);
                        com.synedor.sharethis.media.data.AppDatabase.INSTANCE = instance;
                    }
                }
            }
            return instance;
        }

        private Companion() {
        }

        public Companion(i.z.c.e_2 marker) {
            this();
        }
    }
}
