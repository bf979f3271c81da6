package loader

import android.content.res.Resources
import core.Threads
import rs.lib.android.bitmap.RsBitmap
import rs.lib.mp.RsError
import rs.lib.mp.task.Task

/**
 * Decodes an image file or an Android image resource through BitmapCache on the worker thread,
 * and finishes on the thread it belongs to. A successful task holds one use of the bitmap:
 * releaseBitmap() or the bitmap's new owner gives it back to the cache.
 */
class BitmapLoadTask private constructor(private val path: String?, private val resources: Resources?, private val resourceId: Int) : Task() {
    var bitmap: RsBitmap? = null
        private set

    /**
     * rendererId tells which renderer the bitmap is for; decoding does not depend on it.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(path: String, rendererId: Int) : this(path, null, 0)

    @Suppress("UNUSED_PARAMETER")
    constructor(resources: Resources, resourceId: Int, rendererId: Int) : this(null, resources, resourceId)

    override fun doStart() {
        Threads.worker.post {
            val bitmap = if (path != null) BitmapCache.getByPath(path) else BitmapCache.getById(checkNotNull(resources), resourceId)
            threadController.post {
                when {
                    bitmap == null -> errorFinish(RsError("error", "cannot decode ${path ?: resourceId}"))
                    // Cancelled meanwhile: nobody takes the bitmap.
                    isFinished -> release()
                    else -> {
                        this.bitmap = bitmap
                        done()
                    }
                }
            }
        }
    }

    fun releaseBitmap() {
        if (bitmap == null) return
        bitmap = null
        release()
    }

    private fun release() {
        if (path != null) BitmapCache.releaseByPath(path) else BitmapCache.releaseById(resourceId)
    }
}
