package animation

import rs.lib.mp.pixi.GlDisplayObject

/**
 * Moves a display object's x from where it is to the target value.
 */
class PositionTween(private val target: GlDisplayObject) : Tween() {
    private var targetValue = 0f

    init {
        animator.addUpdateListener { target.x = it.animatedValue as Float }
    }

    fun setTargetValue(value: Float) {
        targetValue = value
        animator.setFloatValues(target.x, value)
    }
}
