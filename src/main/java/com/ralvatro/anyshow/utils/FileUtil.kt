/*
 * Saves a bitmap as PNG, or a DevBean by Java serialization, into a file named by the id inside
 * the app's external files folder dir, and deletes such files.
 */
package com.ralvatro.anyshow.utils

import android.content.Context
import android.graphics.Bitmap

import com.ralvatro.anyshow.bean.DevBean

import java.io.File
import java.io.ObjectOutputStream

class FileUtil(private val context: Context) {
    companion object {
        fun getBitmapDir() = "bitmap"
        fun getDevBeanDir() = "devBean"
    }

    /**
     * A null id becomes a file named "null".
     */
    private fun file(id: String?, dir: String) = File(context.getExternalFilesDir(dir), id.toString())

    fun saveBitmap(id: String, dir: String, bitmap: Bitmap) =
        file(id, dir).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

    fun saveDevBean(id: String, dir: String, devBean: DevBean) =
        ObjectOutputStream(file(id, dir).outputStream()).use { it.writeObject(devBean) }

    fun remove(id: String?, dir: String) = file(id, dir).delete()
}
