/*
 * Checks whether all given permissions are granted, and asks for them behind a rationale dialog.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat

object PermissionHelper {
    /**
     * All must be granted; with no permissions given the answer is true.
     */
    fun hasPermissions(context: Context, vararg permissions: String) =
        permissions.all { ActivityCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    fun requestPermissions(activity: Activity, rationale: String, requestCode: Int, vararg permissions: String) {
        // The system request is made only when OK is pressed.
        AlertDialog.Builder(activity)
            .setMessage(rationale)
            .setPositiveButton(android.R.string.ok) { _, _ -> ActivityCompat.requestPermissions(activity, permissions, requestCode) }
            .show()
    }
}
