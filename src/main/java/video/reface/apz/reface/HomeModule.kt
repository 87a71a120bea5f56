/*
 * Base holder for a home module's type string, id and optional typed content.
 */
package video.reface.apz.reface

open class HomeModule<T>(val type: String, val id: Long, val content: T?)
