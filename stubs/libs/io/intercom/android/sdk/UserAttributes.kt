// Stand-in for the Intercom SDK's UserAttributes (see Intercom.kt beside it for why).
package io.intercom.android.sdk

class UserAttributes private constructor(val customAttributes: Map<String, Any?>) {

    class Builder {
        private val customAttributes = LinkedHashMap<String, Any?>()

        fun withCustomAttribute(key: String, attribute: Any?): Builder = apply { customAttributes[key] = attribute }

        fun build(): UserAttributes = UserAttributes(LinkedHashMap(customAttributes))
    }
}
