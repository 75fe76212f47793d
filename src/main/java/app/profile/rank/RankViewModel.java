/*
 * Pages through live rankings 30 entries at a time, narrowed by the filter set through setFilter.
 * getRanks creates the LiveData and loads page 0 on its first call, and loadNextPage loads the
 * following page. Each result replaces the list and reports through hasMoreEvent whether more
 * remain, and failures go to errorEvent.
 */
package app.profile.rank;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.network.scheduler.SchedulerProvider;
import app.social.CachingRepository;

import com.miralio.project.girlchat.bean.LiveRank;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.util.SingleLiveEvent;

import io.reactivex.disposables.CompositeDisposable;

import com.orhanobut.logger.Logger;

import java.util.List;

public class RankViewModel extends ViewModel {

    public final CachingRepository repository;

    public final SchedulerProvider schedulers;

    public final CompositeDisposable disposables;

    public MutableLiveData<List<LiveRank>> ranksLiveData;

    public int page;

    /**
     * Read each time loadPage runs, so a new filter applies from the next request onward;
     * setFilter itself triggers no load.
     */
    public String filter;

    public SingleLiveEvent<Boolean> hasMoreEvent = new SingleLiveEvent<>();

    public SingleLiveEvent<Throwable> errorEvent = new SingleLiveEvent<>();

    public RankViewModel(CachingRepository repository,
                         SchedulerProvider schedulers) {
        this.repository = repository;
        this.schedulers = schedulers;
        this.disposables = new CompositeDisposable();
    }

    @Override
    public void onCleared() {
        disposables.clear();
    }

    private void onPageLoaded(ResultsPage page) throws Exception {
        ranksLiveData.setValue(page.getData());
        hasMoreEvent.setValue(page.hasMore());
    }

    private void onPageFailed(int page, Throwable e) {
        Logger.e(e.getMessage());
        // Step the counter back so the next loadNextPage asks for the failed page again.
        if (this.page == page) {
            this.page = page - 1;
        }
        errorEvent.setValue(e);
    }

    public LiveData<List<LiveRank>> getRanks() {
        if (ranksLiveData == null) {
            ranksLiveData = new MutableLiveData<>();

            page = 0;
            loadPage(0);
        }
        return ranksLiveData;
    }

    public final void loadPage(int page) {
        // Argument order is filter, page size 30, then page. On failure the error is logged and
        // posted to errorEvent.
        disposables.add(repository.getLiveRanks(filter, 30, page)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(this::onPageLoaded, e -> onPageFailed(page, e)));
    }

    public void loadNextPage() {
        // With page at 0, this requests page 1; a failure steps page back to 0, so the retry
        // requests page 1 again.
        loadPage(++page);
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
