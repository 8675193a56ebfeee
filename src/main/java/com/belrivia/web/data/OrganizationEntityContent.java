package com.belrivia.web.data;

import com.belrivia.util.EntityType;

import app.immutable.ImmutableSet;

/**
 * A structure that represents a resource with an organization.
 */
@SuppressWarnings("CanBeFinal")
public abstract class OrganizationEntityContent extends ResourceContent {

    /**
     * A builder to construct instances based on a resource type.
     *
     * @param <T>
     * The resource type.
     */
    public static abstract class Builder<T extends OrganizationEntityContent> extends ResourceContent.Builder<T> {

        /**
         * May remain null; getOrganization then returns null.
         */
        private OrganizationContent organization;
        private ImmutableSet<IncidentQualification> qualifications;

        /**
         * The constructor used by implementing types.
         *
         * @param entity The entity type.
         */
        public Builder(EntityType entity) {

            super(entity);
            // Unchecked cast of the shared empty set, so the field is never null.
            this.qualifications = (ImmutableSet<IncidentQualification>) ImmutableSet.EMPTY;
        }

        /**
         * Sets the organization.
         *
         * @param organization
         * The organization or {@code null}.
         */
        public Builder<T> setOrganization(OrganizationContent organization) {

            // Null is stored as given. Unlike qualifications, there is no substitute value.
            this.organization = organization;
            return this;
        }

        /**
         * Sets the qualifications.
         *
         * @param qualifications
         * A set of qualifications, or {@code null} for an empty set. Each reference is used
         * directly.
         */
        public Builder<T> setQualifications(ImmutableSet<IncidentQualification> qualifications) {

            // Null becomes the shared empty set, so getQualifications never returns null. A
            // non-null set is stored by reference.
            this.qualifications = qualifications != null ? qualifications : (ImmutableSet<IncidentQualification>) ImmutableSet.EMPTY;
            return this;
        }
    }

    /**
     * Only the builder constructor assigns this field; the other constructors leave it null.
     */
    private OrganizationContent organization;
    private final ImmutableSet<IncidentQualification> qualifications;

    /**
     * The default constructor.
     *
     * @param entity The entity type.
     */
    public OrganizationEntityContent(EntityType entity) {

        super(entity);

        // Starts as the shared empty set so that getQualifications never returns null.
        this.qualifications = (ImmutableSet<IncidentQualification>) ImmutableSet.EMPTY;
    }

    /**
     * The constructor used by implementing types to build a new
     * instance bearing an ID.
     *
     * @param entity The entity type.
     * @param id The ID of the entity.
     */
    public OrganizationEntityContent(EntityType entity, long id) {

        super(entity, id);
        this.qualifications = (ImmutableSet<IncidentQualification>) ImmutableSet.EMPTY;
    }

    /**
     * The constructor used by the builder types.
     *
     * @param builder The builder of an implementing class.
     */
    public OrganizationEntityContent(OrganizationEntityContent.Builder<?> builder) {

        super(builder);

        this.organization = builder.organization;
        this.qualifications = builder.qualifications;
    }

    /**
     * Gets the organization associated with the resource.
     *
     * @return An organization or {@code null}.
     */
    public final OrganizationContent getOrganization() {
        return this.organization;
    }

    /**
     * Gets the qualifications assigned to the resource.
     *
     * @return An immutable set.
     */
    public final ImmutableSet<IncidentQualification> getQualifications() {
        return this.qualifications;
    }
}
