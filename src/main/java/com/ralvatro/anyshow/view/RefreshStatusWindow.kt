/*
 * Wraps one AlertDialog with the hold_to_screen message, built once; show and dismiss reuse it.
 */
package com.ralvatro.anyshow.view

import android.app.Activity
import android.app.AlertDialog

import com.ralvatro.anyshow.R

class RefreshStatusWindow(activity: Activity) {
    private val dialog = AlertDialog.Builder(activity).setMessage(R.string.hold_to_screen).create()

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
