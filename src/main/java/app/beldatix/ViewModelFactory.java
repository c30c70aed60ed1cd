package app.beldatix;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.repository.BeldaTixRepository;
import com.elrenix.mobile.ShowBoxApplication;

public final class ViewModelFactory implements ViewModelProvider.Factory {
 public final Application application;
 public final BeldaTixRepository repository;
 public ViewModelFactory(ShowBoxApplication application, BeldaTixRepository repository) { super(); this.application = application; this.repository = repository; }
 /**
  * isAssignableFrom also accepts supertypes such as ViewModel itself, and any other class throws.
  * Each call builds a new BeldaTixViewModel.
  */
 @Override public <T extends ViewModel> T create(Class<T> cls) { { if (!cls.isAssignableFrom(BeldaTixViewModel.class)) throw new IllegalArgumentException("Unknown ViewModel class: " + cls.getName()); return (T) new BeldaTixViewModel(application, repository); } }
}
