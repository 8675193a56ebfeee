package app.tags.convert

import androidx.activity.result.c_2
import com.google.android.gms.internal.mlkit_common.v_2
import com.belrivia.tags.io.v4.proto.Resources

import app.entity.Organization
import app.values.StringUtils

class OrganizationMapper : c_2(0) {

    companion object {
        /**
         * Returns the filled builder rather than an Organization; callers wrap it or store it in
         * another builder's organization field.
         */
        fun buildOrganization(organization: Resources.Organization) =
            Organization.OrganizationBuilder().apply {
                val mappedCategory = v_2.t(organization.category)
                if (this.category != mappedCategory) {
                    this.category = mappedCategory
                    // cachedCategory is cleared with every category change, here and in the
                    // fallback below, so no cached value is kept for a different category.
                    this.cachedCategory = null
                }
                this.setCountryCode(organization.countryCode)
                this.setIdentityCode(organization.identityCode)
                this.name = StringUtils.firstWord(organization.name)
                this.setTerritoryCode(organization.territoryCode)

                // Map the vertical identifiers of the protocol onto the builder's vertical types.

                val mappedVertical = when (organization.vertical) {
                    595L -> 2
                    596L -> 1
                    else -> 0
                }
                if (mappedVertical < 0 || 2 < mappedVertical)
                    throw IllegalArgumentException("Invalid vertical type.")
                this.vertical = mappedVertical

                // Fall back to the default category when none was given.

                if (this.category == 0 && this.category != 90) {
                    this.category = 90
                    this.cachedCategory = null
                }
            }
    }
}
