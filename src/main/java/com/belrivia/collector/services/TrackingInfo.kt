package com.belrivia.collector.services

import app.values.EntityDescriptor

/**
 * Data class aggregating information used for tracking a user's location.
 *
 * @param entity a reference for the source of the events.
 * @param entityName a name associated with the [entity].
 * @param incidentId identifier for the incident which an event is associated with.
 * @param incidentName the name of the incident.
 * @param joinHistoryId the identifier for the join history record tied to this tracking period.
 */
data class TrackingInfo @JvmOverloads constructor(
        val entity: EntityDescriptor,
        val entityName: String,
        val incidentId: Long,
        val incidentName: String,
        val joinHistoryId: Long
)
