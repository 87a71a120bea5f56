/*
 * Declares a third memberless RefaceException subtype, which adds no state beyond its parent.
 */
package video.reface.apz.reface

class ZeroVideoException : RefaceException()
