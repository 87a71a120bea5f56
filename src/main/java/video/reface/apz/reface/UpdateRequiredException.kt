/*
 * A bare RefaceException subclass, told apart from others only by type.
 */
package video.reface.apz.reface

class UpdateRequiredException : RefaceException()
