package com.belrivia.web.data;

import android.os.Parcel;

import com.belrivia.util.EntityType;

import com.google.gson.annotations.SerializedName;
import app.values.EntityDescriptor;

/**
 * The base class of all entity content types.
 */
public abstract class EntityContent {

    /**
     * entityType and entityDescriptor are transient. Only the ID and PK fields carry the JsonName
     * "ID" and "PK".
     */
    private final transient EntityType entityType;
    @SerializedName("ID")
    private final NumericId id;
    private transient EntityDescriptor entityDescriptor;
    @SerializedName("PK")
    private final NumericId pk;

    /**
     * @param entityType The entity type.
     * @throws NullPointerException if {@code entityType} is {@code null}.
     * @throws NullPointerException if {@code id} is {@code null}.
     * @throws NullPointerException if {@code pk} is {@code null}.
     */
    private EntityContent(final EntityType entityType, final NumericId id, final NumericId pk) {

        // A null argument throws NullPointerException. The ID is preferred over the PK for the
        // descriptor.
        if (entityType == null) {
            throw new NullPointerException("entityType is null.");
        }

        if (id == null) {
            throw new NullPointerException("id is null.");
        }

        if (pk == null) {
            throw new NullPointerException("pk is null.");
        }

        this.entityType = entityType;
        this.id = id;
        this.pk = pk;

        long entityId;
        if (id.isPresent()) {
            entityId = id.getAsLong();
        } else if (pk.isPresent()) {
            entityId = pk.getAsLong();
        } else {
            // With neither an ID nor a PK, the descriptor stays null and is built later by
            // getEntityDescriptor.
            return;
        }

        entityDescriptor = new EntityDescriptor(entityType, entityId);

    }

    /**
     * Returns an entity content instance.
     *
     * @param entityType The entity type.
     * @param entityId The ID or PK of the given entity type.
     * @return An entity content instance.
     * @throws NullPointerException if {@code entityType} is {@code null}.
     * @throws UnsupportedOperationException if the entity type is unsupported.
     */
    public static EntityContent create(final EntityType entityType, final long entityId) {
        if (entityType == null) {
            throw new NullPointerException("entityType must not be null.");
        }
        // Only these six types are supported; any other type throws UnsupportedOperationException.
        // AssignmentContent(long) stores the value as the PK.
        switch (entityType) {
            case ORGANIZATION:
                return new OrganizationContent(entityId);
            case PATIENT:
                return new PatientContent(entityId);
            case RESPONDER:
                return new ResponderContent(entityId);
            case EQUIPMENT:
                return new EquipmentContent(entityId);
            case ASSIGNMENT:
                return new AssignmentContent(entityId);
            case TEAM:
                return new TeamContent(entityId);
        }
        throw new UnsupportedOperationException("Unsupported entity type.");
    }

    /**
     * Gets the entity type.
     *
     * @return The entity type.
     */
    public final EntityType getEntityType() {
        return entityType;
    }

    /**
     * Gets the identity code of the entity.
     *
     * @return The identity code of the entity.
     */
    public abstract String getIdentityCode();

    /**
     * Gets the entity ID. If the ID is missing, the PK is returned.
     *
     * @return The entity ID.
     */
    public final NumericId getId() {
        // The ID takes precedence. When both are empty, the returned PK is empty too.
        return id.isPresent() ? id : pk;
    }

