// Stand-in for the FloydSteinbergDithering library, not served here: a(bitmap) dithers to black and white.
package com.askjeffreyliu.floydsteinbergdithering

import android.graphics.Bitmap
import android.graphics.Color

object Utils {
    fun a(bitmap: Bitmap?): Bitmap {
        val width = bitmap!!.width
        val pixels = IntArray(width * bitmap.height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, bitmap.height)
        val grey = FloatArray(pixels.size) {
            0.299f * Color.red(pixels[it]) + 0.587f * Color.green(pixels[it]) + 0.114f * Color.blue(pixels[it])
        }
        for (i in grey.indices) {
            val black = grey[i] < 128
            val error = grey[i] - if (black) 0 else 255
            pixels[i] = if (black) Color.BLACK else Color.WHITE
            val x = i % width
            if (x + 1 < width) grey[i + 1] += error * 7 / 16
            if (i + width < grey.size) {
                if (x > 0) grey[i + width - 1] += error * 3 / 16
                grey[i + width] += error * 5 / 16
                if (x + 1 < width) grey[i + width + 1] += error / 16
            }
        }
        return Bitmap.createBitmap(pixels, width, bitmap.height, Bitmap.Config.ARGB_8888)
    }
}
