/*
 * Builds a bitmap of the same size that is red where a pixel is clearly red and white elsewhere,
 * giving NfcWriter its red plane.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Color

class RedChannelExtractor(private val bitmap: Bitmap?) {
    fun extract(): Bitmap {
        val source = bitmap!!
        val pixels = IntArray(source.width * source.height)
        source.getPixels(pixels, 0, source.width, 0, 0, source.width, source.height)
        for (i in pixels.indices) {
            val c = pixels[i]
            // The bounds are strict: (200, 50, 50) turns red, while (128, 0, 0) turns white.
            pixels[i] = if (Color.red(c) > 0x80 && Color.green(c) < 0x80 && Color.blue(c) < 0x80) Color.RED else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, source.width, source.height, Bitmap.Config.ARGB_8888)
    }
}
