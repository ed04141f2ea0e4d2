package com.synedor.sharethis.media.data;

import android.content.Context;

import androidx.room.k;
import androidx.work.m;
import androidx.work.t;
import androidx.work.u;

import i.z.c.i_2;

public final class SeedCallback extends k.b {
    /**
     * The context passed in by AppDatabase.getDatabase. It is used to reach the work queue that
     * takes the seed request.
     */
    final Context context;

    @Override
    public void a(f.s.a.b db) {
        i_2.e(db, "db");
        super.a(db);
        u request = new m.a(MediaDatabaseWorker.class).b();
        i_2.d(request, "OneTimeWorkRequestBuilde\u2026DatabaseWorker>().build()");
        m oneTimeRequest = (m) request;
        t.d(this.context).b(oneTimeRequest);
    }

    SeedCallback(final Context context) {
        this.context = context;
    }
}
