package com.belrivia.auth

import kotlin.reflect.KProperty

/**
 * Delegate that throws an exception if a property is set to an empty string.
 */
class NonEmptyStringDelegate {
    /**
     * Starts empty so an unassigned property can be detected.
     */
    var value: String = ""

    operator fun getValue(thisRef: BaseAuthRequest, property: KProperty<*>): String {
        return value
    }

    /**
     * An empty assignment throws and keeps the previous value.
     */
    operator fun setValue(thisRef: BaseAuthRequest, property: KProperty<*>, newValue: String) {
        if (newValue.isEmpty()) {
            throw IllegalArgumentException("${property.name} cannot be empty.")
        }
        value = newValue
    }
}
