/*
 * Named unit of work whose group and next run time in nanoseconds start unset.
 */
package app.task

abstract class Task(val taskName: String, val daemon: Boolean) {
  var queue: TaskGroup? = null
  var nextExecuteNs = -1L

  override fun toString(): String {
    return taskName
  }

  abstract fun runOnce(): Long
}
