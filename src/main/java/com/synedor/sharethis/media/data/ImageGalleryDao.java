/*
 * The data-access contract for the ImageGallery table. insert and replaceAll suspend through a
 * coroutine Continuation, deleteAll blocks, and getAllImages streams the rows as LiveData.
 * DefaultImpls holds the body of replaceAll.
 */
package com.synedor.sharethis.media.data;

import androidx.lifecycle.LiveData;

import kotlin.Unit;

import java.util.List;

public interface ImageGalleryDao {
    Object insert(List<ImageGallery> images, kotlin.coroutines.Continuation<? super Unit> continuation);

    Object replaceAll(List<ImageGallery> images, kotlin.coroutines.Continuation<? super Unit> continuation);

    void deleteAll();

    LiveData<List<ImageGallery>> getAllImages();

    public static final class DefaultImpls {

        /**
         * Clears the table, then inserts the list through the same DAO. The implementation calls
         * this inside withTransaction, so both steps share one transaction.
         */
        public static Object replaceAll(final ImageGalleryDao dao, final List<ImageGallery> images, kotlin.coroutines.Continuation<? super Unit> continuation) {
            dao.deleteAll();
            Object result = dao.insert(images, continuation);
            // The suspended marker is passed through. Any other result is replaced by Unit.INSTANCE.
            return result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
        }

    }
}
