// Stand-in for the GPU particle system (splashes): the particles are moved on the CPU, as a burst
// that flies out and falls back under gravity; nothing is drawn.
package particle

import gl.Shader
import mesh.Quad
import rs.lib.mp.pixi.PixiRenderer

class ParticleSystem(private val renderer: PixiRenderer) {
    enum class ShaderType {
        UPDATE,
        RENDER
    }

    val mesh = Quad()
    private val shaders = HashMap<ShaderType, Shader>()
    var texturePath: String? = null
        private set
    private var particleCount = 0
    var size = 1f
        private set
    private var velocity = 1f
    private var spread = 1f
    var opacity = 1f
        private set
    var mode = 0
        private set
    var transform: FloatArray? = null
        private set
    var colorTransform: Any? = null
        private set

    /**
     * x, y of each particle, in local units from the emitter; y grows downward.
     */
    var positions = FloatArray(0)
        private set
    private var velocities = FloatArray(0)
    private var age = 0f

    /**
     * True from start() until the burst has ended.
     */
    var isRunning = false
        private set

    /**
     * True from start() until dispose().
     */
    var isPlaying = false
        private set

    fun setShader(type: ShaderType, path: String, macros: List<String>) {
        shaders[type] = renderer.getShaderManager().load(renderer, path, macros)
    }

    @Suppress("UNUSED_PARAMETER")
    fun setTexture(path: String, filter: Int) {
        texturePath = path
    }

    fun setParticleCount(count: Int) {
        particleCount = count
    }

    fun setSize(v: Float) {
        size = v
    }

    fun setVelocity(v: Float) {
        velocity = v
    }

    /**
     * Width of the burst: the particles leave sideways at up to spread / 2 times the velocity.
     */
    fun setSpread(v: Float) {
        spread = v
    }

    fun setOpacity(v: Float) {
        opacity = v
    }

    fun setMode(v: Int) {
        mode = v
    }

    fun start() {
        positions = FloatArray(particleCount * 2)
        velocities = FloatArray(particleCount * 2)
        for (i in 0 until particleCount) {
            velocities[2 * i] = velocity * spread * (i / (particleCount - 1f).coerceAtLeast(1f) - 0.5f)
            velocities[2 * i + 1] = -velocity
        }
        age = 0f
        isRunning = true
        isPlaying = true
    }

    /**
     * Moves the particles on by dt seconds; the burst ends after LIFETIME seconds.
     */
    @Suppress("UNUSED_PARAMETER")
    fun update(time: Float, dt: Float) {
        if (!isRunning) return
        for (i in 0 until particleCount) {
            positions[2 * i] += velocities[2 * i] * dt
            positions[2 * i + 1] += velocities[2 * i + 1] * dt
            velocities[2 * i + 1] += 2f * velocity / LIFETIME * dt
        }
        age += dt
        if (age >= LIFETIME) isRunning = false
    }

    fun setTransform(transform: FloatArray) {
        this.transform = transform
    }

    fun setColorTransform(colorTransform: Any?) {
        this.colorTransform = colorTransform
    }

    /**
     * The GPU version swaps its particle buffers here; the stand-in has none.
     */
    fun afterRender() {
    }

    fun dispose() {
        for (shader in shaders.values) {
            renderer.getShaderManager().release(shader)
        }
        shaders.clear()
        isRunning = false
        isPlaying = false
    }

    companion object {
        /**
         * Gravity is set so that a particle is back at the emitter's height after LIFETIME.
         */
        private const val LIFETIME = 1f
    }
}
