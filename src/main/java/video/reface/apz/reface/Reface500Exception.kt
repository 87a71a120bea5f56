/*
 * Concrete RefaceException with no message or cause of its own.
 */
package video.reface.apz.reface

class Reface500Exception: RefaceException()
