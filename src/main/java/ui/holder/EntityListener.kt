package ui.holder

import app.values.EntityDescriptor

/**
 * Receives the user's interaction with the rows of an [EntityAdapter].
 */
interface EntityListener {
    /** A row was clicked outside its image, while the adapter is not in selection mode. */
    fun openMemberResource(entity: EntityDescriptor)

    /** Asked before a row's check toggles; false vetoes the toggle. */
    fun canRemoveMember(member: EntityDescriptor): Boolean

    /** The set of checked rows changed. */
    fun onSelectionChanged(adapter: EntityAdapter)
}
