/*
 * Supplies a promotion screen with a points count from fetchLotteryTimes and the pick game result
 * for an event, both taken from PickGameSource. Calls run on the computation scheduler and post
 * back to the main thread. When the pick game stream finishes, it also marks the user repository
 * for refresh. Subscriptions are kept in disposables and cleared together with the view model.
 */
package app.viewmodel.game

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.data.pickgame.PickGameSource
import app.network.scheduler.SchedulerProvider
import app.social.CachingRepository
import com.miralio.project.girlchat.bean.PickGameResponse
import com.miralio.project.girlchat.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class PickGameViewModel(private val promotionDataSource: PickGameSource = DependencyProvider.providePickGameSource(),
                        val userRepository: CachingRepository = DependencyProvider.provideUserProfileRepository(),
                        private val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers()) : ErrorHandlingViewModel() {

    private val disposables = CompositeDisposable()

    val _points = MutableLiveData<Int>()
    val points: LiveData<Int>
        get() = _points

    val _pickGameResponse = SingleLiveEvent<PickGameResponse>()
    val pickGameResponse: LiveData<PickGameResponse>
        get() = _pickGameResponse

    fun loadPoints(eventId: String) {
        disposables.add(promotionDataSource.fetchLotteryTimes(eventId)
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ points ->
                _points.value = points;
            }, ::handleError)
        );
    }

    fun loadPickGame(eventId: String) {
        disposables.add(promotionDataSource.fetchPickGame(eventId)
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ result ->
                _pickGameResponse.value = result;
            }, ::handleError, {
                // Runs only on normal completion, after the response was delivered. An error skips
                // this step, so the refresh flag is not set.
                userRepository.markRefreshRequired();
            })
        );
    }

    override fun onCleared() {
        // clear disposes every subscription but leaves the container usable.
        disposables.clear();
    }

}
