/*
 * Supplies VodViewModel instances that are built on one shared VodRepository, for use with
 * ViewModelProvider. Any class that is not compatible is rejected.
 */
package app.vod;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.repository.VodRepository;

public final class MovieDetailViewModelFactory implements ViewModelProvider.Factory {
    public final VodRepository repository;

    public MovieDetailViewModelFactory(VodRepository vodRepository) {
        this.repository = vodRepository;
    }

    @Override
    public final <T extends ViewModel> T create(Class<T> cls) {
        // isAssignableFrom also matches supertypes: a request for VodViewModel, or for ViewModel
        // itself, gets a new VodViewModel. Any other class throws IllegalArgumentException.
        if (cls.isAssignableFrom(VodViewModel.class)) {
            return (T) new VodViewModel(this.repository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + cls.getName());
    }
}
