package com.belrivia.web.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.mlkit_common.CodeTables;
import com.belrivia.util.EntityType;
import com.belrivia.web.WebUtilsKt;

import com.google.gson.annotations.SerializedName;

import app.values.NormalizedString;
import app.values.Organization;
import app.values.StringUtils;

/**
 * The transfer structure for an organization.
 */
@SuppressWarnings("CanBeFinal")
public final class OrganizationContent extends EntityContent implements Parcelable {

    /**
     * Serialized under "VerticalType". The int form below is transient and is rebuilt from this
     * string by getVerticalType.
     */
    @SerializedName("VerticalType")
    private final String verticalTypeString;
    /**
     * The value -1 means the int has not yet been derived from verticalTypeString.
     */
    private transient int verticalType;

    /**
     * Builder to construct instances of the {@link OrganizationContent organization content}
     * type.
     *
     * @see Builder#build()
     */
    public static final class Builder extends EntityContent.Builder<OrganizationContent> {

        private NormalizedString countryCode;
        private NormalizedString identityCode;
        private String name;
        private NormalizedString territoryCode;
        private int verticalType;

        private int category;
        private String verticalTypeString;

        /**
         * Default constructor.
         */
        public Builder() {

            super(EntityType.ORGANIZATION, true);

            this.category = 0;
            this.countryCode = NormalizedString.EMPTY;
            this.identityCode = NormalizedString.EMPTY;
            this.name = "";
            this.territoryCode = NormalizedString.EMPTY;
            this.verticalType = 0;
            // The string form starts in step with verticalType 0, so both forms agree before any
            // setter runs.
            this.verticalTypeString = WebUtilsKt.verticalTypeToString(0);
        }

        /**
         * Constructs a new organization from this builder.
         *
         * @return The new organization.
         */
        @Override
        public OrganizationContent build() {
            return new OrganizationContent(Builder.this);
        }

        /**
         * Sets the organization category.
         *
         * @param category The category.
         *
         * @return This object.
         */
        public Builder setCategory(int category) {
            // The stored category is whatever CodeTables.checkCategory returns, not the raw argument.
            this.category = CodeTables.checkCategory(category);
            return this;
        }

        /**
         * Sets the alpha-2 country code.
         *
         * @param countryCode One or more characters or an empty string.
         * @return This object.
         */
        public Builder setCountryCode(String countryCode) {
            this.countryCode = NormalizedString.Factory.fromString(countryCode);
            return this;
        }

        /**
         * Sets the country code.
         *
         * @param countryCode
         * The ISO 3166-1 alpha-2 code, or {@code null} for an empty code.
         */
        public Builder setCountryCode(NormalizedString countryCode) {
            // Null is mapped to the EMPTY instance because LogicalKey.create tests for "unset" by
            // reference against EMPTY.
            this.countryCode = countryCode == null ? NormalizedString.EMPTY : countryCode;
            return this;
        }

        @Override
        public String getIdentityCode() {
            return identityCode.getValue();
        }

        public Builder setIdentityCode(String identityCode) {

            this.identityCode = NormalizedString.Factory.fromString(identityCode);
            return this;
        }

        /**
         * Sets the organization's identity code.
         *
         * @param identityCode
         * The identity code, or {@code null} for an empty code.
         */
        public Builder setIdentityCode(NormalizedString identityCode) {

            this.identityCode = identityCode == null ? NormalizedString.EMPTY : identityCode;
            return this;
        }

        /**
         * Sets the organization name.
         *
         * @param name
         * The name string.
         */
        public Builder setName(String name) {

            // The stored name is the result of StringUtils.trim, not the raw argument.
            this.name = StringUtils.trim(name);
            return this;
        }

        /**
         * Sets the state/territory code.
         *
         * @param territoryCode One or more characters or an empty string.
         * @return This object.
         */
        public Builder setTerritoryCode(String territoryCode) {
            this.territoryCode = NormalizedString.Factory.fromString(territoryCode);
            return this;
        }

        /**
         * Sets the state/territory code.
         *
         * @param territoryCode
         * The state/territory code, or {@code null} for an empty code.
         */
        public Builder setTerritoryCode(NormalizedString territoryCode) {
            this.territoryCode = territoryCode == null ? NormalizedString.EMPTY : territoryCode;
            return this;
        }

        /**
         * Sets the VerticalType code value.
         *
         * @param verticalType Value.
         * @return This object.
         */
        public Builder setVerticalType(int verticalType) {
            this.verticalType = verticalType;
            // Both setVerticalType overloads update the int and the string together, so the last
            // call wins for both forms.
            this.verticalTypeString =  WebUtilsKt.verticalTypeToString(verticalType);
            return this;
        }

        /**
         * Sets the VerticalType code value.
         *
         * @param verticalType Value.
         * @return This object.
         */
        public Builder setVerticalType(String verticalType) {
            this.verticalTypeString = verticalType;
            this.verticalType = WebUtilsKt.stringToVerticalType(verticalType);
            return this;
        }

    }

