/*
 * Parameters for UgcTestWarningDialog.show; the GIF subclass adds gifId to source and videoId.
 */
package video.reface.apz.ugc

sealed class UgcParams(val source: String, val videoId: String) {

    class GifUgcParams(
        source: String,
        videoId: String,
        val gifId: String
    ) : UgcParams(source, videoId)
}
