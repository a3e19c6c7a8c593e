/*
 * Puts space pixels below every RecyclerView item, the last one included; the space is 0 until
 * setSpace is called.
 */
package unnamed

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SpaceItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private var space = 0

    fun setSpace(space: Int) {
        this.space = space
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = space
    }
}
