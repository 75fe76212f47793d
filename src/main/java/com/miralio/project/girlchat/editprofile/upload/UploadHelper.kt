/*
 * Builds and starts multipart uploads through the gotev upload service for three cases: profile
 * content (media plus thumbnail with title and points), chat content, and chat audio with its
 * duration. Each method turns URIs into file paths, picks an endpoint on a base URL read from a
 * system property, and adds form fields. Each method also passes notification building to
 * buildNotificationConfig, which the library calls lazily per upload. The chat methods record the
 * upload ID and room title in UploadResultListener, subscribe the caller's delegate tied to a
 * lifecycle owner, and then start the request.
 */
package com.miralio.project.girlchat.editprofile.upload

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import app.upload.listener.UploadResultListener
import app.util.MediaFileUtils
import com.orhanobut.logger.Logger
import net.gotev.uploadservice.UploadService
import net.gotev.uploadservice.UploadServiceConfig
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.data.UploadNotificationStatusConfig
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import net.gotev.uploadservice.observer.task.NotificationHandler
import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest
import java.io.IOException
import java.util.Locale
import java.util.UUID

object UploadHelper {


    /**
     * Uploads a locked profile content item with no observer. Any exception from building or
     * starting the request is only logged, so the caller gets no signal.
     */
    @JvmStatic
    fun uploadContentToProfile(
        context: Context,
        originUri: Uri?,
        thumbnailUri: Uri?,
        contentTitle: String,
        points: String
    ) {
        val mType = MediaFileUtils.getMimeType(context, originUri)
        // Any MIME type not starting with "image/" falls into the video ID. For example,
        // "image/png" gives the image ID, while "video/mp4" or an audio type gives the video ID.
        // Both IDs are fixed strings and are reused on every call.
        val uploadId = if (mType.startsWith("image/")) {
            "add_image_content_upload_id"
        } else {
            "add_video_content_upload_id"
        }

        try {
            MultipartUploadRequest(
                context,
                System.getProperty("whistalk.api.url", "https://api.app.example/") + "v1/content/addLockMultipartContent"
            ).setUploadID(uploadId)
                .addFileToUpload(MediaFileUtils.getPathByUri(originUri), "file")
                .addFileToUpload(MediaFileUtils.getPathByUri(thumbnailUri), "thumbnail_file")
                .addParameter("content_title", contentTitle)
                .addParameter("content_points", points)
                .setNotificationConfig { _, _ ->
                    buildNotificationConfig("上傳檔案")
                }
                .startUpload()

        } catch (exc: Exception) {
            Logger.e(exc.message.toString())
        }
    }

    /**
     *  Send chat content to a chat room
     *
     * @param toId  receiver user id
     * @param messageBody  content message
     * @param mPrice chat room message points price
     * @param sPrice  user points price
     */
    @JvmStatic
    fun sendContentToChatRoom(
        context: Context,
        roomId: String,
        roomTitle: String,
        originUri: Uri,
        thumbnailUri: Uri,
        toId: String,
        messageBody: String,
        mPrice: Int,
        sPrice: Int,
        lifecycleOwner: LifecycleOwner,
        delegate: RequestObserverDelegate
    ) {


        // The ID is the room ID plus a random UUID, for example "r1_<uuid>", so repeated sends to
        // one room get distinct IDs. An empty room ID yields "_<uuid>".
        val uploadId = String.format(Locale.getDefault(), "%s_%s", roomId, UUID.randomUUID())

        // The ID is registered before the request is built, so the title mapping exists by the
        // time any upload event arrives.
        UploadResultListener.putPendingUpload(uploadId, roomTitle)

        try {
            val request = MultipartUploadRequest(
                context,
                if (TextUtils.isEmpty(roomId)) {
                    System.getProperty("whistalk.api.url", "https://api.app.example/") + "v1/chat/addMassMessage"
                } else {
                    System.getProperty("whistalk.api.url", "https://api.app.example/") + "v1/chat/addMessage"
                }
            ).setUploadID(uploadId)
                .addFileToUpload(MediaFileUtils.getPathByUri(originUri), "file")
                .addFileToUpload(MediaFileUtils.getPathByUri(thumbnailUri), "thumbnail_file")
                .addParameter("room_id", roomId)
                .addParameter("receiver_user_id", toId)
                .addParameter("message_model", "content")
                .addParameter("message_body", messageBody)
                .addParameter("message_points_per_time", mPrice.toString())
                .addParameter("points", sPrice.toString())
                .setNotificationConfig{ _, _ ->
                    buildNotificationConfig("傳送檔案")
                }
            // The delegate is subscribed before startUpload so it is observing the upload when the
            // upload begins. The subscription is bound to the given lifecycle owner.
            request.subscribe(context, lifecycleOwner, delegate)
            request.startUpload()
        } catch (exc: Exception) {
            Logger.e(exc.message.toString())
        }
    }

