/*
 * Converts bitmaps to and from PNG bytes; a null argument throws NullPointerException.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayOutputStream

object BitmapPixelUtil {
    fun getPicFromBytes(bytes: ByteArray?): Bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes!!.size)

    fun toBytes(bitmap: Bitmap?): ByteArray =
        ByteArrayOutputStream().also { bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
}
