/*
 * A ViewModelProvider factory that builds ActivationViewModel from the given ActivationPreferences
 * and Context and rejects any other class with IllegalArgumentException.
 */
package app.activation;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.session.ActivationPreferences;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    public final Context context;
    public final ActivationPreferences repository;

    public ViewModelFactory(ActivationPreferences activationPreferences, Context context) {
        this.repository = activationPreferences;
        this.context = context;
    }

    @Override // androidx.lifecycle.ViewModelProvider.Factory
    public final <T extends ViewModel> T create(Class<T> cls) {
        // isAssignableFrom also accepts a request for a supertype of ActivationViewModel, such as
        // ViewModel itself.
        if (cls.isAssignableFrom(ActivationViewModel.class)) {
            return (T) new ActivationViewModel(this.repository, this.context);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
