/*
 * Backs a user profile screen by loading the user resource, call point rates and the current
 * user's admin flag, and by running tracking and two actions on another user. Each method
 * subscribes one stream and adds it to disposables so onCleared can cancel it. Failures go to
 * handleError, and results go out through LiveData and SingleLiveEvent fields. Every method except
 * loadUserResource switches to the computation scheduler here and back to the main thread.
 */
package app.relation2

import androidx.lifecycle.MutableLiveData
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.network.scheduler.SchedulerProvider
import app.social.CachingRepository
import app.tracking.TrackingApi
import com.miralio.project.girlchat.bean.User
import com.miralio.project.girlchat.domain.Resource
import com.miralio.project.girlchat.domain.users.GetUserInfoUseCase
import com.miralio.project.girlchat.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class UserInfoViewModel(private val trackingDataSource: TrackingApi = DependencyProvider.provideTrackingApi(),
                        private val userRepository: CachingRepository = DependencyProvider.provideUserProfileRepository(),
                        private val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers(),
                        private val userInfoUseCase: GetUserInfoUseCase = GetUserInfoUseCase(schedulerProvider, userRepository))
    : ErrorHandlingViewModel() {

    private val disposables = CompositeDisposable()

    val userResource = MutableLiveData<Resource<User>>()
    val adminStatus = SingleLiveEvent<Boolean>()
    val successEvent = SingleLiveEvent<Unit>()
    val completeEvent = SingleLiveEvent<Unit>()
    /**
     * Carries the requested call type together with its points per minute, which may be null.
     */
    val callPointsEvent = SingleLiveEvent<Pair<String, Int?>>()

    fun loadCallPoints(userId: String, callType: String) {
        disposables.add(userRepository.getUser(userId, true)
                .map {
                    // Picks the per-minute rate for the call type. Any other type throws, and that
                    // exception reaches handleError through onError, so no event is emitted.
                    when (callType) {
                        "call" -> it.call_points_per_minute
                        "call_video" -> it.call_video_points_per_minute
                        else -> throw RuntimeException("Unknown Call Type")
                    }
                }
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({
                    callPointsEvent.value = Pair(callType, it)
                }, ::handleError)
        )
    }

    fun trackUser(userId: String) {
        disposables.add(trackingDataSource.trackShareDeepLink(userId)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .ignoreElements()
                .subscribe ({}, ::handleError)
        )
    }

    fun blockUser(userId: String) {
        disposables.add(userRepository.rejectProfilePicture(userId)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .ignoreElements()
                .subscribe ({
                    // Fires only once rejectProfilePicture completes, not for each emitted item.
                    completeEvent.call()
                }, ::handleError)
        )
    }

    fun reportUser(userId: String) {
        disposables.add(userRepository.suspendAccount(userId)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .ignoreElements()
                .subscribe ({
                    successEvent.call()
                }, ::handleError)
        )
    }

    fun loadAdminStatus() {
        disposables.add(userRepository.getCurrentUser()
                .map { it.isAdmin }
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe ({
                    adminStatus.value = it
                }, ::handleError)
        )
    }

    fun loadUserResource(userId: String?) {
        // No schedulers are applied here, so the observable must already deliver on the main
        // thread before userResource.value can be set.
        disposables.add(userInfoUseCase.buildResourceObservable(userId)
                .subscribe ({
                    userResource.value = it
                }, ::handleError)
        )
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
