// Stand-in for the quad mesh that draws the bound shader over one rectangle: it records what it was
// asked to draw.
package mesh

import android.opengl.GLES20
import rs.lib.mp.pixi.Rectangle

class Quad {
    var drawCount = 0
        private set
    var clipRect: Rectangle? = null
        private set
    var uvRect: Rectangle? = null
        private set

    /**
     * Draws over clipRect (clip space) with texture coordinates from uvRect.
     */
    fun draw(clipRect: Rectangle, uvRect: Rectangle) {
        this.clipRect = clipRect
        this.uvRect = uvRect
        drawCount++
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }
}
