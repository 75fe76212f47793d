/* Stand-in for android-upload-service 4.x (not served here): only the members this app calls. */
package net.gotev.uploadservice.observer.request

import android.app.Application
import net.gotev.uploadservice.UploadService
import net.gotev.uploadservice.data.UploadInfo

/** Passes the events of every accepted upload to the delegate for the life of the application. */
class GlobalRequestObserver @JvmOverloads constructor(
    application: Application,
    private val delegate: RequestObserverDelegate,
    private val shouldAcceptEventsFrom: (UploadInfo) -> Boolean = { true }
) {
    private val listener = object : UploadService.EventListener {
        override fun onEvent(event: UploadService.Event) {
            if (shouldAcceptEventsFrom(event.info)) event.deliver(delegate)
        }
    }

    init {
        register()
    }

    fun register() {
        UploadService.addListener(listener)
    }

    fun unregister() {
        UploadService.removeListener(listener)
    }
}
