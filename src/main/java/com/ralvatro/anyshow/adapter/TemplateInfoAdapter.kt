/*
 * Pairs each row of a RecyclerView of EditTexts with the InformationView of the same index that
 * createView built, so typing in row i rewrites the text of views[i]. setData swaps the row list,
 * notifyDataChanged detaches and forgets the built views, and both rebind.
 */
package com.ralvatro.anyshow.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.ralvatro.anyshow.bean.InfoBean
import com.ralvatro.anyshow.view.InformationView

class TemplateInfoAdapter(private val context: Context, private var infos: List<InfoBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Index-aligned with the rows: row i binds to views[i], so views must hold at least
     * getItemCount() entries.
     */
    private val views = ArrayList<InformationView>()

    fun createView(width: Int, height: Int, text: String?, textSize: Int, x: Float, y: Float) = InformationView(context).apply {
        setInfoStr(text)
        setTextSize(textSize)
        setPosition(x, y)
        views.add(this)
    }

    fun setData(infos: List<InfoBean>) {
        this.infos = infos
        notifyDataSetChanged()
    }

    /** Takes the views it made off the template. */
    fun notifyDataChanged() {
        views.forEach { (it.parent as? ViewGroup)?.removeView(it) }
        views.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = infos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(object : EditText(context) {
        override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
            // The tag holds the bound position. Before binding it is not an Int, so -1 makes
            // getOrNull give null and the edit is dropped.
            views.getOrNull(tag as? Int ?: -1)?.setInfoStr(text.toString())
        }
    }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = (holder.itemView as EditText).run {
        tag = position
        setText(views[position].text)
    }
}
