/*
 * Keeps the locally stored faces in step with the server's face-version list, and re-uploads a
 * single face that lacks "v2". validateFaceVersion loads every face except "Original", posts their
 * ids to the faceversions endpoint and applies the returned versions. It then saves faces that
 * have an original image, deletes the rest and repoints the selected-face pref. update runs that
 * once and feeds the result into a SingleSubject, which drives deletedEvents.
 * checkVersionAndUploadFace uploads the stored original again, crops the detected face, stores it
 * under the new id and deletes the old record.
 */
package video.reface.apz.facechooser

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.gson.reflect.TypeToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.SingleSubject
import video.reface.apz.Prefs
import video.reface.apz.RefaceApp
import video.reface.apz.data.Face
import video.reface.apz.data.FaceDao
import video.reface.apz.data.FaceImageStorage
import video.reface.apz.reface.ImageInfo
import video.reface.apz.reface.Reface
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.cropFace
import video.reface.apz.util.fromPath

class FaceVersionUpdater(refaceApp: RefaceApp) {

    val dao: FaceDao = refaceApp.db.faceDao()
    val faceStorage: FaceImageStorage = refaceApp.faceStorage
    val reface: Reface = refaceApp.reface
    val prefs: Prefs = refaceApp.prefs

    /**
     * A SingleSubject keeps only its first result, so a later update still validates but never
     * reaches subscribers here.
     */
    val updates: SingleSubject<ValidateResult> = SingleSubject.create<ValidateResult>()

    /**
     * Emits the removed faces at most once, and only when the list is non-empty; otherwise it
     * completes without a value.
     */
    val deletedEvents: Flowable<List<Face>> =
        updates.map { it.invalid }
            .filter { it.isNotEmpty() }
            .toFlowable()

    /**
     * Subscribes on its own; errors are only logged, and the subject then never emits.
     */
    fun update() {
        validateFaceVersion()
            .doOnSuccess { updates.onSuccess(it) }
            .subscribe(
                { breadcrumb(TAG, "faces versions updated") },
                { breadcrumb(TAG, "cannot update faces versions $it") }
            )
    }

    fun checkVersionAndUploadFace(faceId: String): Single<Face> =
        dao.load(faceId).subscribeOn(Schedulers.io())
            .flatMapSingle { face ->
                when {
                    // A face that already has "v2" is returned unchanged, with no upload.
                    face.versions.contains("v2") -> Single.just(face)
                    // Only faces with a stored original can be re-uploaded; any other face is
                    // deleted, and the Single fails with FacesRemovedException.
                    face.originalImageUrl.isNotEmpty() -> {
                        // Read before the upload so the pref can follow the face to its new id.
                        val selectedFaceUpdate = prefs.selectedFaceId == face.id
                        val original = face.originalImageUrl.fromPath()
                        // Upload and decode run together. The new face is saved before the old one
                        // is deleted, so a failed save leaves the old record in place.
                        Single.zip(
                            reface.addImage(original),
                            Single.fromCallable { BitmapFactory.decodeFile(original.absolutePath) },
                            BiFunction<ImageInfo, Bitmap, Face> { imageInfo, bitmap ->
                                val detectedFace = imageInfo.faces.values.first()
                                // Scales the server's box to the decoded bitmap, e.g. a 1080-wide
                                // bitmap against a reported width of 540 gives 2.0.
                                val ratio = bitmap.width.toFloat() / imageInfo.width
                                val cropped = try {
                                    bitmap.cropFace(detectedFace.bbox, ratio)
                                } finally {
                                    // Freed in finally, so the full bitmap is released even when
                                    // cropping throws.
                                    bitmap.recycle()
                                }
                                val result = try {
                                    faceStorage.add(detectedFace.id, face.originalImageUrl, cropped)
                                } finally {
                                    cropped.recycle()
                                }
                                if (selectedFaceUpdate) {
                                    prefs.selectedFaceId = detectedFace.id
                                }
                                // Takes the server's id and versions, keeps the old lastUsedTime
                                // and stamps the current time.
                                Face(
                                    detectedFace.id, detectedFace.face_versions, detectedFace.parrent_id,
                                    result.preview.toString(), result.image.toString(),
                                    System.currentTimeMillis(), face.lastUsedTime
                                )
                            })
                            .subscribeOn(Schedulers.io())
                            .flatMap { updated ->
                                dao.save(updated).andThen(deleteFace(face)).toSingleDefault(updated)
                            }
                    }
                    else -> deleteFace(face)
                        .andThen(Single.error<Face>(FacesRemovedException()))
                }
            }

