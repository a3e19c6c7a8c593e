// Stand-in for the NiceSpinner library, not served here: tapped, it lists the items. Setting selectedIndex calls
// the listener with a null view, a pick with the picked one.
package org.angmarch.views

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

class NiceSpinner(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    private var items: List<Any?> = emptyList()
    private var index = 0
    var onSpinnerItemSelectedListener: OnSpinnerItemSelectedListener? = null
    var selectedIndex: Int
        get() = index
        set(value) = select(value, null)

    init {
        setOnClickListener {
            val dialog = AlertDialog.Builder(context).setItems(items.map { it.toString() }.toTypedArray(), null).create()
            dialog.listView.setOnItemClickListener { _, view, position, _ ->
                dialog.dismiss()
                select(position, view)
            }
            dialog.show()
        }
    }

    fun <T> attachDataSource(list: List<T>) {
        items = list
        text = list.firstOrNull()?.toString()
    }

    private fun select(position: Int, view: View?) {
        index = position
        text = items[position].toString()
        onSpinnerItemSelectedListener?.onItemSelected(this, view, position, position.toLong())
    }
}

fun interface OnSpinnerItemSelectedListener {
    fun onItemSelected(parent: NiceSpinner, view: View?, position: Int, id: Long)
}
