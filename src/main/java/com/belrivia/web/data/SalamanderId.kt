/*
 * SalamanderId holds an identity's description, identity and organization name, plus the
 * organization vertical type as a raw string that stringToVerticalType converts on each read of
 * orgVerticalType. Parceling writes the four strings in a fixed order and reads them back in that
 * same order.
 */
package com.belrivia.web.data

import android.os.Parcel
import android.os.Parcelable
import app.values.readNonNullString
import com.google.gson.annotations.SerializedName
import com.belrivia.web.stringToVerticalType

/**
 * A Salamander ID.
 *
 * @property  description     The description.
 * @property  identity        The identity.
 * @property  orgName         The organization name.
 */
class SalamanderId(
        val description: String = "",
        val identity: String = "",
        val orgName: String = "",
        @field:SerializedName("OrgVerticalType")
        private val orgVerticalTypeString: String = "") : Parcelable {
    /**
     * The organization vertical type.
     */
    val orgVerticalType: Int
        get() = stringToVerticalType(orgVerticalTypeString)

    override fun describeContents() = 0

    /**
     * The write order must match the read order in createFromParcel, or the fields come back
     * swapped.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeString(identity)
        parcel.writeString(orgName)
        parcel.writeString(orgVerticalTypeString)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SalamanderId> = object : Parcelable.Creator<SalamanderId> {
            override fun createFromParcel(parcel: Parcel): SalamanderId {
                val description = parcel.readNonNullString()
                val identity = parcel.readNonNullString()
                val orgName = parcel.readNonNullString()
                // This value must still be read to keep the parcel position right, even when NONE
                // is returned.
                val orgVerticalType = parcel.readNonNullString()

                // Only the first three fields decide emptiness, so a parceled ID with just a
                // vertical type collapses to the shared NONE and loses it.
                return if (description.isEmpty() && identity.isEmpty() && orgName.isEmpty())
                    NONE
                else
                    SalamanderId(description, identity, orgName, orgVerticalType)
            }

            override fun newArray(size: Int) = arrayOfNulls<SalamanderId>(size)
        }

        /**
         * Not specified.
         */
        @JvmField
        val NONE = SalamanderId()
    }
}
