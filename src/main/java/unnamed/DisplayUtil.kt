/*
 * Converts dp and sp to pixels, rounding by adding 0.5: 7 dp at density 1.5 gives 11.
 */
package unnamed

import android.content.Context

object DisplayUtil {
    fun dp2px(context: Context, dp: Float) = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun sp2px(context: Context, sp: Float) = (sp * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
}
