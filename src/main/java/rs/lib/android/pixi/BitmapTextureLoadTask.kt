/*
 * Loads the bitmap for a BitmapTexture from a path or resource locator and hands it to the
 * texture. The constructors pick the source: a path, a locator, or an existing texture whose own
 * path or locator is used. For the first two, doStart builds a new BitmapTexture first. doStart
 * finishes at once when the texture already holds a bitmap; otherwise it starts a BitmapLoadTask
 * and waits on its finish signal. The listener checks for a disposed renderer, cancellation,
 * errors and a missing bitmap, then sets the bitmap and posts createGLTexture to the renderer.
 */
package rs.lib.android.pixi

import core.CrashReporter
import core.Logger

import loader.BitmapLoadTask

import res.ResourceIdLocator

import resource.PathLocator
import resource.ResourceLocator

import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.BaseTextureLoadTask
import rs.lib.mp.pixi.PixiConfig
import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.pixi.TextureLoadTask
import rs.lib.mp.task.TaskEvent

class BitmapTextureLoadTask : BaseTextureLoadTask {
    private val renderer: PixiRenderer
    /**
     * Left uninitialized by the texture constructor; an empty path means the locator is the
     * source.
     */
    private lateinit var path: String
    private lateinit var locator: ResourceLocator
    private var task: BitmapLoadTask? = null

    constructor(renderer: PixiRenderer, locator: ResourceLocator) {
        this.locator = locator
        this.path = ""
        this.name = "resource:$locator"
        this.renderer = renderer

        // Must be constructed on threadController's thread, otherwise it throws.
        if (!threadController.isThisThread()) {
            throw RuntimeException("main thread, resource=$locator")
        }
    }

    /**
     * Loads the given texture: path and locator stay uninitialized, so createBitmapTexture keeps
     * it.
     */
    constructor(texture: BitmapTexture) {
        this.texture = texture
        this.name = texture.path
        this.renderer = texture.textureManager.renderer
    }

    constructor(renderer: PixiRenderer, path: String) {
        this.path = path
        // This locator is read only when path is empty, since createBitmapTexture takes the path
        // branch for any other path.
        this.locator = PathLocator("")
        this.name = path
        this.renderer = renderer

        if (!threadController.isThisThread()) {
            throw RuntimeException("main thread, path=$path")
        }
    }

    class LoadTaskBuilder(private val texture: BitmapTexture) : TextureLoadTask.Builder() {
        override fun create(): TextureLoadTask = BitmapTextureLoadTask(texture)
    }

    override fun doStart() {
        // A new texture is built on every start, from path or locator, unless one was given.
        createBitmapTexture()
        if (!threadController.isThisThread()) {
            throw RuntimeException("main thread, expecting GL thread")
        }
        if (PixiConfig.debug) {
            Logger.debug("BitmapTextureLoadTask.doStart(), path=${bitmapTexture.path}, resource=${bitmapTexture.resourceLocator}")
        }

        // A texture that already holds a bitmap, such as one set directly, finishes without
        // loading anything.
        if (bitmapTexture.bitmap != null) {
            done()
            return
        }
        val path = bitmapTexture.path
        val resourceLocator = bitmapTexture.resourceLocator

        // Path takes precedence over locator, the same order releaseBitmap uses when returning the
        // bitmap to BitmapCache.
        val task: BitmapLoadTask = when {
            path != null -> {
                BitmapLoadTask(path, renderer.id)
            }

            resourceLocator != null -> {
                when (resourceLocator) {
                    is PathLocator -> {
                        BitmapLoadTask(resourceLocator.path, renderer.id)
                    }

                    is ResourceIdLocator -> {
                        BitmapLoadTask(resourceLocator.resources, resourceLocator.resourceId, renderer.id)
                    }

                    else -> {
                        throw IllegalStateException("Unexpected locator")
                    }
                }
            }

            else -> {
                throw IllegalStateException("Unexpected input, path=${path}, resource=${resourceLocator}")
            }
        }

        this.task = task
        // The listener stays attached until the load finishes or doCancel removes it.
        task.onFinishSignal.add(listener)
        task.start()
    }

    override fun doCancel() {
        // Detaching the listener before cancelling keeps the cancelled load's finish from reaching
        // this task.
        val task = task ?: return
        task.onFinishSignal.remove(listener)
        task.cancel()
        this.task = null
    }

    override fun doFinish(e: TaskEvent) {
    }

    private fun createBitmapTexture() {
        // The texture constructor leaves path unset, so the texture it was given is kept instead
        // of replaced.
        if (!::path.isInitialized) return
        texture = if (path == "") {
            BitmapTexture(renderer.getTextureManager(), locator, filter, extraHeight)
        } else {
            BitmapTexture(renderer.getTextureManager(), path, filter, extraHeight)
        }
    }

    val bitmapTexture: BitmapTexture
        get() = texture as BitmapTexture

    private val listener = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            // Clearing task first makes a later doCancel a no-op, because the load has already
            // ended.
            task = null

            if (isCancelled) {
                Logger.warning("onBitmapLoadFinish, this task cancelled")
            }

            val loadTask = (event as TaskEvent).task as BitmapLoadTask
            loadTask.onFinishSignal.remove(this)

            val renderer = texture.textureManager.renderer
            if (renderer.isDisposed) {
                CrashReporter.let {
                    it.setString("key", "name=$name")
                    it.setBoolean("isCancelled", isCancelled)
                    it.setBoolean("isDisposed", isDisposed)
                    it.logException(IllegalStateException("PixiRenderer is already disposed, skipped"))
                }
                errorFinish(RsError("error", "renderer is null"))
                // No texture will take ownership of the bitmap, so it goes back through the load
                // task.
                loadTask.releaseBitmap()
                return
            }

            if (loadTask.isCancelled) {
                cancel()
                return
            }

            val error = loadTask.error
            if (error != null) {
                errorFinish(error)
                loadTask.releaseBitmap()
                return
            }

            val bitmapData = loadTask.bitmap
            if (bitmapData == null) {
                val text =
                    "SimpleTextureLoadTask.onBitmapLoadFinish(), " + "task.getBitmap() is null, name=${bitmapTexture.name}, " + "error=${loadTask.error}, cancelled=${loadTask.isCancelled}, finished=${loadTask.isFinished}"
                Logger.warning(text)
                errorFinish(RsError("error", text))
                loadTask.releaseBitmap()
                return
            }
            // A bitmap set on the texture in the meantime wins; the new one is released and the
            // task still finishes successfully.
            if (texture.isDisposed || bitmapTexture.bitmap != null) {
                // texture is disposed or already has a bitmap
                Logger.debug("rare case to release bitmap, bitmapTexture.name=${bitmapTexture.name}")
                loadTask.releaseBitmap()
                done()
                return
            }
            // The setter registers the texture and fires onReload; the GL upload runs later on the
            // renderer and is skipped if the texture was disposed before then.
            bitmapTexture.bitmap = bitmapData
            renderer.post {
                if (texture.isDisposed) return@post
                texture.createGLTexture()
            }
            done()
        }
    }
}
