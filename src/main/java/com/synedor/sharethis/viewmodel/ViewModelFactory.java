/*
 * Builds the app's AndroidViewModel subclasses and passes each one the Application, which the
 * plain NewInstanceFactory does not supply.
 */
package com.synedor.sharethis.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import org.jetbrains.annotations.NotNull;

public final class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final Application application;
    public ViewModelFactory(Application application) {
        this.application = application;
    }
    @NotNull
    @Override
    public <T extends ViewModel> T create(@NotNull Class<T> modelClass) {
        // Classes are compared exactly, so only VideoViewModel and AlbumViewModel are matched; any
        // other class gets a plain AndroidViewModel.
        if (modelClass == VideoViewModel.class)
            return (T) new VideoViewModel(this.application);
        if (modelClass == AlbumViewModel.class)
            return (T) new AlbumViewModel(this.application);
        return (T) new AndroidViewModel(application);
    }
}
