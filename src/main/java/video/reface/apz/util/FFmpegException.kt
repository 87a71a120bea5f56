/*
 * Marks failures of the FFmpeg-based conversions with a message.
 */
package video.reface.apz.util

class FFmpegException(msg: String) : Exception(msg)
