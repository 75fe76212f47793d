/*
 * Loads gift groups, tracks the selected gift and sends gifts paid for in points, publishing each
 * result on the main thread. The regular and live-show catalogues both write to giftGroups, and
 * loadGiftsByType chooses between them. Both send paths publish points before giftSent. Requests
 * run on the io scheduler and share one CompositeDisposable that onCleared clears.
 */
package app.gift;

import androidx.lifecycle.ViewModel;

import com.miralio.project.girlchat.bean.Gift;
import com.miralio.project.girlchat.bean.GiftGroup;
import com.miralio.project.girlchat.bean.GiftType;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.util.SingleLiveEvent;

import app.core.DependencyProvider;
import app.data.gift.CachedGiftSource;
import app.network.scheduler.SchedulerProvider;
import app.points.PointsApiDelegate;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class GiftViewModel extends ViewModel {

    public final CachedGiftSource giftRepository;
    public final PointsApiDelegate pointsApi;
    public final SchedulerProvider schedulers;

    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Both catalogue loads write here, so observers hold whichever result arrived last.
     */
    public final SingleLiveEvent<Resource<List<GiftGroup>>> giftGroups = new SingleLiveEvent<>();
    public final SingleLiveEvent<Gift> giftSent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Integer> points = new SingleLiveEvent<>();
    public final SingleLiveEvent<Gift> selectedGift = new SingleLiveEvent<>();

    public GiftViewModel() {
        this.giftRepository = DependencyProvider.provideGiftSource();
        this.pointsApi = DependencyProvider.providePointsApi();
        this.schedulers = DependencyProvider.provideSchedulers();
    }

    private void onGiftSent(Gift gift, Integer points) throws Exception {
        this.points.setValue(points);
        this.giftSent.setValue(gift);
    }

    private void onLiveShowGiftSent(Gift gift, Integer points) throws Exception {
        this.points.setValue(points);
        this.giftSent.setValue(gift);
    }

    public final void loadGiftGroups() {
        // Emits loading first and then success. Because onErrorReturn comes after startWith, a
        // failure becomes an error resource that follows the loading one, and the subscriber needs
        // no error handler.
        disposables.add(giftRepository.fetchGiftGroups()
                .map(Resource::success)
                .startWith(Resource.loading(null))
                .onErrorReturn(Resource::error)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(giftGroups::setValue));
    }

    public void loadGiftsByType(GiftType type) {
        // Any type other than STREAM, including null, loads the regular groups.
        if (type == GiftType.STREAM) {
            loadStreamGifts();
        } else {
            loadGiftGroups();
        }
    }

    public final void loadStreamGifts() {
        // toObservable converts this source so that startWith and the rest of the chain match
        // loadGiftGroups.
        disposables.add(giftRepository.fetchLiveShowGiftGroups()
                .toObservable()
                .map(Resource::success)
                .startWith(Resource.loading(null))
                .onErrorReturn(Resource::error)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(giftGroups::setValue));
    }

    public void selectGift(Gift gift) {
        selectedGift.setValue(gift);
    }

    public void sendGift(String receiverUserId, Gift gift) {
        // Sends the gift's id and point price. A failed send updates neither points nor giftSent.
        disposables.add(pointsApi.sendGift(receiverUserId, gift.getGiftId(), gift.getGiftPoints())
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(points -> onGiftSent(gift, points), throwable -> { }));
    }

    public void sendLiveShowGift(String anchorUserId, Gift gift) {
        // Same flow as sendGift, but addressed to the anchor through sendLiveShowGift.
        disposables.add(pointsApi.sendLiveShowGift(anchorUserId, gift.getGiftId(), gift.getGiftPoints())
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(points -> onLiveShowGiftSent(gift, points), throwable -> { }));
    }

    @Override
    public void onCleared() {
        // Cancels pending loads and sends so no callback reaches the LiveData fields after
        // clearing.
        disposables.clear();
    }
}
