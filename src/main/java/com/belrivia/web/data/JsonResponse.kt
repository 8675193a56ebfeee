package com.belrivia.web.data

import com.belrivia.web.client.WebServiceError
import com.google.gson.annotations.SerializedName
import app.immutable.ImmutableList

/** The response type returned by the web services. */
open class JsonResponse<T> @JvmOverloads constructor(content: T? = null) {

  // Fields:

  @SerializedName("Data")
  private val data: T?

  val errors: ImmutableList<WebServiceError> = ImmutableList.of()

  /**
   * This defaults to false, so a response without Result counts as failed and reading content
   * throws.
   */
  @SerializedName("Result")
  var isContentValid: Boolean = false
    private set

  @SerializedName("total")
  private var rawPageCount: Int = 0

  @SerializedName("page")
  private var rawPageNumber: Int = 0

  @SerializedName("records")
  private var rawTotalRecords: Int = 0

  // Properties:

  /** This method must not be called before isContentValid is set to true. */
  val content: T?
    get() = if (!isContentValid) {
        // Reading content throws here while isContentValid is false, including after a failed
        // parse of Result.
        throw IllegalStateException("The content field is invalid.")
      } else {
        data
      }

  /**
   * Paging values are taken raw from the JSON. Negative values are reported as 0 here and below.
   */
  val pageCount: Int
    get() = Math.max(rawPageCount, 0)

  val pageNumber: Int
    get() = Math.max(rawPageNumber, 0)

  val totalRecords: Int
    get() = Math.max(rawTotalRecords, 0)

  // Constructors:

  init {
    data = content
  }
}
