/*
 * Holds one template background bitmap, as listed by SpinTemplateView.
 */
package com.ralvatro.anyshow.bean

import android.graphics.Bitmap

class BgBean(val bg: Bitmap)
