// Stand-in for the GL error check: logs what glGetError reports.
package glutil

import android.opengl.GLES20
import core.Logger

object GlErrors {
    fun check(where: String) {
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            Logger.warning("GL error $error in $where")
        }
    }
}
