/*
 * Exposes a CallbackRegistry for code that registers or claims callbacks.
 */
package video.reface.apz.util

interface HasCallbackRegistry {
    val callbackRegistry: CallbackRegistry
}
