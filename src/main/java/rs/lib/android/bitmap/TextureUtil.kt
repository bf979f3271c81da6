package rs.lib.android.bitmap

import android.graphics.Bitmap
import java.nio.ByteBuffer

object TextureUtil {
    /**
     * Copies the pixels of an Android bitmap: ALPHA_8 as grey, anything else as RGBA.
     */
    fun toRsBitmap(bitmap: Bitmap, name: String): RsBitmap {
        val grey = bitmap.config == Bitmap.Config.ALPHA_8
        val source = if (grey || bitmap.config == Bitmap.Config.ARGB_8888) bitmap else bitmap.copy(Bitmap.Config.ARGB_8888, false)
        val data = ByteBuffer.allocateDirect(source.width * source.height * if (grey) 1 else 4)
        source.copyPixelsToBuffer(data)
        data.rewind()
        return RsBitmap(source.width, source.height, if (grey) RsBitmap.Format.GRAYSCALE else RsBitmap.Format.RGBA, data)
    }
}
