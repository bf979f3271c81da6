/*
 * Posts blocks to one Looper's thread through a Handler and tells whether the caller is on that
 * thread. dispose() removes the pending blocks.
 */
package rs.lib.mp.thread

import android.os.Handler
import android.os.Looper

/**
 * Runs blocks on the thread of one Looper.
 */
class ThreadController(val looper: Looper) {
    private val handler = Handler(looper)
    private var disposed = false

    /**
     * Blocks posted after dispose() are dropped.
     */
    fun post(block: () -> Unit) {
        if (!disposed) handler.post(block)
    }

    fun postDelayed(delayMs: Long, block: () -> Unit) {
        handler.postDelayed(block, delayMs)
    }

    fun isThisThread(): Boolean = Looper.myLooper() == looper

    fun checkThread() {
        // Throws IllegalStateException naming both threads when called from another thread.
        check(isThisThread()) { "expected thread ${looper.thread.name}, current ${Thread.currentThread().name}" }
    }

    fun isDisposed(): Boolean = disposed

    fun dispose() {
        disposed = true
        handler.removeCallbacksAndMessages(null)
    }
}