    /**
     * Removes the row, the cropped image and the original file, in that order. The pref is read
     * when this method is called, so in checkVersionAndUploadFace it already holds the new id and
     * the selection is left alone.
     */
    private fun deleteFace(face: Face): Completable {
        return dao.delete(face.id)
            .andThen(Completable.fromAction { faceStorage.delete(face.id) })
            .andThen(Completable.fromAction { faceStorage.delete(face.originalImageUrl.fromPath()) })
            .andThen(
                // When the removed face was the selected one, select the first remaining non-original face
                Maybe.just(prefs.selectedFaceId == face.id)
                    .flatMap { if (it) dao.loadAll().toMaybe() else Maybe.empty() }
                    .doOnSuccess { faces ->
                        prefs.selectedFaceId = faces.filter { it.id != "Original" }.firstOrNull()?.id.orEmpty()
                    }
                    .ignoreElement()
            )
    }

    /**
     * Faces missing from the response get an empty version list.
     */
    private fun faceApplyVersion(face: Face, versions: Map<String, List<String>>): Face =
        face.copy(versions = versions[face.id] ?: emptyList())

    fun validateFaceVersion(): Single<ValidateResult> {
        return dao.loadAll()
            .subscribeOn(Schedulers.io())
            .map { faces -> faces.filter { it.id != "Original" } }
            .flatMap { faces ->
                val ids = faces.map { it.id }
                // With no faces, no request is sent.
                if (ids.isNotEmpty()) {
                    val api = reface.api
                    val body = mapOf("face_ids" to ids)
                    // Sends a body like {"face_ids":["a","b"]} and expects a map from id to
                    // version list.
                    val faceVersions = api.http.post("${api.base1}/faceversions", null, api.gson.toJson(body))
                        .subscribeOn(Schedulers.io())
                        .map {
                            api.gson.fromJson<Map<String, List<String>>>(
                                it, object : TypeToken<Map<String, List<String>>>() {}.type
                            )
                        }
                    reface.defaultRetry(api.mapRefaceErrors(faceVersions), "faceVersions")
                        .map { versions ->
                            faces.map { face -> faceApplyVersion(face, versions) }
                        }
                } else Single.just(emptyList<Face>())
            }
            .map { faces ->
                val valid = faces.filter { it.originalImageUrl.isNotEmpty() }
                // Validity depends only on having an original image; the returned versions do not
                // affect it.
                ValidateResult(valid, faces - valid)
            }
            .flatMap { result ->
                Observable.fromIterable(result.valid)
                    .flatMapCompletable { dao.save(it) }
                    .andThen(Observable.fromIterable(result.invalid)
                        .flatMapCompletable { deleteFace(it) })
                    .toSingleDefault(result)
            }
            .doOnSuccess { result ->
                val selectedFace = result.valid.firstOrNull { it.id == prefs.selectedFaceId } ?: result.valid.firstOrNull()
                // Keeps the current selection if it survived, otherwise takes the first valid
                // face, or the empty string when none remain.
                prefs.selectedFaceId = selectedFace?.id.orEmpty()
            }
    }

    /**
     * Succeeds with Unit only if validation removed nothing; otherwise it fails with
     * FacesRemovedException.
     */
    fun validateFaceVersionOnSwap(): Single<Unit> {
        return validateFaceVersion()
            .map {
                it.invalid.isNotEmpty()
            }
            .map { hasInvalid ->
                if (hasInvalid) {
                    throw FacesRemovedException()
                }
            }
    }

    class FacesRemovedException : Exception()

    data class ValidateResult(val valid: List<Face>, val invalid: List<Face>)

    companion object {
        /**
         * Tag used for the breadcrumb log lines.
         */
        val TAG: String = FaceVersionUpdater::class.java.simpleName
    }
}
