/*
 * Builds the radio view model from the application and radio repository given at construction. The
 * view model provider calls create with the class it wants, and only a class that RadioViewModel
 * can satisfy succeeds.
 */
package app.radio;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

import com.elrenix.mobile.ShowBoxApplication;
import com.elrenix.mobile.ui.radio.RadioViewModel;

import app.repository.RadioRepository;

/**
 * ViewModel factory for RadioViewModel.
 */
public final class RadioViewModelFactory implements androidx.lifecycle.ViewModelProvider.Factory {
    private final android.app.Application application;
    private final RadioRepository repository;

    public RadioViewModelFactory(@NonNull ShowBoxApplication app, @NonNull RadioRepository repository) {
        Intrinsics.checkNotNullParameter(app, "app");
        Intrinsics.checkNotNullParameter(repository, "repository");
        this.application = app;
        this.repository = repository;
    }

    @NonNull
    @Override
    public <T extends androidx.lifecycle.ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom accepts RadioViewModel itself or a supertype such as ViewModel; it
        // rejects subclasses and unrelated classes with IllegalArgumentException.
        if (!modelClass.isAssignableFrom(RadioViewModel.class)) {
            throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
        }
        return (T) new RadioViewModel(application, repository);
    }
}
