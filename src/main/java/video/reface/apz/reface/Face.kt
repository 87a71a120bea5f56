/*
 * One face entry: bounding box, its ids and face version strings.
 */
package video.reface.apz.reface

import androidx.annotation.Keep

@Keep
data class Face(val bbox: List<Array<Int>>, val id: String, val parrent_id: String, val face_versions: List<String>)
