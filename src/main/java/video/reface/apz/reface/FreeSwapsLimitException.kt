/*
 * A RefaceException subtype carrying isBro plus the nextRecovery and fullRecovery values.
 */
package video.reface.apz.reface

class FreeSwapsLimitException(val isBro: Boolean, val nextRecovery: Long, val fullRecovery: Long) : RefaceException()
