// Stand-in for the renderer's shader manager: hands out one Shader per path.
package gl

import rs.lib.mp.pixi.PixiRenderer

class ShaderManager {
    private val shaders = HashMap<String, Shader>()

    /**
     * The shader loaded before from path, or a new one with these macros.
     */
    @Suppress("UNUSED_PARAMETER")
    fun load(renderer: PixiRenderer, path: String, macros: List<String>): Shader = shaders.getOrPut(path) { Shader(path, macros) }

    fun release(shader: Shader?) {
        if (shader == null) return
        shaders.remove(shader.path)
        shader.release()
    }
}
