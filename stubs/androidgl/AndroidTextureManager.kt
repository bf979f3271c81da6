// Stand-in for the Android renderer's texture manager: it starts bitmap texture loads.
package androidgl

import rs.lib.android.pixi.BitmapTextureLoadTask
import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.pixi.TextureManager

class AndroidTextureManager(renderer: PixiRenderer) : TextureManager(renderer) {
    /**
     * A started load of the image file at path.
     */
    fun createLoadTask(renderer: PixiRenderer, path: String, filter: Int): BitmapTextureLoadTask {
        val task = BitmapTextureLoadTask(renderer, path)
        task.filter = filter
        task.start()
        return task
    }
}
