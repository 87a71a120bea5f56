/*
 * A RefaceException subtype with no fields; callers tell it apart by type alone.
 */
package video.reface.apz.reface

class BadPhotoQualityException: RefaceException()
