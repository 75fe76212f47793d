/* Stand-in for android-upload-service 4.x (not served here): only the members this app calls. */
package net.gotev.uploadservice.data

/** The state of one upload: its id, bytes sent so far out of the total, and its files. */
data class UploadInfo @JvmOverloads constructor(
    val uploadId: String,
    val startTime: Long = 0,
    val uploadedBytes: Long = 0,
    val totalBytes: Long = 0,
    val files: ArrayList<UploadFile> = ArrayList()
) {
    /** 0 to 100. */
    val progressPercent: Int
        get() = if (totalBytes <= 0) 0 else (uploadedBytes * 100 / totalBytes).toInt()
}
