/* Stand-in for android-upload-service 4.x (not served here): only the members this app calls. */
package net.gotev.uploadservice.observer.task

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import net.gotev.uploadservice.UploadService
import net.gotev.uploadservice.UploadServiceConfig
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.data.UploadNotificationStatusConfig

/**
 * Shows one notification per upload on the configured channel: an ongoing one with a progress
 * bar while uploading, replaced by the success or error text when the upload ends.
 */
class NotificationHandler(private val service: UploadService) {

    /**
     * The manager comes from the application context and the service given to the constructor is
     * never used, so in this stub no upload notification becomes a foreground one; the library's
     * handler goes through that service to hold the foreground notification.
     */
    private val manager: NotificationManager
        get() = UploadServiceConfig.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    internal fun onProgress(info: UploadInfo, config: UploadNotificationConfig) {
        val notification = builder(config, config.progress, android.R.drawable.stat_sys_upload)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(100, info.progressPercent, info.totalBytes <= 0)
            .build()
        manager.notify(info.uploadId.hashCode(), notification)
    }

    internal fun onSuccess(info: UploadInfo, config: UploadNotificationConfig) {
        finish(info, config, config.success, android.R.drawable.stat_sys_upload_done)
    }

    internal fun onError(info: UploadInfo, config: UploadNotificationConfig) {
        finish(info, config, config.error, android.R.drawable.stat_notify_error)
    }

    private fun finish(info: UploadInfo, config: UploadNotificationConfig,
                       status: UploadNotificationStatusConfig, icon: Int) {
        val builder = builder(config, status, icon).setAutoCancel(true)
        if (!config.isRingToneEnabled) builder.setSilent(true)
        manager.notify(info.uploadId.hashCode(), builder.build())
    }

    private fun builder(config: UploadNotificationConfig, status: UploadNotificationStatusConfig, icon: Int) =
        NotificationCompat.Builder(UploadServiceConfig.context, config.notificationChannelId)
            .setSmallIcon(icon)
            .setContentTitle(status.title)
            .setContentText(status.message)
            .setPriority(NotificationCompat.PRIORITY_LOW)
}
