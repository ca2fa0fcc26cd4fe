package com.ralranix.agri.operation.component.uav.detail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import org.robolectric.shadows.ShadowLooper

/** The detail dialog's pages as their tests reach them. */
object DetailPages {

    /** Opens the detail dialog of [uav] in [activity] and turns it to its page of type [T]. */
    inline fun <reified T : Fragment> open(activity: FragmentActivity, uav: Uav): Pair<DetailDialog, T> {
        val detail = DetailDialog().apply { this.uav = uav }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()
        val pager = detail.requireView().requireViewById<ViewPager>(R.id.viewpager)
        val pages = pager.adapter as FragmentPagerAdapter
        pager.currentItem = (0 until pages.count).single { pages.getItem(it) is T }
        ShadowLooper.idleMainLooper()
        return detail to pages.getItem(pager.currentItem) as T
    }
}
