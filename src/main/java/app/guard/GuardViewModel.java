/*
 * Manages guards for one user: loads the current guard, pages through guard history 30 entries at
 * a time, and places point bids. The getters create currentGuard and guards lazily and start their
 * first load, so setUserId must come before either getter. The load methods need those fields to
 * exist. Bid responses are routed by result code into bidResult or bidState, and a failed page
 * rolls the page counter back.
 */
package app.guard;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.miralio.project.girlchat.bean.BiddingResult;
import com.miralio.project.girlchat.bean.Guard;
import com.miralio.project.girlchat.bean.GuardResult;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.util.SingleLiveEvent;

import app.network.scheduler.SchedulerProvider;
import app.points.PointsApiDelegate;
import app.relation.RelationApiDelegate;
import app.social.CachingRepository;

import com.orhanobut.logger.Logger;

import java.util.List;

public class GuardViewModel extends ViewModel {

    public final CachingRepository dataRepository;
    public final RelationApiDelegate guardRepository;
    public final PointsApiDelegate pointsApi;
    public final SchedulerProvider schedulers;

    public io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * The last page requested; it can reach -1 after a failed page 0.
     */
    public int page;

    public MutableLiveData<List<Guard>> guards;
    public MutableLiveData<Guard> currentGuard;

    /**
     * onBiddingResult reaches this only through getBidResult, which creates it on first use.
     */
    public SingleLiveEvent<Resource<Guard>> bidResult;

    public SingleLiveEvent<Boolean> hasMore = new SingleLiveEvent<>();
    public SingleLiveEvent<Resource<Guard>> bidState = new SingleLiveEvent<>();
    public SingleLiveEvent<Throwable> guardsError = new SingleLiveEvent<>();

    public String userId;

    public GuardViewModel(CachingRepository dataRepository, RelationApiDelegate guardRepository, PointsApiDelegate pointsApi, SchedulerProvider schedulers) {
        this.dataRepository = dataRepository;
        this.guardRepository = guardRepository;
        this.pointsApi = pointsApi;
        this.schedulers = schedulers;

        this.disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    public SingleLiveEvent<Resource<Guard>> getBidResult() {
        if (bidResult == null) {
            bidResult = new SingleLiveEvent<>();
        }
        return bidResult;
    }

    public MutableLiveData<Guard> getCurrentGuard() {
        if (currentGuard == null) {
            currentGuard = new MutableLiveData<>();
            // The load starts after the field exists because onGuardLoaded and onGuardsComplete
            // write to it directly.
            loadCurrentGuard();
        }
        return currentGuard;
    }

    public MutableLiveData<List<Guard>> getGuards() {
        if (guards == null) {
            guards = new MutableLiveData<>();
            page = 0;
            loadGuards(page);
        }
        return guards;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        disposables.clear();
    }

    private void onBiddingResult(BiddingResult bidding) throws Exception {
        //0000、1002、1013
        switch (bidding.getResult()) {
            // Any result string other than these three cases leaves every field unchanged.
            case "0000":
                // If the getters are first called here, they create the field and start its load,
                // so the value is still null and the insert is skipped.
                if (getCurrentGuard().getValue() != null && getGuards().getValue() != null) {
                    // The insert is skipped while guards holds no page. The list is changed in place, so
                    // guards observers are not told about the insert.
                    getGuards().getValue().add(0, getCurrentGuard().getValue());
                }
                getBidResult().setValue(Resource.success(bidding.getGuard()));
                dataRepository.markRefreshRequired();
                break;
            case "1013":
                if (getCurrentGuard().getValue() != null && getGuards().getValue() != null) {
                    getGuards().getValue().add(0, getCurrentGuard().getValue());
                }
                // Inserts the current guard as on success, but reports through bidState as an
                // error tagged "1013" with the response's guard, and does not flag dataRepository.
                bidState.setValue(Resource.error("1013", bidding.getGuard()));
                break;
            case "1002":
                bidState.setValue(Resource.error("1002", null));
                break;
        }
    }

    private void onBiddingError(Throwable throwable) throws Exception {
        bidState.setValue(Resource.error(throwable.getMessage(), null));
    }

    public void loadCurrentGuard() {
        // firstElement keeps only the first guard. An empty source ends in onGuardsComplete, which
        // sets currentGuard to null.
        disposables.add(guardRepository.getCurrentGuard(userId)
                .firstElement()
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(this::onGuardLoaded,
                        throwable -> Logger.e(throwable.getMessage()),
                        this::onGuardsComplete));
    }

    private void onGuardLoaded(Guard guard) throws Exception {
        currentGuard.setValue(guard);
    }

    private void onGuardsComplete() throws Exception {
        currentGuard.setValue(null);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void placeBid(int points) {
        // firstOrError uses only the first response and turns an empty source into an error, which
        // goes to onBiddingError with that error's message.
        disposables.add(pointsApi.bidAngel(userId, points)
                .firstOrError()
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(this::onBiddingResult,
                        this::onBiddingError
                ));
    }

    public void loadGuards(int page) {
        // userId must already be set, and guards must exist because onGuardsPage writes it
        // directly.
        disposables.add(guardRepository.getGuardHistory(userId, 30, page)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(this::onGuardsPage,
                        throwable -> onGuardsFailed(page, throwable)));
    }

    private void onGuardsFailed(int page, Throwable throwable) {
        Logger.e(throwable.getMessage());
        // Step the page back so the next loadNextPage asks for the failed page again.
        if (this.page == page) {
            // Steps back only if the failed page is still the latest one requested. If page 2
            // fails while page is 2, page becomes 1 and loadNextPage asks for 2 again. A failed
            // page 0 leaves page at -1.
            this.page = page - 1;
        }
        guardsError.setValue(throwable);
    }

    private void onGuardsPage(GuardResult result) throws Exception {
        // Each page replaces the list instead of extending it, so observers receive one page at a
        // time.
        guards.setValue(result.getGuards());
        hasMore.setValue(result.hasMore());
    }

    public void loadNextPage() {
        // The page advances before the request is sent; onGuardsFailed steps it back.
        page = page + 1;
        loadGuards(page);
    }
}
