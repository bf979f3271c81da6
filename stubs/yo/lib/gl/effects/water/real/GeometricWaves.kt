// Stand-in for the wave animation that renders wave heights into a data texture: it only checks
// that the animation data was downloaded; the data texture stays flat.
package yo.lib.gl.effects.water.real

import androidgl.AndroidRenderer
import framebuffer.FrameBuffer
import gl.Vector4
import rs.lib.android.pixi.Texture
import rs.lib.mp.pixi.PixiRenderer
import java.io.File
import java.nio.ByteBuffer

class GeometricWaves {
    private lateinit var dataTexture: Texture
    private var loaded = false
    var macros = emptyList<String>()
        private set
    var time = 0f
        private set

    @Suppress("UNUSED_PARAMETER")
    fun init(renderer: AndroidRenderer, fbo: FrameBuffer) {
        dataTexture = Texture(renderer.getTextureManager(), 1, 1, 4, ByteBuffer.allocateDirect(4), 1)
    }

    /**
     * Loaded when the animation data file is in the folder at path.
     */
    @Suppress("UNUSED_PARAMETER")
    fun loadAnimationData(renderer: PixiRenderer, path: String) {
        loaded = File(path, DATA_FILE).isFile
    }

    fun isLoaded() = loaded

    @Suppress("UNUSED_PARAMETER")
    fun update(params: FloatArray, time: Float, offset: Vector4) {
        this.time = time
    }

    fun getDataTexture() = dataTexture

    fun recompileShaders(macros: List<String>) {
        this.macros = macros.toList()
    }

    fun dispose(glInitialized: Boolean) {
        if (glInitialized) dataTexture.release()
    }

    companion object {
        const val DATA_FILE = "waves.dat"
    }
}
