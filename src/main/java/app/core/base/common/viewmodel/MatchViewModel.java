package app.core.base.common.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.miralio.project.girlchat.App;
import com.miralio.project.girlchat.bean.Config;
import com.miralio.project.girlchat.bean.Relation;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.domain.LoadMatchConfigUseCase;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.domain.users.GetRelationUseCase;
import com.miralio.project.girlchat.domain.users.GetUserInfoUseCase;
import com.miralio.project.girlchat.domain.users.LikeUserUseCase;
import com.miralio.project.girlchat.domain.users.UpdateUserInfoUseCase;

import app.core.DependencyProvider;
import app.network.scheduler.SchedulerProvider;
import app.relation.RelationApiDelegate;
import app.social.CachingRepository;
import app.util.PrefsUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared by the match screens of MatchActivity: the match settings from the system config (for the
 * home screen in matchConfig, for the running call in matchState), the current user before a match
 * starts, and the follow state of the last matched user.
 */
public class MatchViewModel extends ViewModel {

    public final MutableLiveData<Resource<User>> user = new MutableLiveData<>();
    public final MutableLiveData<Resource<Config.Match>> matchConfig = new MutableLiveData<>();
    public final MutableLiveData<Resource<Config.Match>> matchState = new MutableLiveData<>();
    public final MutableLiveData<Resource<Relation>> relation = new MutableLiveData<>();

    public final CompositeDisposable disposables = new CompositeDisposable();
    public final SchedulerProvider schedulers = DependencyProvider.provideSchedulers();
    public final LoadMatchConfigUseCase loadMatchConfigUseCase;
    public final GetUserInfoUseCase getUserInfoUseCase;
    public final UpdateUserInfoUseCase updateUserInfoUseCase;
    public final GetRelationUseCase getRelationUseCase;
    public final LikeUserUseCase likeUserUseCase;

    public MatchViewModel() {
        CachingRepository userRepository = DependencyProvider.provideUserProfileRepository();
        RelationApiDelegate relationApi = DependencyProvider.provideRelationApi();
        loadMatchConfigUseCase = new LoadMatchConfigUseCase(schedulers, DependencyProvider.provideConfigSource());
        getUserInfoUseCase = new GetUserInfoUseCase(schedulers, userRepository);
        updateUserInfoUseCase = new UpdateUserInfoUseCase(schedulers, userRepository);
        getRelationUseCase = new GetRelationUseCase(schedulers, relationApi);
        likeUserUseCase = new LikeUserUseCase(schedulers, relationApi, userRepository);
    }

    /** Reloads the match settings shown on the home screen. */
    public void refresh() {
        loadInto(loadMatchConfigUseCase.call(null), matchConfig);
    }

    /** Reloads the match settings while a match runs, e.g. after a fast_pair_system push. */
    public void refreshMatchState() {
        loadInto(loadMatchConfigUseCase.call(null), matchState);
    }

    /** Loads the current user fresh from the server, for the checks before a match. */
    public void loadUser() {
        String userId = (String) PrefsUtil.get(App.getInstance(), "user_id", "");
        loadInto(getUserInfoUseCase.call(userId), user);
    }

    public void loadRelation(String userId) {
        disposables.add(getRelationUseCase.buildResourceObservable(userId)
                .subscribe(relation::setValue));
    }

    /**
     * Follows or unfollows; needs the relation loaded first.
     */
    public void toggleFollow(String userId) {
        Resource<Relation> current = relation.getValue();
        if (current == null || !current.isSuccess()) {
            return;
        }
        disposables.add(likeUserUseCase.buildResourceObservable(new LikeUserUseCase.LikeUserParams(userId, current.data))
                .subscribe(relation::setValue));
    }

    /**
     * Turns calls on: the profile becomes public and incoming calls are no longer rejected.
     */
    public void requestCallEnable() {
        Map<String, Object> update = new HashMap<>();
        update.put("is_private", 0);
        update.put("reject_calling_until", 0);
        disposables.add(updateUserInfoUseCase.buildResourceObservable(update).subscribe());
    }

    /**
     * Errors keep their Throwable, which the screens show.
     */
    public final <T> void loadInto(Observable<T> source, MutableLiveData<Resource<T>> target) {
        disposables.add(source
                .map(Resource::success)
                .onErrorReturn(t -> Resource.error(t))
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(target::setValue));
    }

    @Override
    public void onCleared() {
        disposables.clear();
    }
}
