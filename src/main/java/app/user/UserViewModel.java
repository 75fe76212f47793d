package app.user;

import androidx.lifecycle.MutableLiveData;

import com.miralio.project.girlchat.bean.User;

import app.core.ErrorHandlingViewModel;
import app.network.scheduler.SchedulerProvider;
import app.social.CachingRepository;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads one user by id (user/getUserInfo through CachingRepository) and publishes it on
 * userLiveData. Built by ViewModelFactory.
 */
public class UserViewModel extends ErrorHandlingViewModel {

    public final CachingRepository userRepository;

    public final SchedulerProvider schedulers;

    public final CompositeDisposable disposables = new CompositeDisposable();

    public final MutableLiveData<User> userLiveData = new MutableLiveData<>();

    public UserViewModel(CachingRepository userRepository, SchedulerProvider schedulers) {
        this.userRepository = userRepository;
        this.schedulers = schedulers;
    }

    /**
     * A cached copy is used when there is one. Errors go to handleError and leave userLiveData as
     * it was.
     */
    public void loadUser(String userId) {
        disposables.add(userRepository.getUser(userId, false)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(userLiveData::setValue, this::handleError));
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
