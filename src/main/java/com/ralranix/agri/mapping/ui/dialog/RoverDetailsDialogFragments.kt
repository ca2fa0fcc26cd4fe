/*
 * Shows rover details in a full-screen dialog as swipeable pages with icon tabs. initView builds
 * the page list in order: location, battery unless deviceType is 2, link, then about. It hands
 * that list to a FragmentPagerAdapter on the child fragment manager, wires SmartTabLayout to the
 * pager, and draws each tab with an icon chosen by the page's class. deviceType and currentPage
 * are read only in initView, so they take effect only if set before the view is built.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.ui.fragment.RoverAboutFragment
import com.ralranix.agri.mapping.ui.fragment.RoverBatteryFragment
import com.ralranix.agri.mapping.ui.fragment.RoverLinkFragment
import com.ralranix.agri.mapping.ui.fragment.RoverLocationFragment

class RoverDetailsDialogFragments : BaseDialogFragment() {
    private lateinit var tabs: SmartTabLayout
    /**
     * The order of this list is the tab order, and it holds three or four pages depending on
     * deviceType.
     */
    private val fragments = ArrayList<Fragment>()
    private lateinit var roverDetailsVp: ViewPager
    private lateinit var titleTv: TextView
    private lateinit var fragmentAdapter: RoverDetailsFragmentAdapter
    // 为2时不显示电池页
    var deviceType = 1
    /**
     * Index of the page to open first. An out-of-range value is ignored and the pager stays on
     * page 0; for example, with deviceType 2 there are three pages, so 3 is ignored.
     */
    var currentPage: Int = 0
    override fun getLayoutId(): Int {
        return R.layout.mapping_dialog_rover_details
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        fullScreen = true
        topBarVisible = false
        roverDetailsVp = container.findViewById(R.id.mapping_vp_rover_details)
        titleTv = container.findViewById(R.id.mapping_tv_rover_details_title)
        tabs = container.findViewById(R.id.mapping_tv_rover_details_tabs)
        fragments.add(RoverLocationFragment())
        // Leaving out the battery page shifts the later pages down by one, so the link page
        // becomes index 1 instead of 2.
        if (deviceType != 2) {
            fragments.add(RoverBatteryFragment())
        }
        fragments.add(RoverLinkFragment())
        fragments.add(RoverAboutFragment())
        // Using the child fragment manager makes the pages belong to this dialog rather than to
        // the host activity.
        fragmentAdapter = RoverDetailsFragmentAdapter(childFragmentManager)
        fragmentAdapter.setData(fragments)
        roverDetailsVp.adapter = fragmentAdapter
        tabs.setCustomTabView { container, position, adapter ->
            val inflate = LayoutInflater.from(context)
                .inflate(R.layout.mapping_layout_rover_details_tab_item, container, false)
            val tabIcon = inflate.findViewById<ImageView>(R.id.mapping_iv_rover_details_tab_icon)
            // The icon is picked by the page's class, not its position, so icons stay matched when
            // the battery page is missing.
            val tabItemIcon =
                getTabItemIcon((adapter as RoverDetailsFragmentAdapter).getItem(position))
            if (tabItemIcon >= 0) {
                tabIcon.setImageResource(tabItemIcon)
            }
            inflate
        }
        // SmartTabLayout builds its tabs from the pager's adapter, so the adapter and custom tab
        // view are set before this call.
        tabs.setViewPager(roverDetailsVp)
        if (currentPage in 0 until fragments.size) {
            roverDetailsVp.setCurrentItem(currentPage, false)
        }
    }

    /**
     * Maps each known page type to its tab selector drawable, and returns 0 for any other
     * fragment.
     */
    private fun getTabItemIcon(item: Fragment): Int {
        return if (item is RoverLocationFragment) R.drawable.mapping_selector_tab_location else if (item is RoverBatteryFragment) R.drawable.mapping_selector_tab_battery else if (item is RoverLinkFragment) R.drawable.mapping_selector_tab_link else if (item is RoverAboutFragment) R.drawable.mapping_selector_tab_rover else 0
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        container.findViewById<ImageButton>(R.id.mapping_btn_rover_details_back).setOnClickListener {
            dismiss()
        }
    }

    class RoverDetailsFragmentAdapter(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager) {

        private val data: MutableList<Fragment> = ArrayList()


        /**
         * Copies the given list into the adapter's own list, so later changes to the caller's list
         * do not change the pages.
         */
        fun setData(data: List<Fragment>) {
            this.data.clear()
            this.data.addAll(data)
        }

        override fun getItem(position: Int): Fragment {
            return data[position]
        }

        override fun getCount(): Int {
            return data.size
        }

        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        /**
         * Titles are empty, and the tab content comes from the custom tab view set in initView.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return ""
        }
    }
}
