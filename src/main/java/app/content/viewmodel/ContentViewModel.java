/*
 * Loads pages of searched content and checks whether the current user has liked anything,
 * delivering both to the screen through single-shot events on the main thread. Dependencies come
 * from DependencyProvider. Every subscription is kept in one CompositeDisposable, which onCleared
 * clears, and errors go to the inherited handleError.
 */
package app.content.viewmodel;

import com.miralio.project.girlchat.bean.Content;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.util.SingleLiveEvent;

import app.core.DependencyProvider;
import app.core.ErrorHandlingViewModel;
import app.data.social.DelegatingSocialService;
import app.social.CachingRepository;
import app.network.scheduler.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

public class ContentViewModel extends ErrorHandlingViewModel {

    public final DelegatingSocialService contentRepository;
    public final CachingRepository userRepository;
    public final SchedulerProvider schedulers;
    public CompositeDisposable disposables;
    public final SingleLiveEvent<Resource<ResultsPage<Content>>> contentResults =
            new SingleLiveEvent<>();
    public final SingleLiveEvent<Boolean> likingState = new SingleLiveEvent<>();

    public ContentViewModel() {
        contentRepository = DependencyProvider.provideContentRepository();
        userRepository = DependencyProvider.provideUserProfileRepository();
        schedulers = DependencyProvider.provideSchedulers();
        disposables = new CompositeDisposable();
    }

    /**
     * Posts true when the user's liking count is zero, and false otherwise.
     */
    public void checkLikingCount() {
        disposables.add(userRepository.getCurrentUser()
                .map(user -> user.getLikingCount() == 0)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(likingState::setValue, this::handleError));
    }

    public void loadContent(String tagId, String order, String keyword, int page) {
        disposables.add(
                contentRepository
                        .searchContent(tagId, order, keyword, 10, page)
                        .map(Resource::success)
                        .startWith(Resource.loading(null))
                        // Only the first page emits a loading state
                        .filter(result -> !result.isLoading() || page == 0)
                        .subscribeOn(schedulers.io())
                        .observeOn(schedulers.mainThread())
                        .subscribe(contentResults::setValue, this::handleError));
    }

    @Override
    public void onCleared() {
        // clear disposes the current subscriptions but keeps the container usable for new ones.
        disposables.clear();
    }
}
