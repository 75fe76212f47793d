/* Stand-in for android-upload-service 4.x (not served here): only the members this app calls. */
package net.gotev.uploadservice.protocols.multipart

import android.content.Context
import android.webkit.MimeTypeMap
import androidx.lifecycle.LifecycleOwner
import net.gotev.uploadservice.UploadService
import net.gotev.uploadservice.UploadServiceConfig
import net.gotev.uploadservice.data.UploadFile
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserver
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.UUID

/**
 * A multipart/form-data POST of text parameters and files to serverUrl. startUpload runs it in
 * the background through UploadServiceConfig.httpStack; observers get progress events, then
 * onSuccess (HTTP 200-399) or onError, then onCompleted.
 */
class MultipartUploadRequest(private val context: Context, private val serverUrl: String) {

    private class FilePart(val file: UploadFile, val parameterName: String, val fileName: String, val contentType: String)

    private var uploadId: String = UUID.randomUUID().toString()
    private val files = ArrayList<FilePart>()
    private val parameters = ArrayList<Pair<String, String>>()
    private var notificationConfig: ((context: Context, uploadId: String) -> UploadNotificationConfig)? = null

    fun setUploadID(uploadID: String): MultipartUploadRequest {
        uploadId = uploadID
        return this
    }

    @Throws(FileNotFoundException::class)
    @JvmOverloads
    fun addFileToUpload(
        filePath: String,
        parameterName: String,
        fileName: String? = null,
        contentType: String? = null
    ): MultipartUploadRequest {
        val file = File(filePath)
        if (!file.exists()) throw FileNotFoundException("Could not find file at path: $filePath")
        val type = contentType ?: MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(file.extension.lowercase()) ?: "application/octet-stream"
        files.add(FilePart(UploadFile(filePath), parameterName, fileName ?: file.name, type))
        return this
    }

    fun addParameter(paramName: String, paramValue: String): MultipartUploadRequest {
        parameters.add(paramName to paramValue)
        return this
    }

    fun setNotificationConfig(config: (context: Context, uploadId: String) -> UploadNotificationConfig): MultipartUploadRequest {
        notificationConfig = config
        return this
    }

    /** Observes this upload's events with the delegate while lifecycleOwner is resumed. */
    fun subscribe(context: Context, lifecycleOwner: LifecycleOwner, delegate: RequestObserverDelegate): RequestObserver {
        val id = uploadId
        return RequestObserver(context, lifecycleOwner, delegate) { it.uploadId == id }.also { it.subscribe(id) }
    }

    /** Starts the upload (unless one with the same id is running) and returns its id. */
    fun startUpload(): String {
        val id = uploadId
        val parts = ArrayList(files)
        val params = ArrayList(parameters)
        val config = notificationConfig?.invoke(context, id)
        // The handler factory gets a new UploadService that is never started, whereas the library
        // calls it with the running service.
        val handler = if (config != null) UploadServiceConfig.notificationHandlerFactory(UploadService()) else null
        // In this stub the upload runs on a thread pool inside this process; the library's
        // startUpload hands it to UploadService through an Intent instead.
        UploadService.start(id, Runnable { run(id, parts, params, config, handler) })
        return id
    }

    private fun run(
        id: String,
        parts: List<FilePart>,
        params: List<Pair<String, String>>,
        config: UploadNotificationConfig?,
        handler: net.gotev.uploadservice.observer.task.NotificationHandler?
    ) {
        val startTime = System.currentTimeMillis()
        val uploadFiles = ArrayList(parts.map { it.file })
        var info = UploadInfo(id, startTime, 0, 0, uploadFiles)
        fun progress(uploaded: Long, total: Long) {
            info = UploadInfo(id, startTime, uploaded, total, uploadFiles)
            UploadService.post(UploadService.Event.Progress(info))
            if (config != null) handler?.onProgress(info, config)
        }
        try {
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            for ((name, value) in params) builder.addFormDataPart(name, value)
            for (part in parts) {
                builder.addFormDataPart(part.parameterName, part.fileName,
                    RequestBody.create(MediaType.parse(part.contentType), File(part.file.path)))
            }
            val body = builder.build()
            val total = body.contentLength()
            progress(0, total)
            var lastPercent = 0
            val counting = object : RequestBody() {
                override fun contentType(): MediaType? = body.contentType()
                override fun contentLength(): Long = total
                override fun writeTo(sink: BufferedSink) {
                    var written = 0L
                    val counter = object : ForwardingSink(sink) {
                        override fun write(source: Buffer, byteCount: Long) {
                            super.write(source, byteCount)
                            written += byteCount
                            val percent = if (total > 0) (written * 100 / total).toInt() else 0
                            if (percent > lastPercent) {
                                lastPercent = percent
                                progress(written, total)
                            }
                        }
                    }
                    val buffered = Okio.buffer(counter)
                    body.writeTo(buffered)
                    buffered.flush()
                }
            }
            val request = Request.Builder().url(serverUrl).post(counting).build()
            UploadServiceConfig.httpStack.newCall(request).execute().use { response ->
                val headers = LinkedHashMap<String, String>()
                for (name in response.headers().names()) headers[name] = response.header(name) ?: ""
                val serverResponse = ServerResponse(response.code(), response.body()?.bytes() ?: ByteArray(0), headers)
                info = UploadInfo(id, startTime, total, total, uploadFiles)
                if (serverResponse.isSuccessful) {
                    UploadService.post(UploadService.Event.Success(info, serverResponse))
                    if (config != null) handler?.onSuccess(info, config)
                } else {
                    // A non-success reply reaches observers as a plain IOException that carries
                    // the code and body; the library reports it as its own UploadError, which
                    // holds the ServerResponse.
                    UploadService.post(UploadService.Event.Error(info,
                        IOException("Upload failed with HTTP ${serverResponse.code}: ${serverResponse.bodyString}")))
                    if (config != null) handler?.onError(info, config)
                }
            }
        } catch (e: Exception) {
            // In this stub any exception ends the upload at once; the library's task retries an
            // upload that throws before it reports the error.
            UploadService.post(UploadService.Event.Error(info, e))
            if (config != null) handler?.onError(info, config)
        }
        UploadService.post(UploadService.Event.Completed(info))
    }
}
