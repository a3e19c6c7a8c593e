/*
 * Frame for the template that draws horizontal lines between rows behind its children and, when
 * not touchable, keeps touches away from them.
 */
package com.ralvatro.anyshow.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class TemplateView(context: Context, attrs: AttributeSet?, private val touchable: Boolean) : FrameLayout(context, attrs) {
    /** Paint and places of the lines between rows, for a copy to draw the same. */
    var lines = Pair(Paint(), listOf<Float>())

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, true)

    constructor(context: Context, touchable: Boolean) : this(context, null, touchable)

    init {
        // ViewGroups skip onDraw by default; without this call no lines appear.
        setWillNotDraw(false)
    }

    fun drawLines(color: Int, count: Int, size: Int, margin: Float) {
        lines.first.color = color
        // Line i sits at i·(size+margin)+margin/2: count 3, size 64 and margin 8.8 give 77.2,
        // 150.0 and 222.8, each drawn 2 px tall.
        lines = lines.copy(second = (1..count).map { it * (size + margin) + margin / 2 })
        invalidate()
    }

    override fun onDraw(canvas: Canvas) = lines.second.forEach { canvas.drawRect(0f, it - 1, width.toFloat(), it + 1, lines.first) }

    override fun onInterceptTouchEvent(ev: MotionEvent?) = !touchable
}
