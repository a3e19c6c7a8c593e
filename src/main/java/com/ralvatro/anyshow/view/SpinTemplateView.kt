/*
 * An image view that lists template backgrounds. It starts with the built-in template1, and
 * setBitmap appends a new one and shows it. show opens a dialog of the pictures; the picked one is
 * displayed and passed to the listener with its index.
 */
package com.ralvatro.anyshow.view

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.widget.ImageView

import com.ralvatro.anyshow.R
import com.ralvatro.anyshow.bean.BgBean

class SpinTemplateView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    interface OnItemSelectedListener {
        fun onItemSelected(position: Int, bean: BgBean)
    }

    private val beans = arrayListOf(BgBean(BitmapFactory.decodeResource(resources, R.drawable.template1)))
    private var listener: OnItemSelectedListener? = null
    /**
     * Holds the latest dialog from show and is null before the first call, so dismiss does nothing
     * then.
     */
    private var dialog: AlertDialog? = null

    init {
        setImageBitmap(beans[0].bg)
    }

    fun setBitmap(bitmap: Bitmap) {
        beans.add(BgBean(bitmap))
        setImageBitmap(bitmap)
    }

    fun setOnSpinnerItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    fun show() {
        // Each item is a single space that carries its bitmap as an ImageSpan, so list positions
        // equal indexes into beans.
        val pictures = beans.map { SpannableString(" ").apply { setSpan(ImageSpan(context, it.bg), 0, 1, 0) } }
        dialog = AlertDialog.Builder(context).setItems(pictures.toTypedArray()) { _, position ->
            setImageBitmap(beans[position].bg)
            listener?.onItemSelected(position, beans[position])
        }.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
