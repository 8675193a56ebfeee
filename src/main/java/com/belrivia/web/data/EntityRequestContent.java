package com.belrivia.web.data;

import java.util.UUID;

import com.google.gson.annotations.SerializedName;
import app.values.StringUtils;

/**
 * The base class of the content sent in a web request body that has an entity UUID or IC.
 */
public class EntityRequestContent {

    /**
     * Each constructor sets only one of id and identity; the other is left empty or "".
     */
    @SerializedName("ID")
    final NumericId id;
    final String identity;

    /**
     * @param uuid The UUID of the entity.
     * @throws NullPointerException if {@code uuid} is {@code null}.
     */
    public EntityRequestContent(final UUID uuid) {
        if (uuid == null) {
            throw new NullPointerException("uuid is null.");
        }
        this.id = NumericId.empty();
        // The identity is the UUID's standard string form.
        this.identity = uuid.toString();
    }

    /**
     * @param identity The identity of the entity.
     * @throws IllegalArgumentException if {@code identity} is {@code null} or blank.
     */
    public EntityRequestContent(final String identity) {
        if (StringUtils.isBlank(identity)) {
            throw new IllegalArgumentException("Invalid identity string.");
        }
        this.identity = identity;
        this.id = NumericId.empty();
    }

    /**
     * @param id The ID of the entity.
     * @throws IllegalArgumentException if {@code id} is invalid.
     */
    public EntityRequestContent(final long id) {
        // The field is assigned before the check, but an invalid ID still throws from the
        // constructor.
        this.id = NumericId.of(id);
        this.identity = "";
        if (!this.id.isPresent()) {
            throw new IllegalArgumentException("id is invalid.");
        }
    }

    public NumericId getId() {
        return id;
    }

    public String getIdentity() {
        String _identity = identity;
        // Throws IllegalStateException when the content was built from a numeric ID, because
        // identity is "" in that case.
        if (_identity.isEmpty()) {
            throw new IllegalStateException("The identity has not been set.");
        }
        return _identity;
    }

    public static EntityRequestContent forIncident(final UUID incidentUuid) {
        // Identifies the incident by its UUID string; the ID stays empty.
        return new EntityRequestContent(incidentUuid);
    }

}
