package com.belrivia.web.sync;

import app.values.EntityDescriptor;

import com.belrivia.web.data.ResourceRequestContent;

/**
 * Data used to synchronize one entity.
 */
public final class EntitySyncData {

	/**
	 * Keeps track of the entity.
	 */
	private final EntityDescriptor localEntity;

	/**
	 * The version of data the local content provider has, as the date and time of the last change,
	 * in Unix time.
	 */
	private final long version;

	/**
	 * The data that is requested to be returned.
	 */
	private final ResourceRequestContent requestContent;

	/**
	 * Creates a new instance of this class.
	 *
	 * @param localEntity Describes the local entity whose data is being synchronized.
	 * @param version The version of data the local content provider has, as the date and time of
	 *                the last change, in Unix time.
	 * @param requestContent The data that is requested to be returned.
	 */
	public EntitySyncData(EntityDescriptor localEntity, long version,
								 ResourceRequestContent requestContent) {

		// Both the entity and the request content are required.
		if (localEntity == null) {
			throw new NullPointerException("localEntity is null.");
		}
		if (requestContent == null) {
			throw new NullPointerException("requestContent is null.");
		}

		this.localEntity = localEntity;
		// Negative versions are clamped, so -5 is stored as 0 and the version is never below zero.
		this.version = (version < 0L) ? 0L : version;
		this.requestContent = requestContent;
	}

	/**
	 * Gets the entity.
	 *
	 * @return An entity identifier.
	 */
	public EntityDescriptor getLocalEntity() {
		return localEntity;
	}

	/**
	 * Gets the data that is requested to be returned.
	 *
	 * @return The data that is requested to be returned.
	 */
	public ResourceRequestContent getRequestContent() {
		return requestContent;
	}

	/**
	 * Gets the version of data the local content provider has, as the date and time of the last
	 * change, in Unix time.
	 *
	 * @return A Unix time value.
	 */
	public long getVersion() {
		return version;
	}
}
