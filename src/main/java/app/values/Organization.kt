package app.values

import com.google.android.gms.internal.mlkit_common.CodeTables

class Organization(
    category: Int,
    country: CharSequence,
    territory: CharSequence,
    identityCode: CharSequence
) {
    @JvmField
    val category: Int = CodeTables.checkCategory(category)
    /**
     * Normalizing here runs before the init block, so control characters throw at this point.
     */
    @JvmField
    val country: NormalizedString = NormalizedString.Factory.fromString(country)
    @JvmField
    val identityCode: NormalizedString = NormalizedString.Factory.fromString(identityCode)
    @JvmField
    val territory: NormalizedString = NormalizedString.Factory.fromString(territory)

    /**
     * The country and territory checks see the raw constructor arguments, not the normalized
     * fields; for example, " US" fails with length 3. The identity code is checked normalized, so
     * a blank one fails.
     */
    init {
        require(category != 0) {
            "Invalid resource category."
        }
        require(country.length == 2) {
            "Invalid country code."
        }
        require(territory.length == 2) {
            "Invalid territory code."
        }
        require(this.identityCode != NormalizedString.EMPTY) {
            "Invalid identity code."
        }
    }

    // Computed from the normalized fields, the same ones equals compares.
    //CHECKSTYLE:OFF
    val hash: Int = (37 * (37 * (37 * (37 * 19 + this.country.hashCode()) + this.territory.hashCode()) + this.category) + this.identityCode.hashCode())
    //CHECKSTYLE:ON

    override fun equals(other: Any?): Boolean {
        val result: Boolean

        // Compares the stored, normalized fields.
        if (other is Organization) {
            result = category == other.category &&
                identityCode == other.identityCode &&
                territory == other.territory &&
                country == other.country
        } else {
            result = false
        }

        return result
    }

    override fun hashCode(): Int = hash

    override fun toString(): String =
        "Organizations(country=$country, territory=$territory, category=$category, identityCode=$identityCode)"

    companion object {

        /**
         * Built when the companion is first used, and it goes through the same checks as any other
         * instance.
         */
        @JvmField
        val GUEST: Organization = Organization(90, "ZZ", "ZZ", "GUESTS")
    }
}
