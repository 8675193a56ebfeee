package com.belrivia.web.data

/**
 * Wrapper for the entity of a history event.
 *
 * @param[entity] [EntityContent] object to which the entity corresponds.
 * @param[key] [NodeReference] for the entity.
 * @param[verified] [VerifiedResult] for the entity.
 */
class EntityWrapper(
    entity: EntityContent? = null,
    val key: NodeReference? = null,
    private val verified: VerifiedResult? = null) {

    /**
     * At most one of these is non-null, namely the field matching the entity's class.
     */
    private val assignment: AssignmentContent?
    private val company: TeamContent?
    private val equipment: EquipmentContent?
    private val patient: PatientContent?
    private val responder: ResponderContent?

    /**
     * Returns the wrapped entity content, or null if none is set.
     */
    val entity: EntityContent?
        get() {
            // The cast gives the elvis chain the common type EntityContent?, which yields null
            // when no entity was given.
            @Suppress("USELESS_CAST")
            return assignment
                    ?: company
                    ?: equipment
                    ?: patient
                    ?: responder
                    ?: null as EntityContent?
        }

    init {
        var assignment: AssignmentContent? = null
        var equipment: EquipmentContent? = null
        var patient: PatientContent? = null
        var responder: ResponderContent? = null
        var company: TeamContent? = null

        // A null entity leaves all five fields null. A class matching several branches is stored
        // by the first one, and any other EntityContent type throws IllegalArgumentException.
        if (entity != null) {
            when (entity) {
                is AssignmentContent -> assignment = entity
                is EquipmentContent -> equipment = entity
                is PatientContent -> patient = entity
                is ResponderContent -> responder = entity
                is TeamContent -> company = entity
                else -> throw IllegalArgumentException("Class of entity is not supported.")
            }
        }

        this.assignment = assignment
        this.equipment = equipment
        this.patient = patient
        this.responder = responder
        this.company = company
    }
}
