package app.values;

import com.belrivia.util.EntityType;

/**
 * Value object that compares entities by their identity-related fields.
 *
 * @see EntityIdentity
 */
public final class EntityIdentity2 {

    /**
     * Unlike the other setters, this is assigned only through the builder's constructor.
     */
    public final EntityType _entityType;
    public final NormalizedString _identityCode;
    public final int _organizationCategory;
    public final NormalizedString _organizationCountry;
    public final NormalizedString _organizationIdentityCode;
    public final NormalizedString _organizationTerritory;

    /**
     * equals and hashCode use only this key, so the six public fields play no direct part in
     * comparison.
     */
    public final EntityIdentity key;

    public EntityIdentity2(EntityIdentityBuilder builder) {
        _entityType = builder.entityType;
        _identityCode = builder.identityCode;
        _organizationCategory = builder.organizationCategory;
        _organizationCountry = builder.organizationCountry;
        _organizationIdentityCode = builder.organizationIdentityCode;
        _organizationTerritory = builder.organizationTerritory;

        // Country and territory come before category here, unlike the field order; keep this
        // argument order if create changes.
        key = EntityIdentity.create(_entityType, _identityCode, _organizationCountry
                , _organizationTerritory, _organizationCategory, _organizationIdentityCode);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof EntityIdentity2))
            return false;

        return key.equals(((EntityIdentity2) obj).key);
    }

    @Override
    public int hashCode() {
        // Reads the key's hash field rather than calling hashCode(); equal keys must carry equal
        // hash values for this to agree with equals.
        return key.hash;
    }

    @Override
    public String toString() {
        return EntityIdentity2.class.getSimpleName() + "("
                + "entityType=" + _entityType
                + ", identityCode=" + _identityCode
                + ", organizationCountry=" + _organizationCountry
                + ", organizationTerritory=" + _organizationTerritory
                + ", organizationCategory=" + _organizationCategory
                + ", organizationIdentityCode=" + _organizationIdentityCode
                + ")";
    }

    /**
     * Unset text fields stay NormalizedString.EMPTY and category stays 0, so a built identity has
     * no null text parts unless a public field is assigned null directly.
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
