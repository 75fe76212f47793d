/* Stand-in for android-upload-service 4.x (not served here): only the members this app calls. */
package net.gotev.uploadservice.network

/** The server's reply to an upload: status code, body and headers. */
data class ServerResponse(
    val code: Int,
    val body: ByteArray,
    val headers: LinkedHashMap<String, String>
) {
    val bodyString: String
        get() = String(body)

    /** Codes 200 to 399 count as success. */
    val isSuccessful: Boolean
        get() = code in 200..399
}
