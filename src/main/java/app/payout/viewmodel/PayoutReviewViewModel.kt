/*
 * Loads the current user for a payout review screen and submits edited payout data. The init block
 * calls loadPayoutInfo, so that load starts as soon as the ViewModel is built. Both chains run on
 * the computation scheduler, report on the main thread and are held in one CompositeDisposable.
 */
package app.payout.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.social.CachingRepository
import app.network.scheduler.SchedulerProvider
import com.miralio.project.girlchat.bean.User
import com.miralio.project.girlchat.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class PayoutReviewViewModel(
  private val userRepository: CachingRepository = DependencyProvider.provideUserProfileRepository(),
  private val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers()
) : ErrorHandlingViewModel() {

  private val disposables = CompositeDisposable()
  private val _payoutInfo = MutableLiveData<User>()
  val payoutInfo: LiveData<User> = _payoutInfo
  private val _loading = MutableLiveData<Boolean>()
  val loading: LiveData<Boolean> = _loading
  private val _payoutEvent = SingleLiveEvent<Unit>()
  val payoutEvent: LiveData<Unit> = _payoutEvent

  init {
    loadPayoutInfo()
  }

  /**
   * A user passes only if payout_info_need_review is 1 or payout_info_review_time is nonzero; with
   * 0 and 0L nothing is emitted, so payoutInfo keeps its earlier value.
   */
  fun loadPayoutInfo() {
    disposables.add(
      userRepository.currentUser
        // Only users whose payout info needs or has had a review
        .filter { it.payout_info_need_review == 1 || it.payout_info_review_time != 0L }
        .subscribeOn(schedulerProvider.computation())
        .observeOn(schedulerProvider.mainThread())
        .subscribe(
          { _payoutInfo.setValue(it) },
          { handleError(it) }
        )
    )
  }

  /**
   * dispose() also makes the container dispose anything added to it afterwards, unlike clear().
   */
  override fun onCleared() {
    disposables.dispose()
  }

  /**
   * loading is set true before the update starts and back to false in the error or completion
   * callback; payoutEvent fires from the success callback.
   */
  fun submitPayoutInfo(data: Map<String, Any>) {
    _loading.setValue(true)
    disposables.add(
      userRepository.updateUser(data)
        .subscribeOn(schedulerProvider.computation())
        .observeOn(schedulerProvider.mainThread())
        .subscribe(
          { _payoutEvent.call() },
          { handleError(it); _loading.setValue(false) },
          { _loading.setValue(false) }
        )
    )
  }
}
