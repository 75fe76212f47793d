/* Stand-in for android-upload-service 4.x (not served here): only the members this app calls. */
package net.gotev.uploadservice

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * The uploads run in this process on a background thread pool (the service itself is never
 * started). Companion members keep the running upload ids and pass every upload event, on the
 * main thread, to the registered observers.
 */
class UploadService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    /** An observer of upload events: a delegate plus the filter choosing which uploads it sees. */
    internal interface EventListener {
        fun onEvent(event: Event)
    }

    internal sealed class Event(val info: UploadInfo) {
        class Progress(info: UploadInfo) : Event(info)
        class Success(info: UploadInfo, val response: ServerResponse) : Event(info)
        class Error(info: UploadInfo, val exception: Throwable) : Event(info)
        class Completed(info: UploadInfo) : Event(info)

        fun deliver(delegate: RequestObserverDelegate) {
            val context = UploadServiceConfig.context
            when (this) {
                is Progress -> delegate.onProgress(context, info)
                is Success -> delegate.onSuccess(context, info, response)
                is Error -> delegate.onError(context, info, exception)
                is Completed -> delegate.onCompleted(context, info)
            }
        }
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
        private val executor = Executors.newCachedThreadPool()
        private val runningUploads = ConcurrentHashMap.newKeySet<String>()
        private val listeners = java.util.concurrent.CopyOnWriteArrayList<EventListener>()

        @JvmStatic
        val taskList: List<String>
            get() = runningUploads.toList()

        /** Runs the task unless an upload with the same id is already running. */
        internal fun start(uploadId: String, task: Runnable): Boolean {
            if (!runningUploads.add(uploadId)) return false
            executor.execute {
                try {
                    task.run()
                } finally {
                    runningUploads.remove(uploadId)
                }
            }
            return true
        }

        internal fun isRunning(uploadId: String) = runningUploads.contains(uploadId)

        internal fun addListener(listener: EventListener) {
            listeners.addIfAbsent(listener)
        }

        internal fun removeListener(listener: EventListener) {
            listeners.remove(listener)
        }

        /** Hands the event to every listener on the main thread. */
        internal fun post(event: Event) {
            mainHandler.post {
                for (listener in listeners) listener.onEvent(event)
            }
        }
    }
}
