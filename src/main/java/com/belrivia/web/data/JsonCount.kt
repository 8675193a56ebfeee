package com.belrivia.web.data

/** Represents an integer, of which zero is common and negative values are invalid. */
class JsonCount private constructor(val value: Int) {

  companion object {

    /** Represents a count of zero. */
    @JvmField
    val ZERO = JsonCount(0)

    /** Gets a count with the specified value. */
    @JvmStatic
    fun of(value: Int): JsonCount {
      // Zero and negative values all map to the shared ZERO instance, so a count is never
      // negative.
      return if (value > 0) JsonCount(value) else ZERO
    }
  }
}
