// Stand-in for the engine's reflection: the landscape mirrored into a texture that water samples.
package yo.lib.mp.gl.landscape.core

import android.opengl.GLES20
import landscape.LandscapeContext
import rs.lib.mp.pixi.GlDisplayObject
import sky.ClearColor

open class Reflection : GlDisplayObject() {
    private val texture = ReflectionTexture()

    fun getTexture(): ReflectionTexture = texture

    class ReflectionTexture {
        private val ids = IntArray(1)
        fun requestMipmapsGeneration() {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0])
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
        }

        fun bind(unit: Int) {
            if (ids[0] == 0) GLES20.glGenTextures(1, ids, 0)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0])
        }
    }
}

class LandscapeReflection(val context: LandscapeContext) : Reflection() {
    private var clearColor: ClearColor.Reflected? = null

    fun setClearColor(value: ClearColor.Reflected) {
        clearColor = value
    }
}
