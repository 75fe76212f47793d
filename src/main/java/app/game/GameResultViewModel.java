/*
 * Runs three game requests on the io scheduler and publishes each outcome on the main thread: the
 * daily diamond draw, the jackpot pool fetch and the guess prize draw. Both draws also flag
 * dataRepository for refresh, and failures from any request go to the inherited handleError. All
 * subscriptions share one CompositeDisposable that onCleared clears.
 */
package app.game;

import androidx.lifecycle.MutableLiveData;

import com.miralio.project.girlchat.bean.DailyGameResult;
import com.miralio.project.girlchat.bean.GameJackpotPool;
import com.miralio.project.girlchat.bean.GameResult;
import com.miralio.project.girlchat.util.SingleLiveEvent;

import app.core.DependencyProvider;
import app.core.ErrorHandlingViewModel;
import app.data.game.DailyGameRepository;
import app.network.scheduler.SchedulerProvider;
import app.social.CachingRepository;

import io.reactivex.disposables.CompositeDisposable;

public class GameResultViewModel extends ErrorHandlingViewModel {

    public final DailyGameRepository gameRepository;
    public final CachingRepository dataRepository;
    public final SchedulerProvider schedulers;

    public final CompositeDisposable disposables = new CompositeDisposable();

    public final MutableLiveData<GameJackpotPool> jackpotPool = new MutableLiveData<>();
    public final SingleLiveEvent<GameResult> gameResult = new SingleLiveEvent<>();
    public final SingleLiveEvent<DailyGameResult> dailyResult = new SingleLiveEvent<>();

    public GameResultViewModel() {
        // Dependencies come from DependencyProvider rather than from constructor arguments, so the
        // class needs a no-argument constructor.
        gameRepository = DependencyProvider.provideDailyGameRepository();
        dataRepository = DependencyProvider.provideUserProfileRepository();
        schedulers = DependencyProvider.provideSchedulers();
    }

    private void onDailyResult(DailyGameResult dailyGameResult) throws Exception {
        dailyResult.setValue(dailyGameResult);
        dataRepository.markRefreshRequired();
    }

    private void onGameResult(GameResult result) throws Exception {
        // jackpotPool accepts a GameResult, so GameResult must be a GameJackpotPool type, and each
        // guess prize result also updates jackpotPool observers.
        jackpotPool.setValue(result);
        gameResult.setValue(result);
        dataRepository.markRefreshRequired();
    }

    public void loadDailyResult() {
        // setValue must run on the main thread, which is why observeOn(schedulers.mainThread()) comes
        // before subscribe.
        disposables.add(gameRepository.drawDailyDiamond()
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(this::onDailyResult, this::handleError));
    }

    public void loadJackpot() {
        // Unlike the two draws, fetching the jackpot does not flag dataRepository for refresh.
        disposables.add(gameRepository.fetchJackpotPool()
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(jackpotPool::setValue, this::handleError));
    }

    public void loadGameResult() {
        disposables.add(gameRepository.drawGuessPrize()
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(this::onGameResult, this::handleError));
    }

    @Override
    public void onCleared() {
        // Disposing the shared container stops pending requests from calling back into the
        // LiveData fields.
        disposables.clear();
    }
}
