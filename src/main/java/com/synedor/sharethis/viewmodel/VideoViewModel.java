/*
 * Holds a video list as a MutableLiveData that Lazy creates on first access, one per model, and
 * obtains MediaRepository with the application when the model is built, without keeping the
 * instance.
 */
package com.synedor.sharethis.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.synedor.sharethis.mediaquery.MediaRepository;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

public final class VideoViewModel extends AndroidViewModel {
    @NotNull
    private final Lazy videos = LazyKt.lazy(VideoLiveDataInit.INSTANCE);

    public VideoViewModel(@NotNull Application application) {
        super(application);
        MediaRepository.Companion.getInstance(application);
    }
}
