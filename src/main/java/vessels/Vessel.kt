/*
 * A ship display object: a content container, with a splash effect added after it and scaled once
 * at creation. advance() adds up play time and hands the total to the splash, so a zero step
 * leaves it unchanged.
 */
package vessels

import ocean.VesselSplashEffect
import rs.lib.mp.pixi.GlContainer
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.PartContext

/**
 * A ship whose bow splash runs while it sails.
 */
class Vessel(val landscape: Landscape, val context: PartContext, val worldZ: Float, scale: Float) : GlContainer() {
    val content = GlContainer()
    val splash: VesselSplashEffect
    private var time = 0f

    init {
        addChild(content)
        splash = VesselSplashEffect(this)
        splash.setScale(scale)
        addChild(splash)
    }

    fun advance(dtSec: Float) {
        time += dtSec
        splash.setTime(time)
    }
}
