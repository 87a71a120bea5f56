package video.reface.apz

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * Shares the app's files (swap results, faces) with other apps through content:// URIs.
 */
class FileProvider : androidx.core.content.FileProvider() {
    companion object {
        fun getUri(context: Context, file: File): Uri =
            getUriForFile(context, "${context.packageName}.fileprovider", file)
    }
}
