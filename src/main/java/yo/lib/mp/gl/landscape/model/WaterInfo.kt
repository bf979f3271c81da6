package yo.lib.mp.gl.landscape.model

import rs.lib.mp.pixi.Rectangle

/**
 * Water of a landscape. maskRect is the water area in [0, 1] of the picture; null means all of it.
 */
class WaterInfo(private val maskRect: Rectangle? = null) {
    fun getMaskRect() = maskRect
}
