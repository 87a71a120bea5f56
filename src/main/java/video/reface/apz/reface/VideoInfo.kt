/*
 * Carries one video's id, path, persons, numeric status, pixel size and optional author.
 */
package video.reface.apz.reface

import androidx.annotation.Keep

@Keep
data class VideoInfo(
  val id: String,
  val path: String,
  val persons: List<Person>,
  val status: Int,
  val width: Int,
  val height: Int,
  val author: Author?,
)
