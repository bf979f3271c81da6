package ocean

import rs.lib.mp.pixi.GlContainer
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.PartContext

/**
 * A sea animal that surfaces and splashes every few seconds of landscape play time.
 */
class Animal(val landscape: Landscape, val context: PartContext, val worldZ: Float, scale: Float) : GlContainer() {
    val model = Model(scale)
    val content = GlContainer()
    val splash: AnimalSplashEffect
    private var time = 0f
    private var nextSplashTime = SPLASH_PERIOD_SEC

    init {
        addChild(content)
        splash = AnimalSplashEffect(this)
        splash.setSizeScale(scale)
        splash.setVelocityScale(scale)
        addChild(splash)
    }

    /**
     * Advances the animal by the play time passed; it splashes when its time comes.
     */
    fun advance(dtSec: Float) {
        time += dtSec
        splash.setTime(time)
        if (time >= nextSplashTime) {
            nextSplashTime += SPLASH_PERIOD_SEC
            splash.start()
        }
    }

    class Model(val scale: Float)

    companion object {
        const val SPLASH_PERIOD_SEC = 5f
    }
}
