/*
 * Supplies StreamingViewModel to a ViewModelProvider, passing along the user repository and
 * schedulers given to this factory.
 */
package app.profile.beauty;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.network.scheduler.SchedulerProvider;
import app.social.CachingRepository;

public class StreamingViewModelFactory implements ViewModelProvider.Factory {

    public final CachingRepository userRepository;

    public final SchedulerProvider schedulers;

    public StreamingViewModelFactory(CachingRepository userRepository,
                                     SchedulerProvider schedulers) {
        this.userRepository = userRepository;
        this.schedulers = schedulers;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Matches StreamingViewModel or any supertype such as ViewModel.class; any other class is
        // rejected with IllegalArgumentException.
        if (modelClass.isAssignableFrom(StreamingViewModel.class)) {
            return (T) new StreamingViewModel(userRepository, schedulers);
        }

        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
