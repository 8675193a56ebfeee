package com.belrivia.web.client

import com.belrivia.web.data.IntegerIndex
import com.google.gson.annotations.SerializedName

/**
 * Represents a service error in an HTTP response.
 *
 * @param code indicates the type of error.
 * @param description describes the error in more detail; may be empty.
 * @param index has information about an index, if one was used
 * in the request that caused the error; [IntegerIndex.NONE] otherwise.
 */
class WebServiceError(
    val code: String = "",
    val description: String = "",
    @SerializedName("IndexPosition")
    val index: IntegerIndex = IntegerIndex.NONE
) {
    /**
     * The code is compared ignoring case, so "contentdenied" also matches.
     */
    val isContentDeniedError: Boolean
        get() = "ContentDenied".equals(code, ignoreCase = true)

    val isOperationDeniedError: Boolean
        get() = "OperationDenied".equals(code, ignoreCase = true)

    val isRecordNotFoundError: Boolean
        get() = "RecordNotFound".equals(code, ignoreCase = true)

    /**
     * Only the code is included, not the description or index.
     */
    override fun toString(): String {
        return "WebServiceError($code)"
    }
}
