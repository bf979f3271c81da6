package rs.lib.mp.task

import rs.lib.mp.RsError
import core.Logger
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener

/**
 * Runs a task but waits for it no longer than the timeout: then it finishes on its own, and the
 * task goes on in the background.
 */
class TimeoutTask(private val timeoutMs: Long, private val task: Task) : Task() {
    override fun doStart() {
        task.onFinishSignal.add(EventListener<Event> {
            if (!isFinished) {
                if (task.isSuccess) done() else errorFinish(task.error ?: RsError("error", "task failed: $task"))
            }
        })
        threadController.postDelayed(timeoutMs) {
            if (!isFinished) {
                Logger.warning("TimeoutTask: $task still running after $timeoutMs ms")
                done()
            }
        }
        task.start()
    }

    override fun doCancel() {
        task.cancel()
    }
}
