package com.belrivia.web.data

import app.values.NormalizedString
import com.google.gson.annotations.SerializedName
import com.belrivia.util.EntityType

/**
 * A resource inside a plan.
 *
 * @property  entityType      The entity type.
 * @property  assignmentId    The ID of the parent assignment.
 * @property  id              The ID.
 * @property  identityCode    The identity code.
 * @property  organizationId  The organization ID.
 */
abstract class PlannedResource @JvmOverloads constructor(
        @Transient
        val entityType: EntityType,
        @field:SerializedName("PlanAssignmentID")
        val assignmentId: NumericId = NumericId.empty(),
        @field:SerializedName("PK")
        val id: NumericId = NumericId.empty(),
        val identityCode: NormalizedString = NormalizedString.EMPTY,
        @field:SerializedName("OrganizationPK")
        val organizationId: NumericId = NumericId.empty())
