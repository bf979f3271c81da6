// Stand-in for the GPU ripple simulation (rain drops or touch wakes) that renders a water normal
// texture: the wakepoints are kept, the simulation is not run and the normal texture stays flat.
package yo.lib.gl.effects.water.real

import androidgl.AndroidRenderer
import framebuffer.FrameBuffer
import gl.Vector2
import rs.lib.android.pixi.Texture
import rs.lib.mp.pixi.Point
import java.nio.ByteBuffer

class InteractiveRipple {
    enum class Type {
        RAIN,
        TOUCH
    }

    private lateinit var normalTexture: Texture
    private var offset = Vector2()
    var damping = 1f
        private set
    var scale = 1f
        private set
    var speed = 1f
        private set
    var rainIntensity = 0f
        private set
    var time = 0f
        private set

    /**
     * Wakepoint positions by id, in [0, 1] of the landscape view.
     */
    val wakepoints = HashMap<Int, Point>()
    private var nextWakepointId = 0

    /**
     * The normal texture is size x size; wakes tells whether touches leave wakes behind.
     */
    @Suppress("UNUSED_PARAMETER")
    fun init(renderer: AndroidRenderer, fbo: FrameBuffer, size: Int, wakes: Boolean, type: Type) {
        val flat = ByteBuffer.allocateDirect(size * size * 4)
        for (i in 0 until size * size) {
            flat.putInt(0x7F7FFFFF)
        }
        flat.rewind()
        normalTexture = Texture(renderer.getTextureManager(), size, size, 4, flat, 1)
    }

    fun setDamping(v: Float) {
        damping = v
    }

    fun setScale(v: Float) {
        scale = v
    }

    fun setSpeed(v: Float) {
        speed = v
    }

    fun setRainIntensity(v: Float) {
        rainIntensity = v
    }

    fun getOffset() = offset

    fun setOffset(v: Vector2) {
        offset = v
    }

    /**
     * Offset of the ripple texture in the layer: none.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getBestTextureOffset(layer: WaterLayer) = Vector2()

    fun registerWakepoint(): Int {
        val id = nextWakepointId++
        wakepoints[id] = Point()
        return id
    }

    fun unregisterWakepoint(id: Int) {
        wakepoints.remove(id)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onTouch(layer: WaterLayer, p: Point, id: Int) {
        wakepoints[id]?.set(p.x, p.y)
    }

    @Suppress("UNUSED_PARAMETER")
    fun update(dt: Float, time: Float) {
        this.time = time
    }

    fun getNormalTexture() = normalTexture

    fun dispose() {
        normalTexture.release()
    }
}
