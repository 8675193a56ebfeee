package com.belrivia.web.data

import com.google.gson.annotations.SerializedName

/**
 * A JSON object for sorting.
 *
 * @property  fieldName       The name of the field.
 * @property  isSortDescending  Whether or not to sort in a descending order.
 * @constructor  Constructs an object.
 */
class Sorter(
        @SerializedName("Field")
        val fieldName: String,
        @SerializedName("DescendingOrder")
        val isSortDescending: Boolean) {
    /**
     * An empty field name throws IllegalArgumentException. A name made only of spaces still
     * passes.
     */
    init {
        require(fieldName.isNotEmpty(), { "The field name is invalid." })
    }
}
