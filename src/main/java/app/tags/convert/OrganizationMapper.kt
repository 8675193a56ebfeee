package app.tags.convert

import androidx.activity.result.ConverterBase
import com.google.android.gms.internal.mlkit_common.CodeTables
import com.belrivia.tags.io.v4.proto.`Resources$Organization`

import app.entity.Organization
import app.values.StringUtils

class OrganizationMapper : ConverterBase(0) {

    companion object {
        /**
         * Returns the filled builder rather than an Organization; callers wrap it or store it in
         * another builder's organization field.
         */
        @JvmStatic
        fun buildOrganization(organization: `Resources$Organization`) =
            Organization.OrganizationBuilder().apply {
                val mappedCategory = CodeTables.checkCategory(organization.category)
                if (this.resourceCategory != mappedCategory) {
                    this.resourceCategory = mappedCategory
                    // key is cleared with every category change, here and in the
                    // fallback below, so no cached value is kept for a different category.
                    this.key = null
                }
                this.setCountryCode(organization.countryCode)
                this.setIdentityCode(organization.identityCode)
                this.name = StringUtils.trim(organization.name)
                this.setTerritoryCode(organization.territoryCode)

                // Map the vertical identifiers of the protocol onto the builder's vertical types.

                val mappedVertical = when (organization.vertical) {
                    595L -> 2
                    596L -> 1
                    else -> 0
                }
                if (mappedVertical < 0 || 2 < mappedVertical)
                    throw IllegalArgumentException("Invalid vertical type.")
                this.rank = mappedVertical

                // Fall back to the default category when none was given.

                if (this.resourceCategory == 0 && this.resourceCategory != 90) {
                    this.resourceCategory = 90
                    this.key = null
                }
            }
    }
}
