package app.media

import com.miralio.project.girlchat.bean.MediaStoreData
import java.io.File

/**
 * Data needed to upload a media message
 */
data class UploadServiceData(
        val media: MediaStoreData,
        val points: Int,
        val messageText: String,
        val thumbnailFile: File
)
