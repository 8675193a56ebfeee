/*
 * Identifies an entity by a type plus five code, country, territory and category fields. The
 * fields are gathered in a mutable EntityIdentityBuilder and then frozen into this value. The
 * constructor copies the builder's fields and builds an EntityIdentity key from them once. equals
 * and hashCode look only at that key, while toString prints the individual fields. Builder fields
 * left unset stay NormalizedString.EMPTY, or 0 for the category.
 */
package app.values;

import com.belrivia.util.EntityType;

/**
 * Value object that compares entities by their identity-related fields.
 *
 * @see EntityIdentity
 */
public final class EntityIdentity2 {

    public final EntityType entityType;
    public final NormalizedString identityCode;
    public final int organizationCategory;
    public final NormalizedString organizationCountry;
    public final NormalizedString organizationIdentityCode;
    public final NormalizedString organizationTerritory;

    /**
     * Built once in the constructor from the six identity fields. Equality and hashing go through
     * it, so the public fields themselves are never compared directly.
     */
    public final EntityIdentity key;

    public EntityIdentity2(EntityIdentityBuilder builder) {
        entityType = builder.entityType;
        identityCode = builder.identityCode;
        organizationCategory = builder.organizationCategory;
        organizationCountry = builder.organizationCountry;
        organizationIdentityCode = builder.organizationIdentityCode;
        organizationTerritory = builder.organizationTerritory;

        // EntityIdentity.create takes country and territory before category and organization
        // identity code, an order unlike the field declarations, so check argument positions when
        // adding or moving a field.
        key = EntityIdentity.create(entityType, identityCode, organizationCountry
                , organizationTerritory, organizationCategory, organizationIdentityCode);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        // The instanceof test also rejects null, and an EntityIdentity key passed in directly is
        // not equal to this wrapper.
        if (!(obj instanceof EntityIdentity2))
            return false;

        return key.equals(((EntityIdentity2) obj).key);
    }

    @Override
    public int hashCode() {
        // Reads the key's cachedHash field, so the hash comes from the same key that equals
        // compares.
        return key.cachedHash;
    }

    @Override
    public String toString() {
        return EntityIdentity2.class.getSimpleName() + "("
                + "entityType=" + entityType
                + ", identityCode=" + identityCode
                + ", organizationCountry=" + organizationCountry
                + ", organizationTerritory=" + organizationTerritory
                + ", organizationCategory=" + organizationCategory
                + ", organizationIdentityCode=" + organizationIdentityCode
                + ")";
    }

    /**
     * entityType is fixed when the builder is made, while the other fields stay public and
     * settable until the builder is passed to the EntityIdentity2 constructor.
     */
    public static final class EntityIdentityBuilder {
        public final EntityType entityType;
        public NormalizedString identityCode = NormalizedString.EMPTY;
        public int organizationCategory;
        public NormalizedString organizationCountry = NormalizedString.EMPTY;
        public NormalizedString organizationIdentityCode = NormalizedString.EMPTY;
        public NormalizedString organizationTerritory = NormalizedString.EMPTY;

        public EntityIdentityBuilder(EntityType entityType) {
            this.entityType = entityType;
        }

        public void setIdentityCode(CharSequence identityCode) {
            this.identityCode = NormalizedString.Factory.fromString(identityCode);
        }

        public void setOrganizationCategory(int organizationCategory) {
            this.organizationCategory = organizationCategory;
        }

        public void setOrganizationCountry(String organizationCountry) {
            this.organizationCountry = NormalizedString.Factory.fromString(organizationCountry);
        }

        public void setOrganizationIdentityCode(String organizationIdentityCode) {
            this.organizationIdentityCode = NormalizedString.Factory.fromString(organizationIdentityCode);
        }

        public void setOrganizationTerritory(String organizationTerritory) {
            this.organizationTerritory = NormalizedString.Factory.fromString(organizationTerritory);
        }
    }
}
