// Stand-in for the engine's core singleton: the UI texture atlas, whose art is not shipped, so
// each named texture is a placeholder that keeps its name.
package yo.lib.mp.gl.core

class Core {
    private val uiAtlas = UiAtlas()

    fun getUiAtlas(): UiAtlas = uiAtlas

    class UiAtlas {
        fun getTexture(name: String): AtlasTexture = AtlasTexture(name)
    }

    class AtlasTexture(val name: String)

    companion object {
        private val core by lazy { Core() }

        fun getInstance(): Core = core
    }
}
