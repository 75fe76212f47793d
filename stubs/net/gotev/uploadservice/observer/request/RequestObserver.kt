/* Stand-in for android-upload-service 4.x (not served here): only the members this app calls. */
package net.gotev.uploadservice.observer.request

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import net.gotev.uploadservice.UploadService
import net.gotev.uploadservice.data.UploadInfo

/**
 * Passes the events of the uploads accepted by shouldAcceptEventsFrom to the delegate while the
 * lifecycle owner is resumed, and stops for good when it is destroyed. If the subscribed upload
 * finishes while paused, the delegate gets onCompletedWhileNotObserving on resume.
 */
class RequestObserver @JvmOverloads constructor(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    private val delegate: RequestObserverDelegate,
    private val shouldAcceptEventsFrom: (UploadInfo) -> Boolean = { true }
) : LifecycleEventObserver {

    private var subscribedUploadID: String? = null
    private var missedCompletion = false
    private var observing = false

    private val listener = object : UploadService.EventListener {
        override fun onEvent(event: UploadService.Event) {
            if (!shouldAcceptEventsFrom(event.info)) return
            if (observing) {
                event.deliver(delegate)
            } else if (event is UploadService.Event.Completed && event.info.uploadId == subscribedUploadID) {
                missedCompletion = true
            }
        }
    }

    init {
        UploadService.addListener(listener)
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> register()
            Lifecycle.Event.ON_PAUSE -> unregister()
            Lifecycle.Event.ON_DESTROY -> {
                unregister()
                UploadService.removeListener(listener)
                source.lifecycle.removeObserver(this)
            }
            else -> Unit
        }
    }

    fun register() {
        observing = true
        if (missedCompletion) {
            missedCompletion = false
            subscribedUploadID = null
            delegate.onCompletedWhileNotObserving()
        }
    }

    fun unregister() {
        observing = false
    }

    /** Remembers which upload this observer waits for. */
    internal fun subscribe(uploadId: String) {
        subscribedUploadID = uploadId
    }
}
