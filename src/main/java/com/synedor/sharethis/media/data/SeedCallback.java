package com.synedor.sharethis.media.data;

import android.content.Context;

import androidx.room.RoomDatabase;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import kotlin.jvm.internal.Intrinsics;

public final class SeedCallback extends RoomDatabase.Callback {
    /**
     * The context passed in by AppDatabase.getDatabase. It is used to reach the work queue that
     * takes the seed request.
     */
    final Context context;

    @Override
    public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        super.onCreate(db);
        WorkRequest request = new OneTimeWorkRequest.Builder(MediaDatabaseWorker.class).build();
        Intrinsics.checkNotNullExpressionValue(request, "OneTimeWorkRequestBuilde\u2026DatabaseWorker>().build()");
        OneTimeWorkRequest oneTimeRequest = (OneTimeWorkRequest) request;
        WorkManager.getInstance(this.context).enqueue(oneTimeRequest);
    }

    SeedCallback(final Context context) {
        this.context = context;
    }
}
