/*
 * An immutable incident record that is filled from a mutable builder and sent across processes as
 * a Parcelable. Callers set builder fields and pass the builder to the constructor, which copies
 * them. The creator rebuilds an incident by reading a parcel into a fresh builder in exactly the
 * order writeToParcel writes it, so the two methods must change together. Nullable values are
 * preceded by a boolean presence marker, and the total is written only when an explicit override
 * exists.
 */
package com.belrivia.util.providers

import android.os.Parcel
import android.os.Parcelable
import app.values.OptionalLong
import app.values.StringUtils
import app.values.readBigDecimal
// Aliased so that calls reach these helpers instead of Parcel's own readBoolean/writeBoolean.
import app.values.readBoolean as readParcelBoolean
import app.values.readOptionalUnsignedLong
import app.values.writeBigDecimal
import app.values.writeBoolean as writeParcelBoolean
import app.values.writeOptionalUnsignedLong
import java.math.BigDecimal
import java.util.UUID
import org.joda.time.Instant

class Incident(builder: IncidentBuilder) : Parcelable {

    class IncidentBuilder {
        var primary: OptionalLong = OptionalLong.empty()
        var uuid: UUID? = null
        var secondary: OptionalLong = OptionalLong.empty()
        var tertiary: OptionalLong = OptionalLong.empty()
        var startTime: Instant? = null
        var endTime: Instant? = null
        /**
         * Every assignment is trimmed by StringUtils.trim, including the text read from a parcel.
         */
        var text: String = ""
            set(value) {
                field = StringUtils.trim(value)
            }
        var priority: Int = 0
        var status: Int = 0
        var minorCount: Int = 0
        var moderateCount: Int = 0
        /**
         * -1 means no explicit total; any value of zero or more replaces the computed sum.
         */
        var totalOverride: Int = -1
        var seriousCount: Int = 0
        var severeCount: Int = 0
        var fatalCount: Int = 0
        var flags: Int = 0
        var rating: Int = 0
        var amountMin: BigDecimal? = null
        var amountMax: BigDecimal? = null

        /**
         * Unless an override is set, sums the serious, severe and fatal counts plus flags and
         * rating; minor and moderate counts are not included. Example: counts 1, 2 and 3, flags 4,
         * rating 0 and no override give 10, while an override of 7 gives 7.
         */
        fun computeTotal(): Int {
            return if (totalOverride < 0)
                seriousCount + severeCount + fatalCount + flags + rating
            else
                totalOverride
        }
    }

    class IncidentCreator : Parcelable.Creator<Incident> {

        override fun createFromParcel(source: Parcel): Incident {
            val builder = IncidentBuilder()
            builder.primary = source.readOptionalUnsignedLong()
            // A true marker is followed by the most and then the least significant half of the
            // UUID, in the same order writeToParcel uses.
            builder.uuid = if (source.readParcelBoolean())
                UUID(source.readLong(), source.readLong())
            else
                null
            builder.secondary = source.readOptionalUnsignedLong()
            builder.tertiary = source.readOptionalUnsignedLong()
            // A null string in the parcel becomes empty, and the builder setter then trims it.
            builder.text = source.readString() ?: ""
            builder.startTime = if (source.readParcelBoolean())
                Instant.ofEpochMilli(source.readLong())
            else
                null
            builder.endTime = if (source.readParcelBoolean())
                Instant.ofEpochMilli(source.readLong())
            else
                null
            // Negative values from the parcel are clamped to zero, so -5 is read as 0.
            builder.priority = source.readInt().coerceAtLeast(0)
            builder.status = source.readInt().coerceAtLeast(0)
            builder.minorCount = source.readInt().coerceAtLeast(0)
            builder.moderateCount = source.readInt().coerceAtLeast(0)
            builder.seriousCount = source.readInt().coerceAtLeast(0)
            builder.severeCount = source.readInt().coerceAtLeast(0)
            builder.fatalCount = source.readInt().coerceAtLeast(0)
            builder.flags = source.readInt().coerceAtLeast(0)
            builder.rating = source.readInt().coerceAtLeast(0)
            // The override is present only after a true marker; a stored value below -1 is clamped
            // to -1, so -3 reads as no override.
            val hasExplicitTotal = source.readParcelBoolean()
            builder.totalOverride = (if (hasExplicitTotal)
                source.readInt()
            else
                -1).coerceAtLeast(-1)
            builder.amountMin = source.readBigDecimal()
            builder.amountMax = source.readBigDecimal()
            return Incident(builder)
        }

