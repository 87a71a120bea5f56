/*
 * Carries an HTTP status code and body; the message joins both.
 */
package video.reface.apz.util

class HttpException(val code: Int, val body: String) : Exception("$code $body")
