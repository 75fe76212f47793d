/* Stand-in for android-upload-service 4.x (not served here): only the members this app calls. */
package net.gotev.uploadservice.data

/** Title and message of the upload notification in one state. */
data class UploadNotificationStatusConfig(
    val title: String,
    val message: String
)
