/*
 * Declares another memberless RefaceException subtype, which callers can tell apart by its type
 * alone.
 */
package video.reface.apz.reface

class VideoTooShortException : RefaceException()
