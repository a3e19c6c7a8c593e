/*
 * Pager adapter with one page per title: the page count and labels come from titles, and the
 * creator builds each page's Fragment for its position.
 */
package com.ralvatro.anyshow.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabAdapter(manager: FragmentManager, private val titles: List<String>, private val creator: FragmentCreator) :
    FragmentPagerAdapter(manager) {
    abstract class FragmentCreator {
        abstract fun createFragment(position: Int): Fragment
    }

    override fun getItem(position: Int) = creator.createFragment(position)

    override fun getCount() = titles.size

    override fun getPageTitle(position: Int) = titles[position]
}
