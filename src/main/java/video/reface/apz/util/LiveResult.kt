/*
 * States of an operation: loading, success with value, or failure with optional cause.
 */
package video.reface.apz.util

sealed class LiveResult<T> {
    class Loading<T> : LiveResult<T>()
    class Success<T>(val value: T) : LiveResult<T>()
    class Failure<T>(val exception: Throwable? = null) : LiveResult<T>()
}
