/* Stand-in for android-upload-service 4.x (not served here): only the members this app calls. */
package net.gotev.uploadservice.observer.request

import android.content.Context
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse

/** Receives the events of observed uploads, on the main thread. */
interface RequestObserverDelegate {
    fun onProgress(context: Context, uploadInfo: UploadInfo)

    fun onSuccess(context: Context, uploadInfo: UploadInfo, serverResponse: ServerResponse)

    fun onError(context: Context, uploadInfo: UploadInfo, exception: Throwable)

    fun onCompleted(context: Context, uploadInfo: UploadInfo)

    /** The subscribed upload finished while this observer was paused. */
    fun onCompletedWhileNotObserving()
}
