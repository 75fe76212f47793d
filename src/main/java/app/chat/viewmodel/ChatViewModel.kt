/*
 * Loads a user profile and pays points to unlock a message, and publishes the results as LiveData.
 * Every Rx chain subscribes on the io scheduler and is observed on the main thread. Each
 * subscription is added to one CompositeDisposable, which onCleared disposes. Load and payment
 * failures both go to handleError from ErrorHandlingViewModel.
 */
package app.chat.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.network.scheduler.SchedulerProvider
import app.points.PointsApiDelegate
import app.social.CachingRepository
import com.miralio.project.girlchat.bean.User
import com.miralio.project.girlchat.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class ChatViewModel(val userRepository: CachingRepository = DependencyProvider.provideUserProfileRepository(),
                    val pointTransactionRepository: PointsApiDelegate = DependencyProvider.providePointsApi(),
                    val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers()) : ErrorHandlingViewModel() {

    /**
     * This holds every load and payment subscription so that onCleared can cancel any that are
     * still running.
     */
    private val disposables = CompositeDisposable()
    private val userLiveData: MutableLiveData<User> = MutableLiveData()
    /**
     * It is fired by call() once for each value the unlock stream emits.
     */
    private val completionEvent: SingleLiveEvent<Unit> = SingleLiveEvent()

    val completionEvents: LiveData<Unit>
        get() = completionEvent

    val user: LiveData<User>
        get() = userLiveData

    override fun onCleared() {
        disposables.dispose()
    }

    fun loadUser(userId: String) {
        disposables.add(userRepository.getUser(userId, false)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({ this.onUserLoaded(it) },
                { throwable -> this.onUserError(throwable) })
        )
    }

    private fun onUserLoaded(user: User) {
        userLiveData.value = user
    }

    private fun onUserError(throwable: Throwable) {
        handleError(throwable)
    }

    fun payForMessage(messageId: String, points: Int) {
        disposables.add(pointTransactionRepository.unlockMessage(messageId, points)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::onPaymentSuccess, this::onPaymentError, this::onPaymentComplete)
        )
    }

    /**
     * The emitted Int is ignored; only the fact that the payment succeeded is signalled.
     */
    private fun onPaymentSuccess(integer: Int?) {
        completionEvent.call()
    }

    private fun onPaymentError(throwable: Throwable) {
        handleError(throwable)
    }

    /**
     * Under RxJava's contract this runs only when the unlock stream completes normally, so the
     * refresh flag is never set after an error.
     */
    private fun onPaymentComplete() {
        userRepository.markRefreshRequired()
    }
}
