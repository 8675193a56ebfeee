package com.belrivia.web.data

import app.values.NormalizedString
import com.google.gson.annotations.SerializedName
import com.belrivia.util.EntityType
import java.util.Date

/**
 * A parent inside a plan.
 */
class PlannedParent {
    /**
     * The ID of the parent assignment.
     */
    @SerializedName("ParentPlanAssignmentID")
    val assignmentId: NumericId = NumericId.empty()

    /**
     * Whether or not this is active.
     */
    @SerializedName("CheckedIn")
    var isActive = false
        /**
         * Gson fills the CheckedIn value into the backing field by reflection, so the private
         * setter only keeps other code from changing it. PlannedTeam takes the inverse of this
         * flag as isPlanned, so a checked-in team counts as not planned.
         */
        private set

    /**
     * The ID.
     */
    @SerializedName("PlanAssignmentID")
    val id: NumericId = NumericId.empty()

    /**
     * The identity code.
     */
    val identityCode: NormalizedString = NormalizedString.EMPTY

    /**
     * The name.
     */
    val name: String = ""

    /**
     * The organization ID.
     */
    @SerializedName("OrganizationPK")
    val organizationId: NumericId = NumericId.empty()

    /**
     * The start time.
     */
    private var startTime: Date? = null

    /**
     * The start time in milliseconds, or 0 if there is none.
     */
    val startTimeAsMillis: Long
        get() = startTime?.time ?: 0L

    /**
     * The entity type.
     */
    val entityType: EntityType?
        get() = _entityType ?: ReferenceTraxTypeKt.traxTypeToEntityType(referenceTraxTypeId).also { _entityType = it }

    /**
     * The locally-cached entity type.
     */
    @Transient
    private var _entityType: EntityType? = null

    /**
     * The entity type, which can be retrieved via a property.
     */
    @field:SerializedName("ReferenceTraxTypeID")
    private var referenceTraxTypeId = 0
}
