/*
 * Abstract base that Reface500Exception and SafetyNetNegativeException extend, so callers can
 * catch them together.
 */
package video.reface.apz.reface

abstract class RefaceException: Exception()