    /**
     * Gets the entity descriptor.
     *
     * @return The entity descriptor.
     */
    public final EntityDescriptor getEntityDescriptor() {
        if (entityDescriptor == null) {
            // Built on first use when the constructor had neither an ID nor a PK.
            entityDescriptor = new EntityDescriptor(entityType, getId().getAsLong());
        }
        return entityDescriptor;
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * Writes the properties of this class to a parcel.
     */
    public void writeToParcel(final Parcel out, final int flags) {
        // Writes the type code, then the ID, then the PK. The Parcel constructor reads them in
        // this same order.
        out.writeInt(entityType.getCode());
        id.writeToParcel(out, flags);
        pk.writeToParcel(out, flags);
    }

    /**
     * Creates an instance of {@code EntityContent} with an unspecified ID and PK.
     */
    public EntityContent(final EntityType entityType) {
        this(entityType, NumericId.empty(), NumericId.empty());
    }

    /**
     * Creates an instance of {@code EntityContent} with a specified ID or PK.
     *
     * @param entityType The entity type.
     * @param id The entity ID or PK.
     * @param useEntityId {@code true} if the entity ID is to be used, otherwise, {@code false}.
     */
    public EntityContent(final EntityType entityType, final long id, final boolean useEntityId) {

        if (entityType == null) {
            throw new NullPointerException("entityType is null.");
        }

        this.entityType = entityType;

        // Validity is decided by NumericId.of. An absent result throws IllegalArgumentException
        // before any field is set.
        final NumericId _id = NumericId.of(id);
        if (!_id.isPresent()) {
            throw new IllegalArgumentException("id is invalid.");
        }

        // Built eagerly, since the value has just been checked as present.
        entityDescriptor = new EntityDescriptor(entityType, id);
        // Only one of id and pk holds the value; the other stays empty.
        if (useEntityId) {
            this.id = _id;
            this.pk = NumericId.empty();
        } else {
            this.id = NumericId.empty();
            this.pk = _id;
        }
    }

    /**
     * Creates an instance of {@code EntityContent} from a builder.
     */
    public EntityContent(final Builder<?> builder) {
        // Runs the same null checks and descriptor logic as the private constructor.
        this(Builder.getEntityTypeOf(builder), Builder.getIdOf(builder), Builder.getPkOf(builder));
    }

    /**
     * Creates an instance of {@code EntityContent} from a parcel.
     */
    public EntityContent(final Parcel in) {
        // The type code read from the parcel goes through EntityType.checkCode before use.
        this(EntityType.checkCode(in.readInt()), NumericId.CREATOR.createFromParcel(in), NumericId.CREATOR.createFromParcel(in));
    }

    /**
     * Creates an instance of {@code EntityContent} by copying the properties of another instance.
     *
     * @param entityContent The instance to be copied.
     */
    public EntityContent(final EntityContent entityContent) {
        // Shares the source's NumericId instances, and the descriptor is recomputed rather than
        // copied.
        this(entityContent.entityType, entityContent.id, entityContent.pk);
    }

    /**
     * A builder that creates entity content instances.
     *
     * @param <T> The entity content type.
     */
    public static abstract class Builder<T extends EntityContent> {

        private final EntityType entityType;
        private final boolean useIdOverPk;
        private NumericId id, pk;

        /**
         * @param useIdOverPk {@code true} if a given ID is set as the ID instead of the PK,
         * otherwise, {@code false}.
         */
        public Builder(final EntityType entityType, final boolean useIdOverPk) {

            if (entityType == null) {
                // The builder throws IllegalArgumentException for a null type, while the content
                // constructors throw NullPointerException.
                throw new IllegalArgumentException("The entity type must not be null.");
            }

            this.entityType = entityType;
            this.useIdOverPk = useIdOverPk;

            this.id = NumericId.empty();
            this.pk = NumericId.empty();

        }

        /**
         * These static accessors let the EntityContent constructor read the builder's private
         * state.
         */
        public static EntityType getEntityTypeOf(final Builder<?> builder) {
            return builder.entityType;
        }

        public static NumericId getIdOf(final Builder<?> builder) {
            return builder.id;
        }

        public static NumericId getPkOf(final Builder<?> builder) {
            return builder.pk;
        }

        public abstract T build();

        /**
         * Each call resets both fields, so only the last valid ID survives. It is stored as the ID
         * or as the PK, depending on useIdOverPk.
         */
        public Builder<T> setId(final long id) {
            final NumericId _id = NumericId.of(id);
            if (!_id.isPresent()) {
                throw new IllegalArgumentException("The ID is invalid.");
            }
            if (useIdOverPk) {
                this.id = _id;
                this.pk = NumericId.empty();
            } else {
                this.id = NumericId.empty();
                this.pk = _id;
            }
            return this;
        }

        public abstract String getIdentityCode();

    }

}
