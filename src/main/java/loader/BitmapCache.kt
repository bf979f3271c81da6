package loader

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import rs.lib.android.bitmap.RsBitmap
import rs.lib.android.bitmap.TextureUtil

/**
 * Decoded bitmaps, shared by file path or resource id and counted: each get is matched by one
 * release, and the last release frees the pixels. Safe to use from any thread.
 */
object BitmapCache {
    private class Entry(val bitmap: RsBitmap, var count: Int)

    private val entries = HashMap<Any, Entry>()

    /**
     * Null when the file cannot be decoded.
     */
    fun getByPath(path: String) = get(path) { BitmapFactory.decodeFile(path) }

    fun getById(resources: Resources, resourceId: Int) = get(resourceId) { BitmapFactory.decodeResource(resources, resourceId) }

    fun releaseByPath(path: String) = release(path)

    fun releaseById(resourceId: Int) = release(resourceId)

    @Synchronized
    private fun get(key: Any, decode: () -> Bitmap?): RsBitmap? {
        val entry = entries[key]
        if (entry != null) {
            entry.count++
            return entry.bitmap
        }
        val bitmap = decode() ?: return null
        val rsBitmap = TextureUtil.toRsBitmap(bitmap, key.toString())
        bitmap.recycle()
        entries[key] = Entry(rsBitmap, 1)
        return rsBitmap
    }

    @Synchronized
    private fun release(key: Any) {
        val entry = checkNotNull(entries[key]) { "bitmap not in cache: $key" }
        entry.count--
        if (entry.count == 0) {
            entries.remove(key)
            entry.bitmap.release(key.toString())
        }
    }
}
