package com.belrivia.web.data

import app.values.NormalizedString
import com.google.android.gms.internal.mlkit_common.CodeTables
import com.google.gson.annotations.SerializedName
import com.belrivia.web.stringToVerticalType

/**
 * An organization inside a plan.
 */
class PlannedOrganization {
    /**
     * The category code.
     */
    val categoryCode: Int
        get() = _categoryCode ?: CodeTables.categoryOf(_categoryCodeSource).also { _categoryCode = it }

    /**
     * The country code.
     */
    val countryCode: NormalizedString = NormalizedString.EMPTY

    /**
     * The ID.
     */
    @SerializedName("PK")
    val id: NumericId = NumericId.empty()

    /**
     * The identity code.
     */
    val identityCode: NormalizedString = countryCode

    /**
     * The name.
     */
    val name: String = ""

    /**
     * The state/territory code.
     */
    @SerializedName("StateTerritoryCode")
    val territoryCode: NormalizedString = identityCode

    /**
     * The vertical type ID.
     */
    val verticalType: Int
        get() = stringToVerticalType(verticalTypeString)

    /** The category code, which can be retrieved via a property. */
    @SerializedName("TypeCode")
    private val _categoryCodeSource = ""

    /**
     * The locally-cached category code.
     */
    @Transient
    private var _categoryCode: Int? = null

    /**
     * The vertical type, which can be retrieved via a property.
     */
    @field:SerializedName("VerticalType")
    private val verticalTypeString = ""
}
