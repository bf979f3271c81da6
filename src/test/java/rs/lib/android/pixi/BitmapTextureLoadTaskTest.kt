/*
 * Tests Android bitmap textures. A load task from the texture manager reads a PNG file, uploads
 * it, registers the texture and hands the bitmap back to the cache; a failed decode and a load
 * that outlives the renderer both end with an error. A second test assigns bitmaps directly and
 * checks the derived height, components, pixel format, extra height, reload events and
 * registration with the manager.
 */
package rs.lib.android.pixi

import android.graphics.Bitmap
import android.opengl.GLES20
import androidgl.AndroidRenderer
import androidgl.AndroidTextureManager
import loader.BitmapCache
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBitmapFactory
import rs.lib.android.bitmap.RsBitmap
import rs.lib.mp.event.EventListener
import yo.app.RunApp
import java.io.File
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class BitmapTextureLoadTaskTest {
    @Test
    fun loadsFileUploadsAndGivesBitmapBackOrFailsCleanly() {
        val controller = RunApp.start()
        val activity = controller.get()
        val renderer = RunApp.fragment(activity).app.getEngine().getRenderer()
        val manager = renderer.getTextureManager() as AndroidTextureManager
        val path = File(activity.filesDir, "t.png").apply {
            // A 4 by 2 ARGB PNG in the files dir is the source the load reads.
            outputStream().use { Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.path
        val task = manager.createLoadTask(renderer, path, 42)
        val texture = task.bitmapTexture
        var bitmap: RsBitmap? = null
        // The reload listener grabs the bitmap while it is still attached, so it can be checked as
        // freed after the upload.
        texture.onReload.add(EventListener { bitmap = texture.bitmap })
        RunApp.waitFor { texture.isLoaded }
        assertTrue(task.isSuccess)
        assertEquals(4, texture.width)
        assertEquals(2, texture.height)
        assertTrue(texture in manager.textures)
        // The 16 ms idle lets the release that follows the upload run.
        RunApp.idle(16)
        // After the upload the bitmap goes back to the cache, whose last user frees it.
        assertNull(texture.bitmap)
        assertNull(bitmap!!.buffer())
        // A texture's own load task loads that texture.
        val given = BitmapTexture(manager, path, 42)
        given.loadTaskBuilder!!.create().start()
        RunApp.waitFor { given.isLoaded }

        // With invalid image data disallowed, decoding a missing file fails instead of the shadow
        // producing a bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val bad = manager.createLoadTask(renderer, "$path.none", 42)
        RunApp.waitFor { bad.isFinished }
        assertNotNull(bad.error)
        // A load that ends after the renderer is gone fails and leaves nothing in the cache.
        val late = manager.createLoadTask(renderer, path, 42)
        controller.destroy()
        RunApp.waitFor { late.isFinished }
        assertNotNull(late.error)
        // releaseByPath throws here, showing the cache has no entry left for the path.
        assertThrows(IllegalStateException::class.java) { BitmapCache.releaseByPath(path) }
    }

    @Test
    fun bitmapSetsSizeFormatExtraHeightAndRegisters() {
        val manager = AndroidRenderer().getTextureManager()
        // An extra height of 8 over the bitmap's 2 rows makes height 8, while originalHeight stays
        // 2. Grayscale gives one component and GL_LUMINANCE, and setting the bitmap fires exactly
        // one reload.
        val texture = BitmapTexture(manager, "a", 1, 8)
        var reloads = 0
        texture.onReload.add(EventListener { reloads++ })
        texture.bitmap = RsBitmap(4, 2, RsBitmap.Format.GRAYSCALE, ByteBuffer.allocate(8))
        assertEquals(listOf(8, 2, 1, GLES20.GL_LUMINANCE, 1), listOf(texture.height, texture.originalHeight, texture.components, texture.pixelFormat, reloads))
        assertEquals(listOf(texture), manager.textures)
        // Too small an extra height is raised to the bitmap's.
        val small = BitmapTexture(manager, "b", 1, 1)
        small.bitmap = RsBitmap(4, 2, RsBitmap.Format.RGBA, ByteBuffer.allocate(32))
        assertEquals(listOf(2, 2, 4), listOf(small.extraHeight, small.height, small.components))
        // A bitmap of its own, with no file or resource behind it, is freed when released.
        val own = RsBitmap(1, 1, RsBitmap.Format.RGBA, ByteBuffer.allocate(4))
        // releaseBitmap followed by one frame's idle frees the buffer of a bitmap owned only by
        // the texture.
        BitmapTexture(manager, own, 1).releaseBitmap()
        RunApp.idle(16)
        assertNull(own.buffer())
    }
}
