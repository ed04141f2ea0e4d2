/*
 * The data-access contract for the VideoGallery table. insert and replaceAll suspend, deleteAll
 * blocks, and getAllVideos and getCount expose the rows and the row total as LiveData.
 * DefaultImpls holds the replaceAll body.
 */
package com.synedor.sharethis.media.data;

import androidx.lifecycle.LiveData;

import kotlin.Unit;

import java.util.List;

public interface VideoGalleryDao {
    Object insert(List<VideoGallery> videos, kotlin.coroutines.Continuation<? super Unit> continuation);

    Object replaceAll(List<VideoGallery> videos, kotlin.coroutines.Continuation<? super Unit> continuation);

    LiveData<List<VideoGallery>> getAllVideos();

    void deleteAll();

    LiveData<Integer> getCount();

    public static final class
    DefaultImpls {


        /**
         * Deletes all rows, then inserts the list. The suspended marker is passed back untouched
         * so the caller keeps waiting.
         */
        public static Object replaceAll(final VideoGalleryDao dao, final List<VideoGallery> videos, kotlin.coroutines.Continuation<? super Unit> $completion) {
            dao.deleteAll();
            Object result = dao.insert(videos, $completion);
            return result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
        }

    }
}
