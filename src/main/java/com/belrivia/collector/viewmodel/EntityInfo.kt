package com.belrivia.collector.viewmodel

import app.values.EntityDescriptor
import app.values.EntityIdentity2

/**
 * Describes the entity that is participating in an incident.
 *
 * @param entity A unique ID that identifies the participating
 * entity.
 * @param details Detailed information about the entity; or,
 * `null` if the details have not been loaded yet.
 */
class EntityInfo(
    /**
     * Gets a unique ID that identifies the participating entity.
     * @return The ID.
     */
    @JvmField val entity: EntityDescriptor,
    /**
     * Gets the detailed information about the participating entity.
     * @return The detailed information; or, `null` if
     * the detailed information has not been loaded yet.
     */
    @JvmField val details: EntityIdentity2?
)
