/*
 * Sets the activity window's status bar colour.
 */
package unnamed

import android.app.Activity

object StatusBarUtil {
    fun setColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }
}
