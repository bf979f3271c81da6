// Stand-in for the render context of landscape parts: draws a mesh at a depth with the GL state of
// the landscape (a no-op draw call here).
package yo.lib.mp.gl.landscape.core

import android.opengl.GLES20

class PartContext {
    fun draw(mesh: Any, z: Float) {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 0)
    }
}
