/*
 * Supplies the lifecycle library with KaraokeViewModel instances that all share the repository
 * given to this factory.
 */
package app.karaoke;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.repository.KaraokeRepository;

/**
 * Factory for creating {@link KaraokeViewModel}.
 */
public final class KaraokeViewModelFactory implements ViewModelProvider.Factory {

    public final KaraokeRepository repository;

    public KaraokeViewModelFactory(KaraokeRepository repository) {
        this.repository = repository;
    }

    @Override
    @androidx.annotation.NonNull
    public final <T extends ViewModel> T create(@androidx.annotation.NonNull Class<T> modelClass) {
        // The test is on assignability, so a request for KaraokeViewModel or any supertype of it
        // gets a new KaraokeViewModel, while any other class throws.
        if (modelClass.isAssignableFrom(KaraokeViewModel.class)) {
            @SuppressWarnings("unchecked")
            T vm = (T) new KaraokeViewModel(repository);
            return vm;
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