    /**
     *
     * @param toId  receiver user id
     * @param mPrice chat room message points price
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    @Throws(IOException::class)
    fun sendAudioToChatRoom(
        context: Context,
        roomId: String,
        roomTitle: String,
        path: String,
        toId: String,
        mPrice: Int,
        lifecycleOwner: LifecycleOwner,
        delegate: RequestObserverDelegate
    ) {

        // Same ID scheme as sendContentToChatRoom: room ID, an underscore, then a random UUID.
        val uploadId = String.format(Locale.getDefault(), "%s_%s", roomId, UUID.randomUUID())

        UploadResultListener.putPendingUpload(uploadId, roomTitle)


        // duration in milliseconds
        val retriever = MediaMetadataRetriever()
        // The duration is read before the try block below. If the file can't be read or has no
        // duration key, the !! or parseInt throws to the caller instead of being logged. The
        // retriever is released in every case.
        val duration = try {
            retriever.setDataSource(path)
            Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!)
        } finally {
            retriever.release()
        }


        try {
            val request = MultipartUploadRequest(
                context,
                if (TextUtils.isEmpty(roomId)) {
                    System.getProperty("whistalk.api.url", "https://api.app.example/") + "v1/chat/addMassMessage"
                } else {
                    System.getProperty("whistalk.api.url", "https://api.app.example/") + "v1/chat/addMessage"
                }
            ).setUploadID(uploadId)
                .addFileToUpload(path, "file")
                .addParameter("room_id", roomId)
                .addParameter("receiver_user_id", toId)
                .addParameter("seconds", (duration / 1000).toString())
                .addParameter("message_model", "content")
                .addParameter("message_body", "已傳送語音訊息")
                .addParameter("message_points_per_time", mPrice.toString())
                .setNotificationConfig{ _, _ ->
                    buildNotificationConfig("傳送語音")
                }
            request.subscribe(context, lifecycleOwner, delegate)
            request.startUpload()
        } catch (exc: Exception) {
            Logger.e(exc.message.toString())
        }
    }

    /**
     * Builds the per-upload notification texts, with one status for each of progress, success,
     * error and cancel, all sharing the action string as the message.
     */
    fun buildNotificationConfig(action: String): UploadNotificationConfig {
        val handlerFactory: (UploadService) -> NotificationHandler = { service ->
            NotificationHandler(service)
        }

        // This call overwrites the global handler factory in UploadServiceConfig on every
        // invocation, so it affects every upload in the process.
        UploadServiceConfig.notificationHandlerFactory = handlerFactory

        // The !! throws unless a default notification channel was configured in
        // UploadServiceConfig before any upload builds its notifications.
        val uploadNotificationChannel =  UploadServiceConfig.defaultNotificationChannel!!

        // 通知
        val progress = UploadNotificationStatusConfig(
            title = "上傳中",
            message = action
        )

        val success = UploadNotificationStatusConfig(
            title = "成功",
            message = action
        )

        val error = UploadNotificationStatusConfig(
            title = "發生錯誤",
            message = action
        )

        val cancelled = UploadNotificationStatusConfig(
            title = "取消",
            message = action
        )

        return UploadNotificationConfig(uploadNotificationChannel,false, progress, success, error, cancelled)
    }

 }
