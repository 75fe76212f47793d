/*
 * Drives a media upload screen. It keeps a chosen file and a message as one-shot events and starts
 * an audio upload to a chat room after checking the current user's points. uploadMedia reads the
 * current user and, when a "male" user has fewer points than the upload costs, fires completeEvent
 * and drops the emission. Otherwise it hands the request to UploadHelper with the caller's
 * lifecycle owner and observer delegate.
 */
package app.media

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.social.CachingRepository
import app.network.scheduler.SchedulerProvider
import com.miralio.project.girlchat.App
import com.miralio.project.girlchat.editprofile.upload.UploadHelper
import com.miralio.project.girlchat.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import java.io.File

class MediaUploadViewModel(
        private val userRepository: CachingRepository = DependencyProvider.provideUserProfileRepository(),
        private val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers()
) : ErrorHandlingViewModel() {
    private val disposables = CompositeDisposable()

    private val messageEvent = SingleLiveEvent<String>()

    private val fileEvent = SingleLiveEvent<File>()

    /**
     * Fired when a male user does not have enough points for the upload
     */
    private val completeEvent = SingleLiveEvent<Unit>()

    fun getMessageEvent(): LiveData<String> = messageEvent

    fun getFileEvent(): LiveData<File> = fileEvent

    fun getCompleteEvent(): LiveData<Unit> = completeEvent

    fun postFile(file: File) {
        fileEvent.value = file
    }

    fun postMessage(message: String) {
        messageEvent.value = message
    }

    /**
     * Upload the file after verifying that a male user has enough points to upload this media
     */
    fun uploadMedia(roomId: String, roomTitle: String, path: String, toId: String, points: Int,
                    lifecycleOwner: LifecycleOwner, delegate: RequestObserverDelegate) {
        disposables.add(userRepository.getCurrentUser()
                .filter { user ->
                    if ("male" == user.gender && user.points < points) {
                        // postValue is used because filter runs on the thread that emits the user,
                        // which is not necessarily the main thread.
                        completeEvent.postValue(null)
                        // Dropping the user means the upload never starts and the chain completes
                        // without an error. With a cost of 20, a balance of 10 stops here, while a
                        // balance of 20 proceeds.
                        return@filter false
                    }
                    return@filter true
                }
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        { user ->
                            UploadHelper.sendAudioToChatRoom(App.getInstance().applicationContext,
                                    roomId, roomTitle, path, toId, points, lifecycleOwner, delegate)
                        },
                        { throwable -> handleError(throwable) }
                ))
    }

    override fun onCleared() {
        // Disposing stops the user lookup, but an upload already handed to UploadHelper is not
        // part of this container.
        disposables.dispose()
    }
}
