// Stand-in for an offscreen GL frame buffer: it is created and deleted, nothing renders into it.
package framebuffer

import android.opengl.GLES20
import rs.lib.mp.pixi.PixiRenderer

@Suppress("UNUSED_PARAMETER")
class FrameBuffer(renderer: PixiRenderer, val width: Int, val height: Int) {
    private val id = IntArray(1)

    fun create() {
        GLES20.glGenFramebuffers(1, id, 0)
    }

    fun release() {
        GLES20.glDeleteFramebuffers(1, id, 0)
    }
}