    /**
     * The country, identity, category and territory values that together identify an organization.
     * In a parcel they are written in the order country, identity, category, territory.
     */
    public static final class LogicalKey implements Parcelable {

        public static final Creator<LogicalKey> CREATOR = new Creator<LogicalKey>() {
            @Override
            public LogicalKey createFromParcel(Parcel parcel) {

                // This read order must match writeToParcel: country, identity, the category int,
                // then territory.
                NormalizedString country = NormalizedString.CREATOR.createFromParcel(parcel);
                NormalizedString identity = NormalizedString.CREATOR.createFromParcel(parcel);
                int category = parcel.readInt();
                NormalizedString territory = NormalizedString.CREATOR.createFromParcel(parcel);

                //noinspection ConstantConditions
                if (country == NormalizedString.EMPTY && identity == NormalizedString.EMPTY && territory == NormalizedString.EMPTY && category == 0)
                    return EMPTY;

                // Reached unless all three codes are the EMPTY instance and the category is 0; in
                // that case the shared EMPTY key is returned instead. The constructor takes its
                // arguments as (country, state, category, identity), which is not the parcel
                // order.
                return new LogicalKey(country, territory, category, identity);
            }

            @Override
            public LogicalKey[] newArray(int size) {
                return new LogicalKey[size];
            }
        };

        /**
         * The shared key for an organization with no logical key values. Its resourceCategory is
         * -1, so getCategory derives it on the first call.
         */
        static final LogicalKey EMPTY = new OrganizationContent.LogicalKey();

        private final NormalizedString country;
        private final NormalizedString identity;
        private final NormalizedString organizationType;
        private final NormalizedString state;

        /**
         * Transient. The value -1 means not yet derived; getCategory computes it from
         * organizationType and caches it.
         */
        private transient int resourceCategory;

        public LogicalKey() {

            this.country = NormalizedString.EMPTY;
            this.identity = NormalizedString.EMPTY;
            this.organizationType = NormalizedString.EMPTY;
            this.state = NormalizedString.EMPTY;

            this.resourceCategory = -1;
        }

        private LogicalKey(
                NormalizedString country,
                NormalizedString state,
                int resourceCategory,
                NormalizedString identity) {

            this.country = country;
            this.identity = identity;
            // Both category forms are set here, so getCategory never has to recompute the int for
            // this key.
            this.organizationType = NormalizedString.Factory.fromString(CodeTables.typeCodeOf(resourceCategory));
            this.state = state;

            this.resourceCategory = resourceCategory;
        }

        private LogicalKey(
                NormalizedString country,
                NormalizedString state,
                NormalizedString organizationType,
                NormalizedString identity) {

            this.country = country;
            this.identity = identity;
            this.organizationType = organizationType;
            this.state = state;

            // The int category is derived eagerly here from the organization type code.
            this.resourceCategory = organizationType.getValue().isEmpty()
                    ? 0
                    : CodeTables.categoryOf(organizationType.requireNonEmpty());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lazily replaces -1 with a value derived from organizationType. The result is cached for
         * later calls.
         */
        public int getCategory() {

            if (this.resourceCategory == -1) {
                this.resourceCategory = this.organizationType.getValue().isEmpty()
                        ? 0
                        : CodeTables.categoryOf(this.organizationType.requireNonEmpty());
            }

            return this.resourceCategory;
        }

        public String getCountryCode() {
            return this.country.getValue();
        }

        public String getIdentityCode() {
            return this.identity.getValue();
        }

        public String getTerritoryCode() {
            return this.state.getValue();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            this.country.writeToParcel(dest, flags);
            this.identity.writeToParcel(dest, flags);
            // Written through getCategory, so a key built from a type code still parcels a derived
            // int category.
            dest.writeInt(this.getCategory());
            this.state.writeToParcel(dest, flags);
        }

        private static NormalizedString getCountry(LogicalKey key) {
            return key.country;
        }

        private static NormalizedString getIdentity(LogicalKey key) {
            return key.identity;
        }

        private static NormalizedString getState(LogicalKey key) {
            return key.state;
        }

        /**
         * Returns EMPTY unless the category is non-zero and all three codes are set. The codes are
         * compared by reference, so a code counts as unset only when it is the EMPTY instance
         * itself.
         */
        public static LogicalKey create(Builder builder) {
            if (builder.category != 0
                    && builder.countryCode != NormalizedString.EMPTY
                    && builder.identityCode != NormalizedString.EMPTY
                    && builder.territoryCode != NormalizedString.EMPTY) {

                return new LogicalKey(builder.countryCode,
                        builder.territoryCode,
                        builder.category,
                        builder.identityCode);
            } else {
                return EMPTY;
            }
        }
    }

    /**
     * Cache filled on the first call to getDescriptor.
     */
    private transient Organization descriptor;
    private final String name;

    private final NormalizedString countryCode;
    private final NormalizedString identityCode;
    /**
     * Every constructor shown sets these four codes to EMPTY. getLogicalKey reads them only when
     * logicalKey is null.
     */
    private final NormalizedString organizationTypeCode;
    private final NormalizedString stateTerritoryCode;
    /**
     * Serialized as "LK". When it is absent, getLogicalKey builds a key from the four code fields
     * above.
     */
    @SerializedName("LK")
    private LogicalKey logicalKey;