        override fun newArray(size: Int): Array<Incident?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR = IncidentCreator()
    }

    @JvmField val primary: OptionalLong = builder.primary
    @JvmField val uuid: UUID? = builder.uuid
    @JvmField val secondary: OptionalLong = builder.secondary
    @JvmField val tertiary: OptionalLong = builder.tertiary
    @JvmField val text: String = builder.text
    @JvmField val startTime: Instant? = builder.startTime
    @JvmField val endTime: Instant? = builder.endTime
    @JvmField val priority: Int = builder.priority
    @JvmField val status: Int = builder.status
    @JvmField val minorCount: Int = builder.minorCount
    @JvmField val moderateCount: Int = builder.moderateCount
    @JvmField val seriousCount: Int = builder.seriousCount
    @JvmField val severeCount: Int = builder.severeCount
    @JvmField val fatalCount: Int = builder.fatalCount
    /**
     * Copies the builder's flags, and amountMax below copies rating; these fill the parcel slots
     * that createFromParcel reads back into flags and rating.
     */
    @JvmField val amountMin: Int = builder.flags
    @JvmField val amountMax: Int = builder.rating
    /**
     * Always equals builder.computeTotal(): the override when one is set, otherwise the same sum.
     */
    val total: Int = if (builder.computeTotal() < 0)
        builder.seriousCount + builder.severeCount + builder.fatalCount + builder.flags + builder.rating
    else
        builder.computeTotal()
    /**
     * True for any override of zero or more, and decides whether writeToParcel includes total.
     */
    val hasExplicitTotal: Boolean = builder.totalOverride >= 0
    val lowerBound: BigDecimal? = builder.amountMin
    val upperBound: BigDecimal? = builder.amountMax

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeOptionalUnsignedLong(primary)
        val uuid = uuid
        if (uuid == null)
            dest.writeParcelBoolean(false)
        else {
            dest.writeParcelBoolean(true)
            dest.writeLong(uuid.mostSignificantBits)
            dest.writeLong(uuid.leastSignificantBits)
        }
        dest.writeOptionalUnsignedLong(secondary)
        dest.writeOptionalUnsignedLong(tertiary)
        dest.writeString(text)
        val startTime = startTime
        if (startTime == null)
            dest.writeParcelBoolean(false)
        else {
            dest.writeParcelBoolean(true)
            dest.writeLong(startTime.millis)
        }
        val endTime = endTime
        if (endTime == null)
            dest.writeParcelBoolean(false)
        else {
            dest.writeParcelBoolean(true)
            dest.writeLong(endTime.millis)
        }
        dest.writeInt(priority)
        dest.writeInt(status)
        dest.writeInt(minorCount)
        dest.writeInt(moderateCount)
        dest.writeInt(seriousCount)
        dest.writeInt(severeCount)
        dest.writeInt(fatalCount)
        dest.writeInt(amountMin)
        dest.writeInt(amountMax)
        // The total follows only when an override exists, so a computed total is rebuilt from the
        // counts on read rather than stored.
        dest.writeParcelBoolean(hasExplicitTotal).also {
            if (hasExplicitTotal) dest.writeInt(total)
        }
        // The amount bounds come last, matching the final two reads in createFromParcel.
        dest.writeBigDecimal(lowerBound)
        dest.writeBigDecimal(upperBound)
    }

}
