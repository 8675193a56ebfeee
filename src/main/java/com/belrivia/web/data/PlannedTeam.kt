package com.belrivia.web.data

import com.belrivia.util.EntityType

/**
 * A team (company) from a plan.
 */
class PlannedTeam : PlannedResource {
    /**
     * Whether or not the company is planned.
     */
    val isPlanned: Boolean

    /**
     * Instantiate from a parent.
     */
    constructor(team: PlannedParent) : super(team.entityType!!, team.assignmentId, team.id, team.identityCode, team.organizationId) {
        // Only parents that resolve to TEAM are accepted. A null entity type has already failed at
        // the non-null assertion.
        require(entityType == EntityType.TEAM)

        isPlanned = !team.isActive
    }
}
