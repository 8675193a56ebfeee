package ui.holder

import app.values.EntityDescriptor
import app.values.EntityIdentity2

/**
 * One row of an [EntityAdapter]: the entity, its three lines of text, the identity its image is
 * loaded from and its verification status (0 none, 1 good, 2 warning, 3 bad).
 */
interface EntityItem {
    val entity: EntityDescriptor
    val details: EntityIdentity2?
    val name: String?
    val subtitle: String?
    val description: String?
    val flags: Int

    /** Called when the row is bound. */
    fun onSelectionToggled()

    /** Called before a patient row is bound. */
    fun prepareTriage() {}

    fun release()
}
