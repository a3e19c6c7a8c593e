/*
 * A text row placed on the template. It follows drags and reports its text, size index and
 * position as an InfoBean.
 */
package com.ralvatro.anyshow.view

import android.content.Context
import android.util.TypedValue
import android.view.MotionEvent
import android.widget.TextView

import com.ralvatro.anyshow.bean.InfoBean

import kotlin.math.roundToInt

class InformationView(context: Context) : TextView(context) {
    private var touchable = true
    private var last = floatArrayOf(0f, 0f)

    /** Sizes run 16 sp apart from 16 sp. */
    val info get() = InfoBean(text.toString(), (textSize / resources.displayMetrics.scaledDensity / 16).roundToInt() - 1, x, y)

    fun setTouchable(touchable: Boolean) {
        this.touchable = touchable
    }

    fun setInfoStr(infoStr: String?) {
        text = infoStr
    }

    /**
     * Takes pixels, while the platform's float setTextSize stays in sp.
     */
    fun setTextSize(px: Int) = setTextSize(TypedValue.COMPLEX_UNIT_PX, px.toFloat())

    fun setPosition(x: Float, y: Float) {
        this.x = x
        this.y = y
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Raw screen coordinates keep the delta independent of the view's own movement. last is
        // updated on every event, so the first move is measured from the touch-down point.
        // Returning touchable decides whether the gesture's later events reach this view.
        if (event.action == MotionEvent.ACTION_MOVE) setPosition(x + event.rawX - last[0], y + event.rawY - last[1])
        last = floatArrayOf(event.rawX, event.rawY)
        return touchable
    }
}
