/*
 * Rebuilds the app's video and image tables from the device's current media, run as a WorkManager
 * job. MediaRepository is queried once per media type, and each item's bucket id, bucket name,
 * size and data are copied into VideoGallery or ImageGallery rows. Each DAO's replaceAll is then
 * called, videos first. Any exception from the queries, the copying or either write turns into
 * Result.failure; if the image write fails, the video call has already run.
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

class MediaDatabaseRefreshWorker(context: Context,
                                 workerParams: WorkerParameters):
    CoroutineWorker(context, workerParams) {
    override suspend fun doWork() = coroutineScope {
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
            // Passes this coroutine's continuation straight to the DAO call, then either suspends
            // until that call resumes it or continues at once with the returned value.
            suspendCoroutineUninterceptedOrReturn<Unit> { database.videoGalleryDao().replaceAll(videoList, it) }
            suspendCoroutineUninterceptedOrReturn<Unit> { database.imageGalleryDao().replaceAll(imageList, it) }
            Log.d("MediaDatabaseWorker", "Database update successfully with latest data")
            Result.success()
        } catch (e: Exception) {
            Log.e("MediaDatabaseWorker", "Error updating database", e)
            Result.failure()
        }
    }
}
