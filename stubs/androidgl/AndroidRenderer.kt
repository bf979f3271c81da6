// Stand-in for the Android GL renderer: the engine renderer with Android texture loading, the GL
// version, the UI manager of its stage and the scene it shows.
package androidgl

import gl.ShaderManager
import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.pixi.TextureManager
import yo.lib.gl.scene.Scene

class AndroidRenderer : PixiRenderer() {
    private val textureManager = AndroidTextureManager(this)
    private val shaderManager = ShaderManager()
    private var scene: Scene? = null

    /**
     * Major version of the GL ES context, which is created as 3.
     */
    val glVersion = 3

    val uiManager: v5.UiManager
        get() = (checkNotNull(stage) as yo.lib.mp.gl.core.YoStage).uiManager

    override fun getTextureManager(): TextureManager = textureManager

    override fun getShaderManager(): ShaderManager = shaderManager

    fun getScene(): Scene = checkNotNull(scene)

    fun setScene(value: Scene) {
        scene = value
    }
}
