package ui.holder

/**
 * The rows of one [Partition] of an [EntityAdapter].
 */
abstract class DataSource {
    abstract fun count(): Int

    abstract fun rowAt(position: Int): EntityItem

    companion object {
        /** A source with no rows, given to a partition that has nothing to show. */
        @JvmField
        val EMPTY: DataSource = NoRows()

        /** The source of a partition that was given none yet: no rows, and not counted as loaded. */
        @JvmField
        val NONE: DataSource = NoRows()
    }

    private class NoRows : DataSource() {
        override fun count(): Int = 0

        override fun rowAt(position: Int): EntityItem = throw IndexOutOfBoundsException("Invalid position: $position.")
    }
}
