/*
 * Worker loop that takes the next task from a TaskQueue under the queue's lock, runs it, and exits
 * when nextTask returns null. At FINE level it logs the start, and then either the finish or the
 * failure with the elapsed time from the backend clock.
 */
package app.task

import app.lookup.NimsTypeLookup
import java.util.logging.Level
import java.util.logging.Logger

class TaskRunner(val taskQueue: TaskQueue) : Runnable {

  override fun run() {
    while (true) {
      val task: Task = synchronized(taskQueue) {
        taskQueue.nextTask()
      } ?: return

      val logger: Logger = taskQueue.logger
      // A task handed out here must already have its group set, or this line throws.
      val tag: TaskGroup = task.queue!!
      val loggable = logger.isLoggable(Level.FINE)
      // The start time is only read when FINE logging was enabled at the start of this task.
      var startedNs: Long = -1L
      if (loggable) {
        startedNs = tag.taskQueue.backend.nanoTime()
        NimsTypeLookup.logTask(logger, task, tag, "starting")
      }

      try {
        try {
          taskQueue.runTask(task)
        } catch (e: Throwable) {
          // Keep the worker loop alive by re-executing this runnable before the failure propagates.
          synchronized(taskQueue) {
            taskQueue.backend.execute(taskQueue, this)
          }
          // The failure is rethrown after rescheduling, so this runner's loop stops and the
          // logging below still sees it.
          throw e
        }
      } catch (e: Throwable) {
        if (loggable) {
          val endNs: Long = tag.taskQueue.backend.nanoTime() - startedNs
          NimsTypeLookup.logTask(logger, task, tag, "failed a run in ${NimsTypeLookup.formatDuration(endNs)}")
        }
        throw e
      }

      if (loggable) {
        val endNs: Long = tag.taskQueue.backend.nanoTime() - startedNs
        NimsTypeLookup.logTask(logger, task, tag, "finished run in ${NimsTypeLookup.formatDuration(endNs)}")
      }
    }
  }
}
