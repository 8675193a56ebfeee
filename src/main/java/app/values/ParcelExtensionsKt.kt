/*
 * Extension pairs for writing and reading Parcel values; each reader must be called in the same
 * order as its writer. Optional values use a one-byte presence flag followed by the value. A
 * BigDecimal is sent as a string, where an empty string means null. Lists are sent as a count
 * followed by each element in its own parcel form.
 */
@file:JvmName("ParcelExtensionsKt")

package app.values

import android.os.Parcel
import android.os.Parcelable
import app.immutable.ImmutableCollection
import app.immutable.ImmutableList
import java.math.BigDecimal
import java.util.Arrays
import java.util.Date

// Booleans are stored as a single byte.
fun Parcel.readBoolean(): Boolean = readByte() != 0.toByte()

/**
 * Written as 1 or 0; readBoolean treats any nonzero byte as true.
 */
fun Parcel.writeBoolean(value: Boolean) {
    writeByte(if (value) 1 else 0)
}

fun Parcel.readOptionalUnsignedLong(): OptionalLong =
    if (readBoolean()) OptionalLong(readLong()) else OptionalLong.EMPTY

fun Parcel.writeOptionalUnsignedLong(value: OptionalLong) {
    writeBoolean(value.present)

    if (value.present) {
        writeLong(value.value)
    }
}

fun Parcel.readDate(): Date? = if (readBoolean()) Date(readLong()) else null

fun Parcel.writeDate(value: Date?) {
    if (value == null) {
        writeBoolean(false)
    } else {
        writeBoolean(true)
        writeLong(value.time)
    }
}

/**
 * A null or empty string reads as null. Otherwise the BigDecimal constructor parses the string and
 * throws NumberFormatException on text it cannot parse.
 */
fun Parcel.readBigDecimal(): BigDecimal? {
    val stringValue = readString()?: ""

    return if (stringValue.isNotEmpty()) {
        BigDecimal(stringValue)
    } else {
        null
    }
}

fun Parcel.writeBigDecimal(value: BigDecimal?) {
    writeString(value?.toString()?: "")
}

fun Parcel.readNonNullString(): String = readString()?: ""

fun <T: Parcelable> Parcel.writeNullableParcelable(src: T?) {
    if (src == null) {
        writeBoolean(false)
    } else {
        writeBoolean(true)
        src.writeToParcel(this, 0)
    }
}

fun <T: Parcelable> Parcel.readNullableParcelable(creator: Parcelable.Creator<T>): T? =
    if (readBoolean()) creator.createFromParcel(this) else null

/**
 * Each element is cast to Parcelable, so an element that is not Parcelable throws
 * ClassCastException after the count has been written.
 */
fun Parcel.writeItems(items: ImmutableCollection<*>) {
    writeInt(items.size)

    for (element in items) {
        (element as Parcelable).writeToParcel(this, 0)
    }
}

/**
 * No type tags are written, so creator must match the element type. A count of zero or less gives
 * an empty list, and a null element throws NullPointerException.
 */
fun <T: Parcelable> Parcel.readList(creator: Parcelable.Creator<T>): ImmutableList<T> {
    val numElements = readInt()

    return if (numElements < 1) {
        ImmutableList.of()
    } else if (numElements == 1) {
        ImmutableList.of(creator.createFromParcel(this))
    } else {
        var elements = arrayOfNulls<Any>(numElements)
        var count = 0

        for (i in 0 until numElements) {
            val element = creator.createFromParcel(this)

            if (element == null) {
                throw NullPointerException("Elements must not be null.")
            }

            if (elements.size <= count) {
                elements = Arrays.copyOf(elements, elements.size + (elements.size shr 1))
            }

            elements[count++] = element
        }

        when (count) {
            0 -> ImmutableList.of()
            elements.size -> ImmutableList<T>(elements, 0, count)
            else -> {
                elements = elements.copyOf(count)

                ImmutableList<T>(elements, 0, count)
            }
        }
    }
}
