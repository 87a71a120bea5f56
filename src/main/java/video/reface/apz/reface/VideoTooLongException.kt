/*
 * Declares a memberless RefaceException subtype, so callers can catch this case by type.
 */
package video.reface.apz.reface

class VideoTooLongException : RefaceException()
