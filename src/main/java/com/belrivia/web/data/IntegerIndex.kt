/*
 * Wraps a non-negative integer index and folds every negative input into -1, so "no index" has a
 * single value that equals NONE and hashes to -1.
 */
package com.belrivia.web.data

class IntegerIndex private constructor(i: Int) {

    private val _value: Int = if (i >= 0) i else -1

    val value: Int
        get() = _value

    override fun equals(any: Any?) : Boolean {
        if (any is IntegerIndex) {
            return _value == any.value
        }

        return false
    }

    override fun hashCode(): Int {
        return _value
    }

    override fun toString(): String {

        return "$_value"
    }

    companion object {

        /**
         * Index that stands for no value (-1).
         */
        @JvmField
        val NONE = IntegerIndex(-1)

        @JvmStatic
        fun asIndex(value: Int) : IntegerIndex {
            // A negative input returns the shared NONE instance instead of a new object, so
            // asIndex(-5) is NONE.
            return if (value >= 0) IntegerIndex(value) else NONE
        }
    }

}
