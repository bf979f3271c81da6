/*
 * Draws a water-splash particle burst for an animal as a GL display object. The constructor sets
 * up a ParticleSystem on the animal landscape's renderer. Callers then scale size and velocity,
 * feed the clock through setTime and call start. Each render moves the particles forward by the
 * time since the previous render, draws the mesh at the animal's world depth, and puts scissor and
 * stencil back as they were. The particle system is disposed when the object is removed from the
 * stage.
 */
package ocean

import android.opengl.GLES20
import particle.ParticleSystem
import rs.lib.mp.pixi.GlDisplayObject
import core.Threads

class AnimalSplashEffect(
    private val animal: Animal,
) : GlDisplayObject() {
    val particles: ParticleSystem
    private var time = 0f
    private var lastTime = 0f
    private var baseSize = 1f
    private var baseVelocity = 1f

    init {
        val renderer = animal.landscape.getRenderer()
        // Throws IllegalStateException when the landscape view has no transform, so construction
        // stops before any particle setup.
        val transform = animal.landscape.view.transform
            ?: throw IllegalStateException("Required value was null.")

        baseSize = 250f
        // Base velocity shrinks as the model scale grows: a scale of 2 gives 5, and a scale of 0.5
        // gives 20.
        baseVelocity = 10f / animal.model.scale
        particles = ParticleSystem(renderer).apply {
            setShader(ParticleSystem.ShaderType.UPDATE, "shaders/particles/update.glsl", emptyList())
            setShader(ParticleSystem.ShaderType.RENDER, "shaders/particles/render.glsl", emptyList())
            setTexture("water/textures/splash.jpg", 12)
            setParticleCount(16)
            setSize(baseSize)
            setVelocity(baseVelocity)
            setSpread(1.25f)
            setOpacity(0.3f)
            setMode(2)
        }

        Threads.checkThread()
    }

    fun isActive() = particles.isRunning

    fun setSizeScale(v: Float) {
        // Always scales from the fixed base of 250, so repeated calls do not compound: 0.5 gives
        // 125.
        particles.setSize(baseSize * v)
    }

    fun setTime(v: Float) {
        time = v
    }

    fun setVelocityScale(v: Float) {
        particles.setVelocity(baseVelocity * v)
    }

    fun start() {
        particles.start()
    }

    override fun doRender(transform: FloatArray) {
        // The delta comes only from setTime values, so it is 0 when no new time arrived since the
        // last frame.
        val deltaTime = time - lastTime
        lastTime = time
        // do not update time changes in paused state
        val deltaRenderTime = if (particles.isPlaying) deltaTime else 0f

        // Record scissor and stencil state before disabling them, so only the tests that were on
        // before are turned back on afterwards.
        val scissor = GLES20.glIsEnabled(GLES20.GL_SCISSOR_TEST)
        val stencil = GLES20.glIsEnabled(GLES20.GL_STENCIL_TEST)
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
        GLES20.glDisable(GLES20.GL_STENCIL_TEST)

        particles.update(time, deltaRenderTime)

        particles.setTransform(transform)
        particles.setColorTransform(animal.content.requestColorTransform())
        animal.context.draw(particles.mesh, animal.worldZ)

        if (scissor) GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
        if (stencil) GLES20.glEnable(GLES20.GL_STENCIL_TEST)

        particles.afterRender()
    }

    override fun doInit() {
    }

    override fun doStageRemoved() {
        particles.dispose()

        super.doStageRemoved()
    }
}
