package com.synedor.sharethis.media.data;

import androidx.lifecycle.LiveData;

import i.t;

import java.util.List;

public interface ImageGalleryDao {
    Object insert(List<ImageGallery> images, i.w.d<? super t> continuation);

    Object replaceAll(List<ImageGallery> images, i.w.d<? super t> continuation);

    void deleteAll();

    LiveData<List<ImageGallery>> getAllImages();

    public static final class DefaultImpls {

        /**
         * Deletes every row, then inserts the given list. An empty list therefore leaves the table
         * empty.
         */
        public static Object replaceAll(final ImageGalleryDao dao, final List<ImageGallery> images, i.w.d<? super t> continuation) {
            dao.deleteAll();
            Object result = dao.insert(images, continuation);
            // The suspended marker is passed through. Any other result is replaced by t.a.
            return result == i.w.i.b.c() ? result : t.a;
        }

    }
}
