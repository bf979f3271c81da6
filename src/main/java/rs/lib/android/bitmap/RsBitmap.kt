package rs.lib.android.bitmap

import java.nio.ByteBuffer

/**
 * Pixels in memory, row by row from the top: 4 bytes (R, G, B, A) or 1 byte (grey) a pixel.
 */
class RsBitmap(val width: Int, val height: Int, val format: Format, private var data: ByteBuffer?) {
    enum class Format {
        RGBA,
        GRAYSCALE
    }

    /**
     * The pixels; null once released.
     */
    fun buffer() = data

    /**
     * Drops the pixels; name tells whose they were.
     */
    @Suppress("UNUSED_PARAMETER")
    fun release(name: String) {
        data = null
    }
}
