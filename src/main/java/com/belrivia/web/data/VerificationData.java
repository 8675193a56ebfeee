/*
 * Holds the verification result the service returns: an optional tag identity, an optional
 * expiration date and the tag's entities. Both null and the all-zero UUID count as having no tag
 * ID. The getters for the tag ID and the date throw when the value is absent, so callers check
 * hasTagId or hasExpirationDate first.
 */
package com.belrivia.web.data;

import java.util.Date;
import java.util.UUID;

import com.google.gson.annotations.SerializedName;

import app.immutable.ImmutableList;

/**
 * Represents the verification content returned by the service.
 */
public final class VerificationData
{
    @SerializedName("ExpireDate")
    private final Date expirationDate;

    private final ImmutableList<TagEntity> entities;

    @SerializedName("Identity")
    private final UUID tagId;

    public ImmutableList<TagEntity> getEntities()
    {
        return entities;
    }

    public Date getExpirationDate()
    {
        if (expirationDate == null) {
            throw new IllegalStateException("The expiration date is not set.");
        }
        // Returns a clone so that callers cannot change the stored date through the object they
        // receive.
        return (Date)expirationDate.clone();
    }

    public long getExpirationDateAsMillis()
    {
        if (expirationDate == null) {
            throw new IllegalStateException("The expiration date is not set.");
        }
        return expirationDate.getTime();
    }

    public UUID getTagId()
    {
        if (!hasTagId()) {
            throw new IllegalStateException("The tag ID is not set.");
        }
        return tagId;
    }

    public boolean hasExpirationDate()
    {
        return (expirationDate != null);
    }

    public boolean hasTagId()
    {
        // Mirrors the constructor's rule that a UUID with both halves zero counts as absent. This
        // also covers a value that Gson wrote straight into the field.
        return (tagId != null && (tagId.getMostSignificantBits() != 0 ||
            tagId.getLeastSignificantBits() != 0));
    }

    /**
     * Initializes a new instance of the {@link VerificationData} class.
     *
     * @throws java.lang.IllegalArgumentException
     *     {@code entities} is empty.
     * @throws java.lang.NullPointerException
     *     {@code entities} is null.
     */
    public VerificationData(UUID tagId, Date expirationDate,
        ImmutableList<TagEntity> entities)
    {
        // The list must hold at least one entity. The no-argument constructor skips this check and
        // starts with an empty list.
        if (entities == null) {
            throw new NullPointerException("entities is null.");
        }
        if (entities.isEmpty()) {
            throw new IllegalArgumentException("entities is empty.");
        }

        if (tagId == null || (tagId.getMostSignificantBits() == 0 &&
            tagId.getLeastSignificantBits() == 0)) {
            // Treat zero values as null.
            this.tagId = null;
        }
        else {
            this.tagId = tagId;
        }

        this.expirationDate = expirationDate;
        this.entities = entities;
    }

    /**
     * Reserved for serialization.
     */
    public VerificationData()
    {
        expirationDate = null;
        // The shared empty list keeps getEntities from returning null before deserialization fills
        // the field.
        entities = (ImmutableList<TagEntity>) ImmutableList.EMPTY;
        tagId = null;
    }
}
