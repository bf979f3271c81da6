package timer

import a5.Signal
import android.os.Handler
import android.os.Looper
import rs.lib.mp.event.Event

/**
 * Ticks after each delay, as many times as the repeat count, on the main looper.
 */
class HideTimer(private val delayMs: Long, private val repeatCount: Int) {
    val onTick = Signal<Event>()
    private val handler = Handler(Looper.getMainLooper())
    private var running = false
    private var count = 0
    private val tick = Runnable { onTimer() }

    fun isRunning(): Boolean = running

    fun start() {
        if (running) return
        running = true
        handler.postDelayed(tick, delayMs)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }

    fun reset() {
        stop()
        count = 0
    }

    private fun onTimer() {
        count++
        // Stopped before the tick is told, so a listener sees the timer no longer running.
        if (count >= repeatCount) running = false else handler.postDelayed(tick, delayMs)
        onTick.dispatch(Event())
    }
}
