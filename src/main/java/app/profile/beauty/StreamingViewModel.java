/*
 * Reads whether streaming is enabled for the current user and publishes the flag in
 * streamingEnabled, passing failures to the inherited handleError.
 */
package app.profile.beauty;

import androidx.lifecycle.MutableLiveData;

import app.core.ErrorHandlingViewModel;
import app.network.scheduler.SchedulerProvider;
import app.social.CachingRepository;

import com.miralio.project.girlchat.bean.User;

import io.reactivex.disposables.CompositeDisposable;

public class StreamingViewModel extends ErrorHandlingViewModel {

    public final CachingRepository userRepository;

    public final SchedulerProvider schedulers;

    public final CompositeDisposable disposables = new CompositeDisposable();

    public MutableLiveData<Boolean> streamingEnabled = new MutableLiveData<>();

    public StreamingViewModel(CachingRepository userRepository,
                              SchedulerProvider schedulers) {
        this.userRepository = userRepository;
        this.schedulers = schedulers;
    }

    @Override
    protected void onCleared() {
        // Pending reads are dropped before the parent's own cleanup runs.
        disposables.clear();
        super.onCleared();
    }

    public void loadStreamingEnabled() {
        // The refresh mark is set before getCurrentUser is requested, so the read below is issued
        // after it.
        userRepository.markRefreshRequired();

        // Each emitted user is reduced to its streaming flag before the value crosses to the main
        // thread.
        disposables.add(userRepository.getCurrentUser()
                .map(User::isStreamingEnabled)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(streamingEnabled::setValue, this::handleError));
    }
}
