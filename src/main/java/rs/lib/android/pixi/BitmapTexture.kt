/*
 * Wraps a decoded RsBitmap as a GL texture whose pixels come from a direct bitmap, an Android
 * Bitmap, or a path or resource locator that BitmapTextureLoadTask loads later. Assigning bitmap
 * copies its size and pixel format into the base texture, registers the texture with its manager
 * once, and fires onReload. createGLTexture then uploads the data and releases the bitmap.
 * releaseBitmap clears data at once but drops the bitmap on the controller thread, handing loaded
 * bitmaps back to BitmapCache by path or id and releasing the others directly.
 */
package rs.lib.android.pixi

import android.graphics.Bitmap
import android.opengl.GLES20

import core.CrashReporter
import core.Logger
import core.Threads

import loader.BitmapCache

import res.ResourceIdLocator

import resource.PathLocator
import resource.ResourceLocator

import rs.lib.android.bitmap.RsBitmap
import rs.lib.android.bitmap.TextureUtil

import rs.lib.mp.pixi.PixiConfig
import rs.lib.mp.pixi.TextureManager

open class BitmapTexture : Texture {
    var resourceLocator: ResourceLocator? = null
        private set
    var path: String? = null
        private set

    /**
     * Becomes true once a bitmap is assigned; until then createGLTexture returns false without
     * uploading.
     */
    var isReadyToCreateGlTexture = false

    /**
     * Can be set directly or be loaded
     */
    var bitmap: RsBitmap? = null
        set(value) {
            field = value
            if (value == null) return

            width = value.width
            height = value.height
            // originalHeight keeps the bitmap's own height before extraHeight can enlarge height.
            originalHeight = height

            val bitmapProfile = value.format
            when (bitmapProfile) {
                RsBitmap.Format.RGBA -> {
                    pixelFormat = GLES20.GL_RGBA
                    components = 4
                }
                RsBitmap.Format.GRAYSCALE -> {
                    pixelFormat = GLES20.GL_LUMINANCE
                    components = 1
                }
            }

            data = value.buffer()
            isReadyToCreateGlTexture = true

            // A 256-high bitmap with extraHeight 300 gets height 300, while extraHeight 200 leaves
            // height at 256, raises extraHeight to 256 and reports it; the default of -1 skips
            // both checks.
            if (extraHeight > height) {
                height = extraHeight
            }
            if (extraHeight >= 1 && extraHeight < originalHeight) {
                extraHeight = originalHeight
                CrashReporter.let {
                    it.setInt("height", height)
                    it.setInt("extraHeight", extraHeight)
                    it.logException(IllegalStateException("extraHeight < height"))
                }
            }

            // Registration happens only for the first non-null bitmap, so reassigning the bitmap
            // never registers the texture twice.
            if (!isRegistered) {
                textureManager.register(this)
                isRegistered = true
            }

            onReload.dispatch(null)
        }

    override val isBitmap: Boolean
        get() = true

    /**
     * Creates from bitmap and automatically registers.
     */
    constructor(manager: TextureManager, bitmap: Bitmap, filter: Int) : this(manager, filter) {
        selectAndroidBitmap(bitmap)
    }

    /**
     * Bitmap to be set later.
     */
    constructor(manager: TextureManager, filter: Int) : super(manager, filter) {
    }

    /**
     * The builder lets the texture manager create a BitmapTextureLoadTask that loads this path
     * later.
     */
    constructor(manager: TextureManager, path: String, filter: Int, extraHeight: Int = -1): this(manager, filter) {
        this.path = path
        name = "$path, renderer=${textureManager.renderer.id}"
        this.extraHeight = extraHeight
        loadTaskBuilder = BitmapTextureLoadTask.LoadTaskBuilder(this)
    }

    constructor(manager: TextureManager, locator: ResourceLocator, filter: Int, extraHeight: Int) : this(manager, filter) {
        this.resourceLocator = locator
        this.extraHeight = extraHeight
        loadTaskBuilder = BitmapTextureLoadTask.LoadTaskBuilder(this)
    }

    constructor(manager: TextureManager, source: RsBitmap, filter: Int) : this(manager, filter) {
        bitmap = source
    }

    override fun createGLTexture(): Boolean {
        // A loaded texture returns true and one with no bitmap yet returns false; a ready flag
        // with no bitmap or data is reported and thrown.
        if (isLoaded) return true
        if (!isReadyToCreateGlTexture) return false
        if (bitmap == null || data == null) {
            CrashReporter.let {
                it.setString("path", path)
                it.setString("name", name)
                it.setString("resource", resourceLocator.toString())
            }
            throw NullPointerException("bitmap is null")
        }
        if (PixiConfig.debug) {
            Logger.debug("buildGlTextureFromRsBitmap(), path=$path, texture.filter=${filter}, name=${name}")
        }
        val result = super.createGLTexture()
        // Once uploaded, the CPU copy is no longer needed, so it is released whatever the result.
        releaseBitmap()
        return result
    }

    override fun dispose() {
        if (isDisposed) {
            Logger.warning("texture is already disposed, skipped, path=$path")
            return
        }
        releaseBitmap()
        super.dispose()
    }

    fun releaseBitmap() {
        // data is cleared at once, while the bitmap is cleared later on the controller thread;
        // assigning null there skips all of the setter's work.
        data = null

        Threads.controller().post {
            val bitmap = this.bitmap
            if (bitmap == null) return@post
            this.bitmap = null
            val resourceLocator = this.resourceLocator
            // A path or locator means the bitmap came from BitmapCache, so it is handed back by
            // path or resource id instead of being released directly.
            if (this.path != null || resourceLocator != null) {
                // loaded texture
                val path = this.path
                if (path != null) {
                    BitmapCache.releaseByPath(path)
                } else if (resourceLocator != null) {
                    if (resourceLocator is PathLocator) {
                        BitmapCache.releaseByPath(resourceLocator.path)
                    } else if (resourceLocator is ResourceIdLocator) {
                        BitmapCache.releaseById(resourceLocator.resourceId)
                    } else {
                        throw IllegalStateException("Unexpected locator")
                    }
                } else {
                    throw IllegalStateException("Unexpected input, path=${path}, resource=${resourceLocator}")
                }
            } else {
                // disposable bitmap, we can release it
                bitmap.release(checkNotNull(name))
            }
        }
    }

    fun selectAndroidBitmap(androidBitmap: Bitmap) {
        // name must already be set, and clearing path and locator makes releaseBitmap free this
        // bitmap directly rather than through BitmapCache.
        bitmap = TextureUtil.toRsBitmap(androidBitmap, checkNotNull(name))
        path = null
        resourceLocator = null
    }

    fun setRsBitmap(source: RsBitmap, path: String?) {
        // A path is required so that releaseBitmap later returns the bitmap to BitmapCache under
        // it.
        this.path = path ?: throw IllegalStateException("path is null")
        this.resourceLocator = null
        bitmap = source
    }

    fun setRsBitmapAndResetPath(buffer: RsBitmap) {
        path = null
        resourceLocator = null
        bitmap = buffer
    }
}
