package yo.lib.mp.gl.landscape.model

/**
 * Pan and zoom of a landscape view: the offset in pixels and the scale.
 */
class LandscapeTransform(var x: Float = 0f, var y: Float = 0f, var scale: Float = 1f) {
    constructor(source: LandscapeTransform) : this(source.x, source.y, source.scale)

}
