/*
 * Loads one page of the live feed, 30 items per page, from the profile repository and publishes it
 * as a resource on the main thread. Failures go to the inherited handleError instead of liveItems,
 * and onCleared clears pending requests.
 */
package app.live;

import com.miralio.project.girlchat.bean.LiveItem;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.util.SingleLiveEvent;

import app.core.DependencyProvider;
import app.core.ErrorHandlingViewModel;
import app.network.scheduler.SchedulerProvider;
import app.social.CachingRepository;

public class LiveFeedViewModel extends ErrorHandlingViewModel {

    public final CachingRepository dataRepository;
    public final SchedulerProvider schedulers;

    public final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public final SingleLiveEvent<Resource<ResultsPage<LiveItem>>> liveItems = new SingleLiveEvent<>();

    public LiveFeedViewModel() {
        dataRepository = DependencyProvider.provideUserProfileRepository();
        schedulers = DependencyProvider.provideSchedulers();
    }

    public void loadLiveItems(int page) {
        // The loading resource from startWith passes the filter only for page 0, so later pages
        // arrive as success with no loading state first.
        disposables.add(dataRepository.getLiveFeed(30, page)
                .map(Resource::success)
                .startWith(Resource.loading(null))
                .filter(resource -> !resource.isLoading() || page == 0)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(liveItems::setValue, this::handleError));
    }

    @Override
    public void onCleared() {
        disposables.clear();
    }
}