    /**
     * Lazily creates the key from the flat code fields. This constructor derives the category from
     * organizationTypeCode.
     */
    private LogicalKey getLogicalKey() {

        if (logicalKey == null) {

            logicalKey = new LogicalKey(this.countryCode, this.stateTerritoryCode, this.organizationTypeCode, this.identityCode);
        }

        return this.logicalKey;
    }

    /**
     * The default constructor.
     */
    public OrganizationContent() {

        super(EntityType.ORGANIZATION);

        this.countryCode = NormalizedString.EMPTY;
        this.identityCode = NormalizedString.EMPTY;
        this.name = "";
        this.organizationTypeCode = NormalizedString.EMPTY;
        this.stateTerritoryCode = NormalizedString.EMPTY;
        // An empty string together with -1 marks the vertical type as not set and not yet derived.
        this.verticalTypeString = "";
        this.verticalType = -1;
    }

    /**
     * Creates a new object for an organization ID.
     *
     * @param id The ID of the organization.
     */
    public OrganizationContent(long id) {

        super(EntityType.ORGANIZATION, id, true);

        this.countryCode = NormalizedString.EMPTY;
        this.identityCode = NormalizedString.EMPTY;
        this.name = "";
        this.organizationTypeCode = NormalizedString.EMPTY;
        this.stateTerritoryCode = NormalizedString.EMPTY;
        this.verticalTypeString = "";
        this.verticalType = -1;
    }

    private OrganizationContent(Builder builder) {

        super(builder);

        // LogicalKey.create never returns null, so getLogicalKey will not fall back to the flat
        // code fields that are set to EMPTY below.
        this.logicalKey = LogicalKey.create(builder);
        this.name = builder.name;

        this.verticalTypeString = builder.verticalTypeString;
        this.verticalType = builder.verticalType;

        this.countryCode = NormalizedString.EMPTY;
        this.identityCode = NormalizedString.EMPTY;
        this.organizationTypeCode = NormalizedString.EMPTY;
        this.stateTerritoryCode = NormalizedString.EMPTY;
    }

    /**
     * This read order must mirror writeToParcel: base fields, logical key, name, vertical type
     * string, vertical type int.
     */
    private OrganizationContent(Parcel src) {
        super(src);

        this.logicalKey = LogicalKey.CREATOR.createFromParcel(src);
        this.name = src.readString();
        this.verticalTypeString = src.readString();
        // This int may be -1 if it was written before being derived; getVerticalType then derives
        // it again.
        this.verticalType = src.readInt();

        this.countryCode = NormalizedString.EMPTY;
        this.identityCode = NormalizedString.EMPTY;
        this.organizationTypeCode = NormalizedString.EMPTY;
        this.stateTerritoryCode = NormalizedString.EMPTY;
    }

    /**
     * Gets the organization category.
     *
     * @return The category.
     */
    public int getCategory() {
        return getLogicalKey().getCategory();
    }

    /**
     * Gets the alpha-2 country code.
     *
     * @return A string with one or more characters.
     */
    public String getCountryCode() {
        return getLogicalKey().getCountryCode();
    }

    /**
     * The lookup descriptor for the organization.
     *
     * @return The organization.
     */
    public Organization getDescriptor() {

        if (this.descriptor == null) {

            LogicalKey logicalKey = getLogicalKey();
            this.descriptor = new Organization(logicalKey.getCategory(), LogicalKey.getCountry(logicalKey), LogicalKey.getState(logicalKey), LogicalKey.getIdentity(logicalKey));
        }

        return this.descriptor;
    }

    /**
     * Gets the value of the organization's identity code.
     *
     * @return A non-empty string or an empty string.
     */
    @Override
    public String getIdentityCode() {
        return getLogicalKey().getIdentityCode();
    }

    /**
     * Gets the organization name or an empty string.
     *
     * @return The name string.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Gets the territory code.
     *
     * @return A string with one or more characters.
     */
    public String getTerritoryCode() {
        return getLogicalKey().getTerritoryCode();
    }

    /**
     * Gets the vertical type value.
     *
     * @return The vertical type code.
     */
    public int getVerticalType() {

        // The value -1 means not yet derived. It is derived from the string once and cached.
        if (this.verticalType == -1) {
            this.verticalType = WebUtilsKt.stringToVerticalType(this.verticalTypeString);
        }

        return this.verticalType;
    }

    public static final Creator<OrganizationContent> CREATOR = new Creator<OrganizationContent>() {
        @Override
        public OrganizationContent createFromParcel(Parcel source) {
            return new OrganizationContent(source);
        }

        @Override
        public OrganizationContent[] newArray(int size) {
            return new OrganizationContent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Written through getLogicalKey, so a key built lazily from the flat codes is parceled.
        // The Parcel constructor assigns it straight to logicalKey.
        getLogicalKey().writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeString(this.verticalTypeString);
        // The raw field is written, so it can still be -1.
        dest.writeInt(this.verticalType);
    }
}
