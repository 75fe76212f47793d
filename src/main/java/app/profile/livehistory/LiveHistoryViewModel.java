/*
 * Pages through the user's live history 30 entries at a time. getLives creates the list LiveData
 * and loads page 0 on its first call, while loadNextPage advances the page counter and loads the
 * next page. Each page's lives replace the LiveData value, and hasMoreEvent tells whether more
 * pages exist. Page 0 also publishes the stats pair and fires emptyEvent when it has no lives.
 */
package app.profile.livehistory;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.network.scheduler.SchedulerProvider;
import app.points.PointsApiDelegate;

import com.miralio.project.girlchat.bean.LiveHistory;
import com.miralio.project.girlchat.util.SingleLiveEvent;

import io.reactivex.disposables.CompositeDisposable;

import com.orhanobut.logger.Logger;

import java.util.List;

public class LiveHistoryViewModel extends ViewModel {

    public final PointsApiDelegate repository;

    public final SchedulerProvider schedulers;

    public CompositeDisposable disposables;

    public MutableLiveData<List<LiveHistory.Live>> livesLiveData;

    /**
     * Created by getStats; page 0 results are written into it, so getStats should be called before
     * the first page arrives.
     */
    public MutableLiveData<Pair<LiveHistory.Stats, LiveHistory.Stats>> statsLiveData;

    public SingleLiveEvent<Void> emptyEvent = new SingleLiveEvent<>();

    public SingleLiveEvent<Boolean> hasMoreEvent = new SingleLiveEvent<>();

    public SingleLiveEvent<Throwable> errorEvent = new SingleLiveEvent<>();

    /**
     * Index of the last page requested; stepped back when that page fails.
     */
    public int page;

    public LiveHistoryViewModel(PointsApiDelegate repository,
                                SchedulerProvider schedulers) {
        this.repository = repository;
        this.schedulers = schedulers;
        this.disposables = new CompositeDisposable();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        disposables.clear();
    }

    private void onHistoryLoaded(int page, LiveHistory history) throws Exception {
        // Stats are only delivered with the first page.
        if (page == 0) {
            // The pair holds the overall stats first, then the monthly stats.
            statsLiveData.setValue(Pair.create(
                    history.getHistoryStats(), history.getMonthlyStats()));

            if (history.getLives().size() == 0) {
                emptyEvent.call();
            }
        }

        livesLiveData.setValue(history.getLives());
        hasMoreEvent.setValue(history.hasMore());
    }

    private void onHistoryFailed(int page, Throwable e) {
        Logger.e(e.getMessage());
        // Step the counter back so the next loadNextPage asks for the failed page again.
        if (this.page == page) {
            this.page = page - 1;
        }
        errorEvent.setValue(e);
    }

    public MutableLiveData<List<LiveHistory.Live>> getLives() {
        // Only the first call starts a load; later calls return the same LiveData without
        // reloading.
        if (livesLiveData == null) {
            livesLiveData = new MutableLiveData<>();

            page = 0;
            loadPage(0);
        }
        return livesLiveData;
    }

    public LiveData<Pair<LiveHistory.Stats, LiveHistory.Stats>> getStats() {
        if (statsLiveData == null) {
            statsLiveData = new MutableLiveData<>();
        }
        return statsLiveData;
    }

    public void loadPage(int page) {
        // Requests 30 lives per page, with pages counted from 0. On failure the error is logged
        // and posted to errorEvent.
        disposables.add(repository.getLiveHistory(page, 30)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(result -> onHistoryLoaded(page, result), e -> onHistoryFailed(page, e)));
    }

    public void loadNextPage() {
        // Pre-increments: with page at 2, this requests page 3. If page 3 fails while page is
        // still 3, onHistoryFailed sets it back to 2, so the next call asks for page 3 again.
        loadPage(++page);
    }
}
