/*
 * Loads the current user's profile on creation and sends profile edits to a CachingRepository as
 * key-value maps. Loads and updates run on the computation scheduler and report on the main thread
 * through the user, loading and completion LiveData. The loading flag is raised by loadUser,
 * updatePhoto and updateIntroVoice, and it is dropped when a request errors or completes.
 */
package app.upload

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.network.scheduler.SchedulerProvider
import app.social.CachingRepository
import com.miralio.project.girlchat.bean.User
import com.miralio.project.girlchat.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

/**
 * [[UserProfileViewModel]] is for managing UI related data in a lifecycle conscious way
 */
class UserProfileViewModel(private val userRepository: CachingRepository = DependencyProvider.provideUserProfileRepository(),
                           private val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers())
    : ErrorHandlingViewModel() {

    private val disposables = CompositeDisposable()

    private val user: MutableLiveData<User> = MutableLiveData()

    private val loading: MutableLiveData<Boolean> = MutableLiveData()

    private val completionEvent: SingleLiveEvent<Unit> = SingleLiveEvent()

    init {
        // Runs in the constructor, so loading is already true before any observer attaches.
        loadUser()
    }

    fun getLoading(): LiveData<Boolean> {
        return loading
    }

    fun getCompletionEvent(): LiveData<Unit> {
        return completionEvent
    }

    fun getUser(): LiveData<User> {
        return user
    }

    fun loadUser() {
        loading.value = true
        disposables.add(userRepository.getCurrentUser()
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ mUser -> user.value = mUser }, { handleError(it); loading.value = false }) { loading.value = false })
    }


    fun updateIntro(greeting: String, intro: String) {
        // Does not set loading first, so for this update the flag changes only when the request
        // errors or completes.
        updateProfile(mapOf("greeting" to greeting,
            "intro" to intro))
    }

    fun updatePhoto(
        photoBase64: String,
        thumbnailBase64: String
    ) {
        loading.value = true
        updateProfile(
            mapOf(
                "profile_picture_data" to photoBase64,
                "profile_picture_thumbnail_data" to thumbnailBase64
            )
        )
    }

    fun updateProfile(map: Map<String, Any>) {
        // Cancels every pending request before the new one starts, including a loadUser still
        // running or an earlier update. Unlike dispose in onCleared, clear leaves the container
        // usable.
        disposables.clear()
        disposables.add(userRepository.updateUser(map)
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ completionEvent.call() }, {
                handleError(it)
                loading.value = false
            }) { loading.value = false })
    }

    fun updateIntroVoice(audioBase64: String) {
        loading.value = true
        updateProfile(mapOf("intro_voice_data" to audioBase64))
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
