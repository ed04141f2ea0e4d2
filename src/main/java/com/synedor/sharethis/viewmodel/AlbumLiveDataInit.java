package com.synedor.sharethis.viewmodel;

import androidx.lifecycle.MutableLiveData;

import app.gallery.MediaItem;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * Zero-argument initializer with no state, so one shared INSTANCE serves every delegate; super(0)
 * declares the arity.
 */
final class AlbumLiveDataInit extends Lambda<MutableLiveData<List<MediaItem>>> implements Function0<MutableLiveData<List<MediaItem>>> {
    public static final AlbumLiveDataInit INSTANCE = new AlbumLiveDataInit();

    AlbumLiveDataInit() {
        super(0);
    }

    @Override
    @NotNull
    public final MutableLiveData<List<MediaItem>> invoke() {
        // Each call yields a new empty MutableLiveData; only the Lazy caching keeps one per model.
        return new MutableLiveData<>();
    }
}
