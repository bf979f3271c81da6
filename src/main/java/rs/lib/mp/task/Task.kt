/*
 * Base class of the jobs in this package. Subclasses override the do* hooks, and the flags record
 * progress, so each way of finishing runs at most once.
 */
package rs.lib.mp.task

import a5.Signal
import core.Threads
import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.thread.ThreadController

/**
 * An asynchronous job: start() runs doInit() and doStart(); the job ends once with done(),
 * errorFinish() or cancel(), and then tells doFinish(), onFinishSignal and onFinishCallbackFun.
 * It belongs to the thread it was created on.
 */
abstract class Task {
    var name: String? = null
    /**
     * Captured at construction; subclasses post their results back through it.
     */
    val threadController: ThreadController = Threads.controller()
    var onFinishCallbackFun: ((TaskEvent) -> Unit)? = null
    val onStartSignal = Signal<Event>()
    val onFinishSignal = Signal<Event>()
    var error: RsError? = null
        private set
    var isStarted = false
        private set
    var isFinished = false
        private set
    var isCancelled = false
        private set
    var isDisposed = false
        private set

    /**
     * False before the finish, after cancel() and after errorFinish().
     */
    val isSuccess: Boolean
        get() = isFinished && !isCancelled && error == null

    fun isRunning(): Boolean = isStarted && !isFinished

    fun start() {
        // A task runs once; a second start() throws IllegalStateException.
        check(!isStarted) { "task already started, name=$name" }
        isStarted = true
        onStartSignal.dispatch(TaskEvent(this))
        doInit()
        // doInit() may already have finished the task, for example through done() or cancel();
        // then doStart() is skipped.
        if (!isFinished) doStart()
    }

    fun done() {
        finish()
    }

    fun errorFinish(e: RsError) {
        if (isFinished) return
        error = e
        finish()
    }

    fun cancel() {
        // Cancelling an unstarted task only marks it cancelled and finished; doCancel() runs for
        // started tasks alone.
        if (isFinished) return
        isCancelled = true
        if (isStarted) doCancel()
        finish()
    }

    fun dispose() {
        if (isDisposed) return
        // A running task is cancelled first, so its listeners still hear the finish.
        if (isRunning()) cancel()
        isDisposed = true
    }

    protected open fun doInit() {
    }

    protected open fun doStart() {
    }

    protected open fun doCancel() {
    }

    protected open fun doFinish(e: TaskEvent) {
    }

    private fun finish() {
        // done() has no check of its own; this one ignores a second finish.
        if (isFinished) return
        isFinished = true
        val e = TaskEvent(this)
        // Hook first, then signal listeners, then the callback; isFinished is already true for all
        // of them.
        doFinish(e)
        onFinishSignal.dispatch(e)
        onFinishCallbackFun?.invoke(e)
    }

    override fun toString(): String = "${javaClass.simpleName}($name)"
}
