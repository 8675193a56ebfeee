/*
 * Wraps a string that is trimmed, NFC-normalized, uppercased with the US locale and free of ISO
 * control characters. Instances come only from Factory.fromString, the shared EMPTY, or
 * subSequence. It acts as a CharSequence over that value and compares by value. It is parceled as
 * a plain string, which fromString normalizes again on read.
 */
package app.values

import android.os.Parcel
import android.os.Parcelable
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.NoSuchElementException

class NormalizedString private constructor(val value: String) : CharSequence, Parcelable {

    /**
     * Computed once at construction; for example, EMPTY gets 31 * 29 + 0 = 899.
     */
    val hash: Int = 31 * 29 + value.hashCode()

    /**
     * Throws NoSuchElementException when the value is empty.
     */
    fun requireNonEmpty(): String {
        if (value.isNotEmpty()) {
            return value
        }

        throw NoSuchElementException()
    }

    @get:JvmName("isValueEmpty")
    val isEmpty: Boolean
        get() = value.isEmpty()

    override val length: Int
        get() = value.length

    override fun get(index: Int): Char = value[index]

    /**
     * startIndex must lie in 0 until length, so any call on EMPTY throws, even subSequence(0, 0).
     * A zero-length range returns EMPTY and the full range returns this. For example, on "A B",
     * subSequence(0, 2) is "A ", which ends in whitespace and so comes back as a plain
     * CharSequence.
     */
    override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
        val lastIndex = value.length - 1

        if (startIndex in 0..lastIndex) {
            if (endIndex !in 0..value.length) {
                throw IndexOutOfBoundsException("endIndex is invalid.")
            }

            if (startIndex <= endIndex) {
                val resultLength = endIndex - startIndex

                return if (resultLength == 0) {
                    EMPTY
                } else if (resultLength == value.length) {
                    this
                } else {
                    val sub = value.subSequence(startIndex, endIndex)
                    // Only a part without whitespace at either end is still normalized.
                    if (!Character.isWhitespace(Character.codePointAt(sub, 0)) &&
                        !Character.isWhitespace(Character.codePointAt(sub, sub.length - 1))
                    ) {
                        NormalizedString(sub.toString())
                    } else {
                        sub
                    }
                }
            }

            throw IndexOutOfBoundsException("startIndex is greater than endIndex.")
        }

        throw IndexOutOfBoundsException("startIndex is invalid.")
    }

    override fun toString(): String = value

    override fun equals(other: Any?): Boolean {
        // Compares only the stored value, which matches how hash is built.
        val result = this === other || (other is NormalizedString && value == other.value)

        return result
    }

    override fun hashCode(): Int = hash

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(value)
    }

    object Factory {

        @JvmStatic
        fun fromString(seq: CharSequence?): NormalizedString {
            val value: NormalizedString

            if (seq is NormalizedString) {
                value = seq
            } else if (seq.isNullOrEmpty()) {
                value =  EMPTY
            } else {
                val normal = Normalizer.normalize(seq.trim(), Normalizer.Form.NFC).uppercase(Locale.US)

                if (normal.isNotEmpty()) {
                    var highSurrogate = 0.toChar()
                    var hasInvalid = false

                    // Reject control characters, also when written as a surrogate pair.
                    for (c in normal) {
                        // A high surrogate must be followed by a low surrogate that together form
                        // a non-control code point; otherwise the input is rejected.
                        if (highSurrogate != 0.toChar()) {
                            if (Character.isSurrogatePair(highSurrogate, c) &&
                                !Character.isISOControl(Character.toCodePoint(highSurrogate, c))
                            ) {
                                highSurrogate = 0.toChar()
                            } else {
                                hasInvalid = true
                                break
                            }
                        } else if (c.isHighSurrogate()) {
                            highSurrogate = c
                        } else if (c.isISOControl()) {
                            hasInvalid = true
                            break
                        }
                    }

                    require(!hasInvalid) {
                        "Input contains invalid characters."
                    }

                    value = NormalizedString(normal)
                } else {
                    value = EMPTY
                }
            }

            return value
        }
    }

    companion object {

        private val timestampFormat = SimpleDateFormat("yyMMddHHmmssS", Locale.US)

        @JvmField
        val EMPTY: NormalizedString = NormalizedString("")

        @JvmField
        val CREATOR: Parcelable.Creator<NormalizedString> = object : Parcelable.Creator<NormalizedString> {

            override fun newArray(size: Int): Array<NormalizedString?> = arrayOfNulls(size)

            // A null string read from the parcel becomes EMPTY.
            override fun createFromParcel(source: Parcel): NormalizedString =
                Factory.fromString(source.readString())
        }

    }
}
