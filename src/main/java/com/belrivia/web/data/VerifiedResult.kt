package com.belrivia.web.data

import com.google.gson.annotations.SerializedName

/**
 * A verified result for an equipment.
 *
 * The treatment code is 0 when the item is included and 2 when it is not.
 */
class VerifiedResult private constructor(
        @field:SerializedName("PK")
        private val id: Long,
        private val treatmentCode: Int)
{
    /**
     * These factories are the only way to build an instance, so treatmentCode is always 0 or 2.
     */
    companion object {
        /**
         * Constructs an object for an included item.
         */
        @JvmStatic
        fun included(equipmentId: Long) : VerifiedResult {
            return VerifiedResult(equipmentId, 0)
        }

        /**
         * Constructs an object for an item that is not included.
         */
        @JvmStatic
        fun notIncluded(equipmentId: Long) : VerifiedResult {
            return VerifiedResult(equipmentId, 2)
        }
    }
}
