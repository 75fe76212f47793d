/*
 * Builds BeautyViewModel instances for a ViewModelProvider, handing each one the application,
 * repository and schedulers given to this factory.
 */
package app.profile.beauty;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.beauty.BeautyRepository;
import app.network.scheduler.SchedulerProvider;

public class BeautyViewModelFactory implements ViewModelProvider.Factory {

    public @NonNull
    final Application application;

    public final BeautyRepository repository;

    public final SchedulerProvider schedulers;

    public BeautyViewModelFactory(@NonNull Application application,
                                  BeautyRepository repository, SchedulerProvider schedulers) {
        this.application = application;
        this.repository = repository;
        this.schedulers = schedulers;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom accepts BeautyViewModel and any of its supertypes, so a request for
        // ViewModel.class also gets a BeautyViewModel; an unrelated class throws.
        if (modelClass.isAssignableFrom(BeautyViewModel.class)) {
            return (T) new BeautyViewModel(application, repository, schedulers);
        }

        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
