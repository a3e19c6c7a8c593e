/*
 * PERMISSION_SD lists the two storage permissions, read and write.
 */
package com.ralvatro.anyshow.constant

import android.Manifest

object Constant {
    val PERMISSION_SD = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
}
