package ui.holder

import app.values.EntityDescriptor

/**
 * Reacts to the rows of an [EntityAdapter]: a click on a row, a check about to change (false
 * vetoes it), and a changed set of checked items.
 */
interface EntityListener {
    fun openMemberResource(entity: EntityDescriptor)

    fun canRemoveMember(member: EntityDescriptor): Boolean

    fun onSelectionChanged(adapter: EntityAdapter)
}
