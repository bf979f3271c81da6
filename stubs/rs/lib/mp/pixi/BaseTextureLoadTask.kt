// Stand-in for the renderer's base of texture load tasks: the texture being loaded and how to
// sample it.
package rs.lib.mp.pixi

import rs.lib.android.pixi.Texture

abstract class BaseTextureLoadTask : TextureLoadTask() {
    lateinit var texture: Texture
    var filter = 1

    /**
     * Texture height to allocate when taller than the image; -1 for the image's own.
     */
    var extraHeight = -1
}
