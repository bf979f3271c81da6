/*
 * Subclasses set the animated values on the shared animator and react to its updates. The base
 * class sets the duration, starts and cancels the animator, and turns Animator callbacks into
 * Tween listener calls.
 */
package animation

import android.animation.Animator
import android.animation.ValueAnimator

/**
 * An animation of one value over time, run by Android's animator on the main looper.
 */
abstract class Tween {
    interface Listener {
        fun onAnimationStart(animation: Tween)
        fun onAnimationEnd(animation: Tween)
        fun onAnimationCancel(animation: Tween)
        fun onAnimationRepeat(animation: Tween)
    }

    /**
     * Shared with subclasses, which set its values and add update listeners. Every listener added
     * through addListener is attached here too.
     */
    protected val animator = ValueAnimator()

    fun setDuration(ms: Long) {
        animator.duration = ms
    }

    fun addListener(listener: Listener) {
        // Captured because inside the object expression `this` would mean the AnimatorListener,
        // and each callback must report this Tween.
        val tween = this
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) = listener.onAnimationStart(tween)
            override fun onAnimationEnd(animation: Animator) = listener.onAnimationEnd(tween)
            override fun onAnimationCancel(animation: Animator) = listener.onAnimationCancel(tween)
            override fun onAnimationRepeat(animation: Animator) = listener.onAnimationRepeat(tween)
        })
    }

    fun isRunning(): Boolean = animator.isRunning

    fun start() {
        animator.start()
    }

    fun cancel() {
        animator.cancel()
    }

    /**
     * Listeners are removed before cancelling, so a running animation's cancel and end callbacks
     * reach no listener during disposal.
     */
    fun dispose() {
        animator.removeAllListeners()
        animator.cancel()
    }
}
