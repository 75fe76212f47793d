/* Stand-in for android-upload-service 4.x (not served here): only the members this app calls. */
package net.gotev.uploadservice

import android.app.Application
import net.gotev.uploadservice.observer.task.NotificationHandler
import net.gotev.uploadservice.okhttp.OkHttpStack

/**
 * Process-wide settings of the upload machinery: the application context, the default
 * notification channel, the factory of the notification handler and the HTTP stack uploads use.
 */
object UploadServiceConfig {

    lateinit var context: Application
        private set

    var defaultNotificationChannel: String? = null
        private set

    var isDebug: Boolean = false
        private set

    var notificationHandlerFactory: (UploadService) -> NotificationHandler = { service ->
        NotificationHandler(service)
    }

    @JvmStatic
    var httpStack: OkHttpStack = OkHttpStack()

    @JvmStatic
    fun initialize(context: Application, defaultNotificationChannel: String, debug: Boolean) {
        this.context = context
        this.defaultNotificationChannel = defaultNotificationChannel
        this.isDebug = debug
    }
}
