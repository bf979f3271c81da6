// Stand-in for the engine's sky model: where the sun and the moon stand on screen, their size and
// colour; it tells its listeners when its landscape context changes.
package sky

import a5.Signal
import landscape.LandscapeContext
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.pixi.Point

class SkyModel(val landscapeContext: LandscapeContext) {
    val onChange = Signal<DeltaEvent>()
    var sunX = 0f
    var sunY = 0f
    var moonX = 0f
    var moonY = 0f
    private var scale = 1f

    init {
        landscapeContext.onChange.add { onChange.dispatch(DeltaEvent()) }
    }

    fun getSunPosition(out: Point) {
        out.set(sunX, sunY)
    }

    fun getMoonPosition(out: Point) {
        out.set(moonX, moonY)
    }

    fun getSunSize(): Float = 60f

    fun getMoonSize(): Float = 40f

    fun getScale(): Float = scale

    fun getSunColor(): Int = 0xFFFFE0
}
