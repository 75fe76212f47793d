/*
 * Keeps two copies of the loaded beauty settings: currentBeauty, which setAlpha edits in place,
 * and cachedBeauty, the baseline that resetBeauty copies back. loadBeauty fills both from the
 * repository and publishes the editable copy. saveBeauty sends the edited copy and makes the
 * returned settings the new baseline. Repository calls run on the computation scheduler, report on
 * the main thread, and only print their errors.
 */
package app.profile.beauty;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.beauty.BeautyRepository;
import app.network.scheduler.SchedulerProvider;

import com.miralio.project.girlchat.bean.Beauty;
import com.miralio.project.girlchat.util.SingleLiveEvent;

import io.reactivex.disposables.CompositeDisposable;

public class BeautyViewModel extends AndroidViewModel {

    public final BeautyRepository beautyRepository;

    public final SchedulerProvider schedulers;

    public final CompositeDisposable disposables = new CompositeDisposable();

    // Settings being edited.
    public @Nullable
    Beauty currentBeauty;

    // Last loaded or saved settings, used to reset the edits.
    public @Nullable
    Beauty cachedBeauty;

    public MutableLiveData<Beauty> beautyLiveData = new MutableLiveData<>();

    public SingleLiveEvent<Beauty> beautyEvent = new SingleLiveEvent<>();

    public SingleLiveEvent<Pair<String, Float>> alphaChangedEvent = new SingleLiveEvent<>();;

    public BeautyViewModel(@NonNull Application application,
                           BeautyRepository beautyRepository,
                           SchedulerProvider schedulers) {
        super(application);

        this.beautyRepository = beautyRepository;
        this.schedulers = schedulers;
    }

    private void updateBeauty(Beauty beauty) throws Exception {
        // Two separate clones, so editing currentBeauty never changes the baseline kept in
        // cachedBeauty.
        currentBeauty = beauty.clone();
        cachedBeauty = beauty.clone();

        beautyLiveData.setValue(currentBeauty);
    }

    private void cacheBeauty(Beauty beauty) throws Exception {
        cachedBeauty = beauty;
    }

    public void setAlpha(String key, Float alpha) {
        // Expects loadBeauty to have delivered a value first, since currentBeauty starts out null.
        currentBeauty.setAlphaByKey(key, alpha);

        Pair<String, Float> result = Pair.create(key, alpha);

        alphaChangedEvent.setValue(result);
    }

    public @Nullable
    Beauty getCurrentBeauty() {
        return currentBeauty;
    }

    public void loadBeauty() {
        disposables.add(beautyRepository.loadBeautyConfig()
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(beauty -> updateBeauty(beauty), Throwable::printStackTrace));
    }

    public void resetBeauty() {
        // There is nothing to reset to until a load or save has completed.
        if (cachedBeauty == null) {
            return;
        }

        try {
            // A fresh clone on each reset keeps later edits off the cache; observers of
            // beautyEvent receive the baseline object itself.
            currentBeauty = cachedBeauty.clone();
            beautyEvent.setValue(cachedBeauty);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public void saveBeauty() {
        // The value the repository returns, not currentBeauty, becomes the reset baseline.
        disposables.add(beautyRepository.saveBeauty(currentBeauty)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(beauty -> cacheBeauty(beauty), Throwable::printStackTrace));
    }
}
