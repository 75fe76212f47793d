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

    public final j.a.j.a disposables = new j.a.j.a();

    public final SingleLiveEvent<Resource<ResultsPage<LiveItem>>> liveItems = new SingleLiveEvent<>();

    public LiveFeedViewModel() {
        dataRepository = DependencyProvider.provideUserProfileRepository();
        schedulers = DependencyProvider.provideAnalytics();
    }

    public void loadLiveItems(int page) {
        // 30 items per page.
        disposables.b(dataRepository.getLiveFeed(30, page)
                .map(Resource::success)
                .startWith(Resource.loading(null))
                .filter(resource -> !resource.isLoading() || page == 0)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.ui())
                .subscribe(liveItems::setValue, this::handleError));
    }

    @Override
    public void onCleared() {
        disposables.d();
    }
}
