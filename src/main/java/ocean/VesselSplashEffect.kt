/*
 * Draws a water-splash particle burst attached to a vessel as a GL display object. The particle
 * system is configured and started as soon as the object is built, so no separate start call is
 * needed. The owner sets the size scale and the clock. Each render advances the particles by the
 * elapsed time, draws them at the vessel's world depth with its color transform, and restores
 * scissor and stencil state. The particles are disposed when the object leaves the stage.
 */
package ocean

import android.opengl.GLES20
import particle.ParticleSystem
import rs.lib.mp.pixi.GlDisplayObject
import vessels.Vessel

class VesselSplashEffect(private val vessel: Vessel) : GlDisplayObject() {
    private var time = 0f
    private var lastTime = 0f
    val particles: ParticleSystem
    private var scale = 1f
    private var baseSize = 1f
    private var baseVelocity = 1f
    /**
     * Size always scales from the base of 100, so 0.5 gives 50. The factor itself is stored for
     * getScale.
     */
    fun setScale(v: Float) {
        scale = v
        particles.setSize(baseSize * v)
    }

    fun getScale(): Float {
        return scale
    }

    init {
        val renderer = vessel.landscape.getRenderer()

        baseSize = 100f
        baseVelocity = 1f
        particles = ParticleSystem(renderer)
        particles.setShader(ParticleSystem.ShaderType.UPDATE,
            "shaders/particles/update.glsl", emptyList()
        )
        particles.setShader(ParticleSystem.ShaderType.RENDER,
            "shaders/particles/render.glsl", emptyList()
        )
        particles.setTexture("water/textures/splash.jpg", 12)
        particles.setParticleCount(16)
        particles.setSize(baseSize)
        particles.setVelocity(baseVelocity)
        particles.setSpread(1.2f)
        particles.setMode(2)

        // Emission begins during construction, before the effect is added to any stage.
        particles.start()
    }

    fun setTime(v: Float) {
        time = v
    }

    override fun doRender(transform: FloatArray) {
        // The delta comes only from setTime values, so it is 0 when the clock did not change
        // between frames.
        val deltaTime = time - lastTime
        lastTime = time
        // do not update time changes in paused state
        val deltaRenderTime = if (particles.isPlaying) deltaTime else 0f

        // Record scissor and stencil state so each test is turned back on only if it was on
        // before.
        val scissor = GLES20.glIsEnabled(GLES20.GL_SCISSOR_TEST)
        val stencil = GLES20.glIsEnabled(GLES20.GL_STENCIL_TEST)
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
        GLES20.glDisable(GLES20.GL_STENCIL_TEST)

        particles.update(time, deltaRenderTime)

        particles.setTransform(transform)
        // The vessel's color transform is requested again every frame, so changes to it show up in
        // the splash.
        particles.setColorTransform(vessel.content.requestColorTransform())
        vessel.context.draw(particles.mesh, vessel.worldZ)

        if (scissor) GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
        if (stencil) GLES20.glEnable(GLES20.GL_STENCIL_TEST)

        particles.afterRender()
    }

    override fun doInit() {
    }

    /**
     * Disposing here ties the particle resources to the stage lifetime.
     */
    override fun doStageRemoved() {
        particles.dispose()
        super.doStageRemoved()
    }
}
