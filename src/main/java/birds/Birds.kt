package birds

import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * A flock of birds at a distance, drawn from the named art of a landscape layer.
 */
class Birds(val distance: Float, val name: String, val layer: String) : LandscapePart() {
    var offset = 0f
    var kind = ""
    var vectorHeight = 0f
}
