/* Stand-in for android-upload-service 4.x (not served here): only the members this app calls. */
package net.gotev.uploadservice.data

/** A file of an upload, by path. */
data class UploadFile(val path: String)
