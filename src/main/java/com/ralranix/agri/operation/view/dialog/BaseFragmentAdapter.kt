/*
 * Pager adapter over a list of fragments filled by add, where each fragment's list index is its
 * page position.
 */
package com.ralranix.agri.operation.view.dialog

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * With this behaviour only the current page's fragment is resumed; the others stay at most
 * started.
 */
class BaseFragmentAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(
        fm,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
    private val fragments = ArrayList<Fragment>()

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    fun add(fragment: Fragment) {
        fragments.add(fragment)
    }

}
