package com.belrivia.web.data;

import com.google.gson.annotations.SerializedName;

import app.immutable.ImmutableList;
import app.values.LongArray;

/**
 * A structure to contain the organization permissions of the logged-on user.
 */
public final class OrganizationPermissions {

    /**
     * A simple object to contain an organization ID.
     */
    public static final class OrgDetail {

        /**
         * Serialized as "PK". The default 0 means no ID is bound.
         */
        @SerializedName("PK")
        private final long id;

        @SerializedName("SalID")
        private final SalamanderId salamanderId;

        public OrgDetail() {

            this.id = 0;
            // A null Salamander ID makes getSalamanderId return an empty string.
            this.salamanderId = null;
        }

        /**
         * Gets organization identifier.
         *
         * @return The ID.
         *
         * @throws IllegalStateException
         * When the ID is not available.
         */
        public long getId() {

            final long id = this.id;
            // Only positive values count as a bound ID. Zero and negative values throw, which
            // matches hasId.
            if (id > 0)
                return id;
            else
                throw new IllegalStateException("The ID is not available.");
        }

        /**
         * Gets the Salamander ID of the organization.
         *
         * @return The identity or an empty string.
         */
        public String getSalamanderId() {

            return this.salamanderId != null ? this.salamanderId.getIdentity() : "";
        }

        /**
         * Determines whether an identifier is bound to this object.
         *
         * @return {@code true} when an identifier is bound.
         */
        public boolean hasId() {
            return this.id > 0;
        }
    }

    private final ImmutableList<OrgDetail> details;

    @SerializedName("CreateOrgPKs")
    private final LongArray createOrgIds;

    @SerializedName("DeleteOrgPKs")
    private final LongArray deleteOrgIds;

    @SerializedName("PrintOrgPKs")
    private final LongArray printOrgIds;

    @SerializedName("ReadOrgPKs")
    private final LongArray readOrgIds;

    @SerializedName("UpdateOrgPKs")
    private final LongArray updateOrgIds;

    /**
     * The default constructor.
     */
    public OrganizationPermissions() {

        this.details = (ImmutableList<OrgDetail>) ImmutableList.EMPTY;
        // All five fields start as the same LongArray.EMPTY instance. The permission getters
        // therefore return an empty array rather than null.
        this.createOrgIds = LongArray.EMPTY;
        this.deleteOrgIds = this.createOrgIds;
        this.printOrgIds = this.deleteOrgIds;
        this.readOrgIds = this.printOrgIds;
        this.updateOrgIds = this.readOrgIds;
    }

    /**
     * Gets a list of the IDs for organizations in which the user is permitted to
     * create resources.
     *
     * @return The IDs or an empty array.
     */
    public LongArray getCreatePermissions() {
        return this.createOrgIds;
    }

    /**
     * Gets a list of the IDs for organizations in which the user is permitted
     * to delete resources.
     *
     * @return The IDs or an empty array.
     */
    public LongArray getDeletePermissions() {
        return this.deleteOrgIds;
    }

    public ImmutableList<OrgDetail> getDetails() {
        return this.details;
    }

    /**
     * Gets a list of the IDs for organizations in which the user is permitted
     * to print resources.
     *
     * @return The IDs or an empty array.
     */
    public LongArray getPrintPermissions() {
        return this.printOrgIds;
    }

    /**
     * Gets a list of the IDs for organizations that the user is permitted
     * to read resources.
     *
     * @return The IDs or an empty array.
     */
    public LongArray getReadPermissions() {
        return this.readOrgIds;
    }

    /**
     * Gets a list of the IDs for organizations in which the user is permitted
     * to update resources.
     *
     * @return The IDs or an empty array.
     */
    public LongArray getUpdatePermissions() {
        return this.updateOrgIds;
    }
}
