package com.synedor.sharethis.viewmodel;

import androidx.lifecycle.t;

import app.gallery.MediaItem;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * Zero-argument initializer with no state, so one shared INSTANCE serves every delegate; super(0)
 * declares the arity.
 */
final class VideoLiveDataInit extends Lambda<t<List<MediaItem>>> implements Function0<t<List<MediaItem>>> {
    public static final VideoLiveDataInit INSTANCE = new VideoLiveDataInit();

    VideoLiveDataInit() {
        super(0);
    }

    @Override
    @NotNull
    public final t<List<MediaItem>> invoke() {
        // Each call yields a new empty t; only the Lazy caching keeps one per model.
        return new t<>();
    }
}
