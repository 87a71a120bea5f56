/*
 * Keeps each face's files under the app's files directory in faces/<id>/, as preview.jpg and
 * image.jpg. add writes a JPEG preview from the bitmap, copies the original file beside it and
 * returns URIs to both copies. The delete methods remove a single folder, every face folder, or
 * any given file.
 */
package video.reface.apz.data

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import kotlin.io.deleteRecursively

class FaceImageStorage(context: Context) {

    private val root = context.filesDir
    private val faceDir = File(root, "faces")

    fun add(id: String, originalPath: String, bitmap: Bitmap): AddStoreResult {
        // mkdirs creates faces/ and faces/<id>/ if they do not exist, so the files below can be
        // written into them.
        dir(id).mkdirs();
        val preview = File(dir(id), "preview.jpg");
        val original = File(dir(id), "image.jpg");

        FileOutputStream(preview).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        }
        val file = File(originalPath.replace("file://", ""))
        // copyTo does not overwrite by default, so calling add twice with the same id throws once
        // image.jpg already exists.
        file.copyTo(original)
        return AddStoreResult(
            image = Uri.fromFile(original),
            preview = Uri.fromFile(preview)
        )
    }

    fun deleteAll() {
        // Empties faces/ but keeps the folder itself; listFiles returns null if faces/ does not
        // exist, and then nothing is deleted.
        faceDir.listFiles()?.forEach {
            it.deleteRecursively()
        }
    }

    /**
     * Removes the face's folder (faces/<id>/) with everything in it.
     */
    fun delete(id: String) {
        dir(id).deleteRecursively()
    }

    fun delete(file: File) {
        file.delete()
    }

    fun dir(id: String): File {
        return File(faceDir, id)
    }
}
