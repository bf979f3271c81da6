// Stand-in for the Android GL texture, the base of BitmapTexture: it uploads data with GLES20,
// which does nothing under Robolectric. The filter flags are kept but not decoded: the texture is
// always sampled linearly.
package rs.lib.android.pixi

import a5.Signal
import android.opengl.GLES20
import rs.lib.mp.event.Event
import rs.lib.mp.pixi.BaseTexture
import rs.lib.mp.pixi.TextureLoadTask
import rs.lib.mp.pixi.TextureManager
import java.nio.ByteBuffer

open class Texture(val textureManager: TextureManager, val filter: Int) : BaseTexture() {
    /**
     * A texture made from pixels in memory keeps this name.
     */
    var name: String? = "texture"
    var width = 0
    var height = 0
    var originalHeight = 0
    var extraHeight = -1
    var pixelFormat = GLES20.GL_RGBA
    var components = 4

    /**
     * Pixels to upload, row by row from the top.
     */
    var data: ByteBuffer? = null
    var isRegistered = false
    var loadTaskBuilder: TextureLoadTask.Builder? = null
    val onReload = Signal<Event>()
    open val isBitmap = false
    var isLoaded = false
        private set
    var isDisposed = false
        private set
    private val id = IntArray(1)

    /**
     * Uploaded at once, from RGBA data.
     */
    constructor(manager: TextureManager, width: Int, height: Int, components: Int, data: ByteBuffer, filter: Int) : this(manager, filter) {
        this.width = width
        this.height = height
        this.components = components
        this.data = data
        createGLTexture()
    }

    open fun createGLTexture(): Boolean {
        GLES20.glGenTextures(1, id, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0])
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, pixelFormat, width, height, 0, pixelFormat, GLES20.GL_UNSIGNED_BYTE, data)
        isLoaded = true
        return true
    }

    override fun bind(unit: Int) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0])
    }

    /**
     * Bitmaps are never decoded at a reduced size.
     */
    fun getSampleSize() = 1

    /**
     * Deletes the GL texture.
     */
    fun release() {
        GLES20.glDeleteTextures(1, id, 0)
        isLoaded = false
    }

    open fun dispose() {
        release()
        isDisposed = true
    }
}
