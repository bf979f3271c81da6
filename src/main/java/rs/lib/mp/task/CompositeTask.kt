package rs.lib.mp.task

import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener

/**
 * Starts all its children together and finishes when the last one has; it succeeds only when
 * every child did. Children may be added in doInit() or while running.
 */
open class CompositeTask : Task() {
    private val children = ArrayList<Task>()

    private val childListener = EventListener<Event> { onChildFinish() }

    fun add(task: Task) {
        children.add(task)
        if (isRunning()) startChild(task)
    }

    override fun doStart() {
        if (children.isEmpty()) {
            done()
            return
        }
        for (child in children.toList()) {
            if (isFinished) return
            startChild(child)
        }
    }

    override fun doCancel() {
        for (child in children.toList()) {
            child.onFinishSignal.remove(childListener)
            child.cancel()
        }
    }

    private fun startChild(child: Task) {
        child.onFinishSignal.add(childListener)
        if (!child.isStarted) child.start() else if (child.isFinished) onChildFinish()
    }

    private fun onChildFinish() {
        if (isFinished || children.any { !it.isFinished }) return
        val failed = children.firstOrNull { !it.isSuccess }
        if (failed == null) {
            done()
        } else {
            errorFinish(failed.error ?: RsError("error", "child failed: $failed"))
        }
    }
}
