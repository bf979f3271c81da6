// Stand-in for the renderer's settings.
package rs.lib.mp.pixi

object PixiConfig {
    var debug = false
}
