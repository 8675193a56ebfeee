/*
 * Carries a team's designation, name, NIMS type and sub-kind as an immutable entity tagged
 * EntityType.TEAM. Gson builds it through the no-argument constructor, and callers build it
 * through Builder. The NIMS type is held twice: as the serialized label under "NIMSType" and as a
 * transient integer code. Builder checks and stores the integer, and the private constructor
 * derives the label from it. On the Gson path only the label arrives, so getNimsType fills in the
 * code on its first call.
 */
package com.belrivia.web.data;

import nims.NimsTypeLookup;

import com.belrivia.util.EntityType;

import com.google.gson.annotations.SerializedName;

import app.values.StringUtils;

/**
 * Represents team data for service calls.
 */
public final class TeamContent extends OrganizationEntityContent
{
    /**
     * Builder values pass through StringUtils.trim before they reach these fields; the
     * no-argument constructors set each one to the empty string.
     */
    private final String designation;
    private final String name;

    @SerializedName("NIMSType")
    private final String nimsType;

    /**
     * Transient, so Gson neither writes nor reads it. A value of -1 means the code has not yet
     * been derived from nimsType; the two public constructors set -1 and the builder path never
     * does.
     */
    private transient int nimsTypeCode;

    private final String subKind;

    public String getDesignation()
    {
        return designation;
    }

    public String getName()
    {
        return name;
    }

    public int getNimsType()
    {
        // The code is derived once and cached: after Gson fills nimsType, the first call asks
        // NimsTypeLookup for the code, and later calls return the stored value. A builder-made
        // instance already holds its code, including 0.
        if (nimsTypeCode == -1) {
            nimsTypeCode = NimsTypeLookup.codeOf(nimsType);
        }
        return nimsTypeCode;
    }

    public String getSubKind()
    {
        return subKind;
    }

    /**
     * Initializes a new instance of the {@link TeamContent} class.
     */
    public TeamContent()
    {
        super(EntityType.TEAM);

        // Empty strings rather than null, so the getters never return null for an object made here
        // unless deserialization overwrites a field.
        designation = "";
        name = "";
        nimsType = "";
        nimsTypeCode = -1;
        subKind = "";
    }

    /**
     * Initializes a new instance of the {@link TeamContent} class when the identifier is known.
     */
    public TeamContent(long id)
    {
        super(EntityType.TEAM, id);

        designation = "";
        name = "";
        nimsType = "";
        nimsTypeCode = -1;
        subKind = "";
    }

    private TeamContent(Builder builder)
    {
        super(builder);

        designation = builder.designation;
        name = builder.name;

        // The builder has already limited the code to 0 through 9. Codes 1 to 9 pick a label, e.g.
        // 3 becomes "Type II"; 0 falls to the default, leaving an empty label with code 0.
        nimsTypeCode = builder.nimsType;
        switch (nimsTypeCode) {
            case 1:
                nimsType = "Other";
                break;

            case 2:
                nimsType = "Type I";
                break;

            case 3:
                nimsType = "Type II";
                break;

            case 4:
                nimsType = "Type III";
                break;

            case 5:
                nimsType = "Type IV";
                break;

            case 6:
                nimsType = "Type V";
                break;

            case 7:
                nimsType = "Type VI";
                break;

            case 8:
                nimsType = "Type VII";
                break;

            case 9:
                nimsType = "Type VIII";
                break;

            default:
                nimsType = "";
                break;
        }

        subKind = builder.subKind;
    }

    public static final class Builder extends OrganizationEntityContent.Builder<TeamContent>
    {
        /**
         * These defaults match the no-argument constructors' empty strings, but the NIMS code
         * defaults to 0 rather than -1. An unset type therefore yields code 0 without any lookup.
         */
        private String designation = "";
        private String name = "";
        private int nimsType = 0;
        private String subKind = "";

        public Builder()
        {
            super(EntityType.TEAM);
        }

        @Override
        public TeamContent build()
        {
            return new TeamContent(this);
        }

        @Override
        public Builder setIdentityCode(String identityCode)
        {
            // Narrows the return type so chained calls keep access to the team-specific setters.
            return (Builder)super.setIdentityCode(identityCode);
        }

        public Builder setDesignation(String designation)
        {
            // Trimmed, as name and subKind are.
            this.designation = StringUtils.trim(designation);
            return this;
        }

        public Builder setName(String name)
        {
            this.name = StringUtils.trim(name);
            return this;
        }

        public Builder setNimsType(int nimsType)
        {
            // Accepts only 0 to 9, the range the TeamContent constructor maps. Anything else, e.g.
            // 10 or -1, throws before the builder's state changes.
            switch (nimsType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    break;

                default:
                    throw new IllegalArgumentException("Invalid NIMS type.");
            }

            this.nimsType = nimsType;
            return this;
        }

        public Builder setSubKind(String subKind)
        {
            this.subKind = StringUtils.trim(subKind);
            return this;
        }
    }
}
