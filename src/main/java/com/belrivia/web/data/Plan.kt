package com.belrivia.web.data

import app.immutable.ImmutableList
import com.google.gson.annotations.SerializedName

/**
 * Plan information for an identity.
 */
class Plan {
    /**
     * The equipment.
     */
    val equipment: ImmutableList<PlannedEquipment> = ImmutableList.of()

    /**
     * A list of the organizations.
     */
    val organizations: ImmutableList<PlannedOrganization> = ImmutableList.of()

    /**
     * A list of the parents, which contains the assignments and teams.
     */
    @SerializedName("Assignments")
    val parents: ImmutableList<PlannedParent> = ImmutableList.of()

    /**
     * A list of the responders.
     */
    val responders: ImmutableList<PlannedResponder> = ImmutableList.of()
}
