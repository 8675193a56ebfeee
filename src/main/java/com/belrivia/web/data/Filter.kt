package com.belrivia.web.data

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.belrivia.web.GsonHolder
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.JsonTreeWriter
import app.immutable.ImmutableList
import java.util.Date

/**
 * The constructor is private, so instances come only from the create overloads, each of which
 * restricts the operation it accepts.
 */
class Filter private constructor(
    fieldName: String,
    operation: String,
    values: ImmutableList<String>) {

    /**
     * The field name.
     */
    @SerializedName("Field")
    val fieldName: String = fieldName

    /**
     * The operation.
     */
    val operation: String = operation

    /**
     * The values.
     */
    @SerializedName("Value")
    val values: ImmutableList<String> = values

    /**
     * An empty field name throws IllegalArgumentException. The operation is not checked here.
     */
    init {
        require(fieldName.isNotEmpty()) { "The field name is invalid." }
    }

    companion object {

        /**
         * Creates a [Filter].
         *
         * @param fieldName The field name.
         * @param value Flag indicating whether the field is true or false.
         */
        @JvmStatic
        fun create(fieldName: String, value: Boolean): Filter {
            // Boolean filters always use EQ, with the single value "true" or "false".
            return Filter(fieldName, "EQ", ImmutableList.of(value.toString()))
        }

        /**
         * Creates a [Filter] for a date value.
         *
         * @param fieldName The field name.
         * @param operation The operation.
         * @param date [Date].
         */
        @JvmStatic
        fun create(fieldName: String, operation: String, date: Date?): Filter {
            // The match ignores case, but the operation is stored as passed, so "gte" stays lower
            // case.
            if (!"GT".equals(operation, ignoreCase = true) &&
                !"GTE".equals(operation, ignoreCase = true) &&
                !"LT".equals(operation, ignoreCase = true) &&
                !"LTE".equals(operation, ignoreCase = true)) {
                throw IllegalArgumentException("The operation is not supported for dates.")
            }

            val gson = GsonHolder.gson
            // The date is written through the shared Gson instance, so it uses the same format as
            // other serialized dates.
            val value: JsonElement = if (date != null) JsonTreeWriter().apply {
                gson.toJson(date, date::class.java, this)
            }.get() else JsonNull.INSTANCE

            // The single value is the date's JSON string form.
            return Filter(fieldName, operation, ImmutableList.of(value.asString))
        }

        /**
         * Creates a [Filter] for an integer value.
         *
         * @param fieldName The field name.
         * @param operation The operation.
         * @param value The value.
         */
        @JvmStatic
        fun create(fieldName: String, operation: String, value: Long): Filter {
            if (!"EQ".equals(operation, ignoreCase = true) &&
                !"EXCLUDE".equals(operation, ignoreCase = true) &&
                !"GT".equals(operation, ignoreCase = true) &&
                !"GTE".equals(operation, ignoreCase = true) &&
                !"IN".equals(operation, ignoreCase = true) &&
                !"INCLUSIVE".equals(operation, ignoreCase = true) &&
                !"LT".equals(operation, ignoreCase = true) &&
                !"LTE".equals(operation, ignoreCase = true) &&
                !"NEQ".equals(operation, ignoreCase = true)) {
                throw IllegalArgumentException("The operation is not supported for integers.")
            }

            // Every integer operation gets exactly one value, even IN. For example, 42 becomes
            // ["42"].
            return Filter(fieldName, operation, ImmutableList.of(value.toString()))
        }
    }
}
