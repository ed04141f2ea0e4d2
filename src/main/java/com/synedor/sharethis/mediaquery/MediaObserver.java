/*
 * Turns each MediaStore change notification into a log line and a freshly enqueued one-time
 * MediaDatabaseRefreshWorker run. Repeated notifications enqueue one request each, with no
 * merging.
 */
package com.synedor.sharethis.mediaquery;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.synedor.sharethis.media.data.MediaDatabaseRefreshWorker;

public final class MediaObserver extends ContentObserver {

	private final String tag = "MediaService";
	private Context context;

	public MediaObserver(Handler handler, Context applicationContext) {
		super(handler);
		context = applicationContext;
	}

	@Override
	public void onChange(boolean selfChange) {
		Log.d(tag, "MyContentObserver.onChange(" + selfChange + ")");
		super.onChange(selfChange);

		// refresh the media database in the background
		OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(MediaDatabaseRefreshWorker.class).build();
		// WorkManager.getInstance takes the stored context, which the constructor expects to be
		// the application context.
		WorkManager.getInstance(context).enqueue(workRequest);
	}

}
