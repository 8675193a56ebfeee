/*
 * Carries per-incident tallies read from JSON, where the serialized names map server fields such
 * as ParCivilian and Triage0 to Triage4 onto private raw fields, and passes them between Android
 * components as a Parcelable. The public getters expose the raw values with negatives replaced by
 * 0, and the assignments getter turns a missing wrapper into an empty list. writeToParcel and
 * CREATOR must write and read the same eleven values in the same order, because the parcel carries
 * no field names.
 */
package com.belrivia.web.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import app.values.readNullableParcelable
import app.values.writeNullableParcelable
import app.immutable.ImmutableList

/**
 * The five patient counts follow the Triage0 to Triage4 keys, which the property names tie to
 * black, red, yellow, green and white in that order.
 */
class IncidentCountsContent private constructor(
    @SerializedName("Assignments") private val _assignments: NodeListWrapper? = null,
    val incident: IncidentContent? = null,
    @SerializedName("ParCivilian") private val _civiliansCount: Int = 0,
    @SerializedName("Company") private val _companiesCount: Int = 0,
    @SerializedName("Equipment") private val _equipmentCount: Int = 0,
    @SerializedName("Responder") private val _respondersCount: Int = 0,
    @SerializedName("Triage0") private val _patientsCountBlack: Int = 0,
    @SerializedName("Triage1") private val _patientsCountRed: Int = 0,
    @SerializedName("Triage2") private val _patientsCountYellow: Int = 0,
    @SerializedName("Triage3") private val _patientsCountGreen: Int = 0,
    @SerializedName("Triage4") private val _patientsCountWhite: Int = 0,
    ) : Parcelable {

    /**
     * When the payload has no assignments wrapper, this returns an empty list rather than null.
     */
    val assignments: ImmutableList<NodeReference>
        get() = _assignments?.nodes ?: ImmutableList.of()

    /**
     * A negative raw count reads as 0, so ParCivilian -3 gives a civiliansCount of 0; every count
     * getter below follows the same rule.
     */
    val civiliansCount: Int
        get() = if (_civiliansCount >= 0) _civiliansCount else 0

    val companiesCount: Int
        get() = if (_companiesCount >= 0) _companiesCount else 0

    val equipmentCount: Int
        get() = if (_equipmentCount >= 0) _equipmentCount else 0

    val patientsCountBlack: Int
        get() = if (_patientsCountBlack >= 0) _patientsCountBlack else 0

    val patientsCountGreen: Int
        get() = if (_patientsCountGreen >= 0) _patientsCountGreen else 0

    val patientsCountRed: Int
        get() = if (_patientsCountRed >= 0) _patientsCountRed else 0

    val patientsCountWhite: Int
        get() = if (_patientsCountWhite >= 0) _patientsCountWhite else 0

    val patientsCountYellow: Int
        get() = if (_patientsCountYellow >= 0) _patientsCountYellow else 0

    val respondersCount: Int
        get() = if (_respondersCount >= 0) _respondersCount else 0

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeNullableParcelable(_assignments)
        dest.writeNullableParcelable(incident)
        // The clamped getters are written, not the raw fields, so a negative count sent through a
        // parcel arrives as 0.
        dest.writeInt(civiliansCount)
        dest.writeInt(companiesCount)
        dest.writeInt(equipmentCount)
        dest.writeInt(respondersCount)
        dest.writeInt(patientsCountBlack)
        dest.writeInt(patientsCountRed)
        dest.writeInt(patientsCountYellow)
        dest.writeInt(patientsCountGreen)
        dest.writeInt(patientsCountWhite)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IncidentCountsContent> = object : Parcelable.Creator<IncidentCountsContent> {
            override fun createFromParcel(source: Parcel): IncidentCountsContent {
                // The arguments follow the constructor's order, which matches the write order:
                // civilians, companies, equipment and responders, then the triage counts from
                // black to white.
                return IncidentCountsContent(
                    source.readNullableParcelable(NodeListWrapper.CREATOR),
                    source.readNullableParcelable(IncidentContent.CREATOR),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt())
            }

            override fun newArray(size: Int): Array<IncidentCountsContent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
