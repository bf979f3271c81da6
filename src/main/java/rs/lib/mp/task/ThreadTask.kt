package rs.lib.mp.task

import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.thread.ThreadController

/**
 * Builds a task on the given thread and runs it there; finishes with that task's outcome, told on
 * the thread this task belongs to.
 */
class ThreadTask(private val thread: ThreadController, private val builder: TaskBuilder) : Task() {
    private var task: Task? = null

    override fun doStart() {
        val owner = threadController
        thread.post {
            if (isFinished) return@post
            val t = builder.build()
            task = t
            t.onFinishSignal.add(EventListener<Event> {
                owner.post {
                    when {
                        isFinished -> {}
                        t.isSuccess -> done()
                        t.isCancelled -> cancel()
                        else -> errorFinish(t.error ?: RsError("error", "task failed: $t"))
                    }
                }
            })
            t.start()
        }
    }

    override fun doCancel() {
        val t = task ?: return
        thread.post { t.cancel() }
    }
}
