package ui.holder

/**
 * The rows of one [Partition] of an [EntityAdapter].
 */
abstract class DataSource {
    abstract fun count(): Int

    abstract fun rowAt(position: Int): EntityItem

    companion object {
        /** A source with no rows, used until a partition gets its own. */
        @JvmField
        val EMPTY: DataSource = object : DataSource() {
            override fun count(): Int = 0

            override fun rowAt(position: Int): EntityItem = throw IndexOutOfBoundsException("Invalid position: $position.")
        }
    }
}
