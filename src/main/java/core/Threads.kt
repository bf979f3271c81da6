package core

import android.os.HandlerThread
import android.os.Looper
import rs.lib.mp.thread.ThreadController

/**
 * The app's threads: the main thread, which also stands for the GL thread, and one worker.
 */
object Threads {
    private var mainController: ThreadController? = null
    private var workerThread: HandlerThread? = null
    private var workerController: ThreadController? = null

    val main: ThreadController
        get() {
            val looper = Looper.getMainLooper()
            val c = mainController
            if (c != null && c.looper == looper) return c
            return ThreadController(looper).also { mainController = it }
        }

    val worker: ThreadController
        @Synchronized get() {
            val thread = workerThread
            val c = workerController
            if (thread != null && c != null && thread.isAlive) return c
            val t = HandlerThread("worker").apply { start() }
            workerThread = t
            return ThreadController(t.looper).also { workerController = it }
        }

    /**
     * The controller of the current thread: the worker's on the worker, else the main one.
     */
    fun controller(): ThreadController {
        val w = workerController
        if (w != null && w.isThisThread()) return w
        return main
    }

    /**
     * Throws unless called on the main (GL) thread.
     */
    fun checkThread() {
        main.checkThread()
    }
}
