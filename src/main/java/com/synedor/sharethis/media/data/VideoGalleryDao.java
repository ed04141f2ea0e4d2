package com.synedor.sharethis.media.data;

import androidx.lifecycle.LiveData;

import i.t;

import java.util.List;

public interface VideoGalleryDao {
    Object insert(List<VideoGallery> videos, i.w.d<? super t> continuation);

    Object replaceAll(List<VideoGallery> videos, i.w.d<? super t> continuation);

    LiveData<List<VideoGallery>> getAllVideos();

    void deleteAll();

    LiveData<Integer> getCount();

    public static final class
    DefaultImpls {


        /**
         * Clears the table before inserting videos, so rows absent from the new list are gone
         * afterwards. The suspended marker is returned unchanged.
         */
        public static Object replaceAll(final VideoGalleryDao dao, final List<VideoGallery> videos, i.w.d<? super t> $completion) {
            dao.deleteAll();
            Object result = dao.insert(videos, $completion);
            return result == i.w.i.b.c() ? result : t.a;
        }

    }
}
