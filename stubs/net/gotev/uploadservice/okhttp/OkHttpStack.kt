/* Stand-in for android-upload-service 4.x (not served here): only the members this app calls. */
package net.gotev.uploadservice.okhttp

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/** Sends the upload requests through the given OkHttpClient (and so through its interceptors). */
class OkHttpStack @JvmOverloads constructor(private val client: OkHttpClient = OkHttpClient()) {

    internal fun newCall(request: Request): Call = client.newCall(request)
}
