package ui.holder

/**
 * One titled section of an [EntityAdapter]. The adapter sets its data source and keeps its start
 * position (-1 while empty); dirty marks a partition whose data source has been set.
 */
class Partition(val title: String) {
    var dataSource: DataSource = DataSource.NONE
    var start = -1
    var dirty = false
}
