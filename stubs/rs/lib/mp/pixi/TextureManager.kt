// Stand-in for the renderer's texture manager: it keeps the textures registered with it.
package rs.lib.mp.pixi

open class TextureManager(val renderer: PixiRenderer) {
    val textures = ArrayList<BaseTexture>()

    fun register(texture: BaseTexture) {
        textures.add(texture)
    }
}
