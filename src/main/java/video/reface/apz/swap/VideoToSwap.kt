/*
 * Holds the video id, its persons and its face map for swapping.
 */
package video.reface.apz.swap

import video.reface.apz.reface.Person

data class VideoToSwap(
        val videoId: String,
        val persons: List<Person>,
        val mapForSwap: Map<String, Array<String>>,
)
