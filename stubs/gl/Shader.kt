// Stand-in for a compiled GL shader program: no shader source is compiled; the uniforms and macros
// it is given are recorded, so a test can read them.
package gl

import android.opengl.GLES20

class Shader(val path: String, macros: List<String>) {
    private val program = GLES20.glCreateProgram()

    var macros = macros.toList()
        private set

    /**
     * The last values set, by uniform name.
     */
    val uniforms = HashMap<String, FloatArray>()

    fun bind() {
        GLES20.glUseProgram(program)
    }

    fun setUniform4fv(name: String, value: FloatArray, count: Int) {
        uniforms[name] = value.copyOf(4 * count)
    }

    fun setUniform2fv(name: String, value: FloatArray, count: Int) {
        uniforms[name] = value.copyOf(2 * count)
    }

    fun setUniformMatrix2fv(name: String, value: FloatArray, count: Int) {
        uniforms[name] = value.copyOf(4 * count)
    }

    fun recompile(macros: List<String>) {
        this.macros = macros.toList()
    }

    fun release() {
        GLES20.glDeleteProgram(program)
    }
}
