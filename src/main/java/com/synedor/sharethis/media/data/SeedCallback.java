/*
 * A Room database callback. When the database file is first created, it builds one
 * OneTimeWorkRequest for MediaDatabaseWorker and enqueues it with WorkManager. Enqueuing returns
 * at once, so the work runs outside the creation call.
 */
package com.synedor.sharethis.media.data;

import android.content.Context;

import androidx.room.RoomDatabase;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import kotlin.jvm.internal.Intrinsics;

public final class SeedCallback extends RoomDatabase.Callback {
    final Context context;

    @Override
    public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        super.onCreate(db);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MediaDatabaseWorker.class).build();
        Intrinsics.checkNotNullExpressionValue(request, "OneTimeWorkRequestBuilde\u2026DatabaseWorker>().build()");
        // This is the only use of the stored Context, which serves to look up the WorkManager
        // instance.
        WorkManager.getInstance(this.context).enqueue(request);
    }

    SeedCallback(final Context context) {
        this.context = context;
    }
}
