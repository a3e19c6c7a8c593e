/*
 * Draws a view into a new bitmap of the given size; the view is measured exactly and laid out at
 * the origin first, so an unattached view renders too.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object ViewSnapshot {
    fun capture(view: View, width: Int, height: Int): Bitmap {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }
}
