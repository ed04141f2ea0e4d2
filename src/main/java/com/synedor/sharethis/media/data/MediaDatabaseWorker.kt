/*
 * Adds the device's current videos and images to the app's media tables, run as a WorkManager job.
 * Each queried item's bucket id, bucket name, size and data become a VideoGallery or ImageGallery
 * row. The lists go to each DAO's insert, videos first, so how rows already present are treated
 * depends on insert's conflict handling. Any exception is logged and ends the work as
 * Result.failure.
 */
package com.synedor.sharethis.media.data

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.gallery.MediaType
import com.synedor.sharethis.mediaquery.MediaRepository
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class MediaDatabaseWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {
    override suspend fun doWork() = coroutineScope{
        try {
        val database = AppDatabase.getDatabase(applicationContext)
        val videoFiles = MediaRepository.get(applicationContext).queryMedia(MediaType.VIDEO)
        val imageFiles = MediaRepository.get(applicationContext).queryMedia(MediaType.IMAGE)
        val videoList = ArrayList<VideoGallery>()
        val imageList = ArrayList<ImageGallery>()
        videoFiles.forEach {
            videoList.add(VideoGallery(
                it.bucketId,
                it.bucketName,
                it.size,
                it.data))

        }
        imageFiles.forEach {
            imageList.add(ImageGallery(
                it.bucketId,
                it.bucketName,
                it.size,
                it.data))
        }
         // Hands the current continuation to the DAO call and waits here only if that call
         // suspends.
         suspendCoroutineUninterceptedOrReturn<Unit> { database.videoGalleryDao().insert(videoList, it) }
        suspendCoroutineUninterceptedOrReturn<Unit> { database.imageGalleryDao().insert(imageList, it) }
            Log.d("MediaDatabaseWorker", "Database update successfully with latest data")
        // The result of the try is the value of coroutineScope, which doWork returns.
        Result.success()
    } catch (e: Exception) {
        Log.e("MediaDatabaseWorker", "Error updating database", e)
        Result.failure()
    }
    }
}
