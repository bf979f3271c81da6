package yo.lib.gl.stage

import rs.lib.mp.event.Event
import yo.lib.mp.gl.landscape.core.Landscape

/**
 * Tells which landscape a landscape host switched from and to.
 */
class LandscapeChangeEvent : Event() {
    var oldLandscape: Landscape? = null
    var newLandscape: Landscape? = null
}
