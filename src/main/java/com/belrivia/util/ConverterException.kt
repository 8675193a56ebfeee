/*
 * Unchecked conversion failure whose message falls back to fixed text when given null or blank.
 */
package com.belrivia.util

class ConverterException : java.lang.RuntimeException {

    @JvmOverloads
    constructor (message: String? = null, cause: Throwable? = null) :
            super(if (message.isNullOrBlank()) "Value is not convertible." else message, cause)

}
