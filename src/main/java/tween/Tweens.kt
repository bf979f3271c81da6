/*
 * Makes a PositionTween that drives the given display object.
 */
package tween

import animation.PositionTween
import rs.lib.mp.pixi.GlDisplayObject

object Tweens {
    fun createXTween(target: GlDisplayObject): PositionTween = PositionTween(target)
}
