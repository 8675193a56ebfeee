/*
 * Holds a named value that is either a string or an integer, tagged with a private type code that
 * decides how value and toString read it. The public constructors create only string or integer
 * properties; the null type is reachable only through the private constructor's defaults. Equality
 * and hashing use the name alone, so two properties with the same name but different values are
 * equal.
 */
package com.belrivia.util.providers

import android.annotation.SuppressLint
import java.util.Locale

@SuppressLint("DefaultLocale")
class DataProperty {

    companion object {
        private const val TYPE_NULL: Int = 0
        private const val TYPE_INTEGER: Int = 1
        private const val TYPE_STRING: Int = 2
    }

    val name: String
    private val stringValue: String?
    private val integerValue: Int?
    private val type: Int

    /**
     * Rejects an empty name, and rejects the integer type when no integer is given.
     */
    private constructor(name: String, type: Int = TYPE_NULL, stringValue: String? = "", integerValue: Int? = null) {
        if (name.isEmpty())
            throw IllegalArgumentException("The name is empty.")
        if (type == TYPE_INTEGER && integerValue == null)
            throw IllegalArgumentException("Integer properties cannot have a null value.")
        this.name = name
        this.type = type
        this.stringValue = stringValue
        this.integerValue = integerValue
    }

    constructor(name: String, value: String) : this(name, TYPE_STRING, value)

    constructor(name: String, value: Int) : this(name, TYPE_INTEGER, integerValue = value)

    val value: Any? get() {
        return when (type) {
            // Returns whichever stored value is non-null, preferring the integer.
            TYPE_NULL -> integerValue ?: stringValue
            TYPE_INTEGER -> integerValue ?: 0
            TYPE_STRING -> stringValue
            else -> throw AssertionError("Invalid type code.")
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (other is DataProperty)
            other.name == name
        else
            false
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString(): String {
        val value = value
        val type = when (type) {
            // The type label comes from the runtime class of value, and the non-null assertion
            // requires that value is set.
            TYPE_NULL -> value!!.javaClass.simpleName
            TYPE_INTEGER -> "Integer"
            TYPE_STRING -> "String"
            else -> throw AssertionError("Invalid type code.")
        }
        return String.format(Locale.US, "%s %s = %s", type, name, value)
    }

}
