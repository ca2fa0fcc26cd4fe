/*
 * Hosts a tabbed set of detail pages for one Uav, with a header showing its name, offline state
 * and two link indicators. The caller sets uav, then initView runs fillFragments to build the page
 * list from the aircraft's state at that moment. It then wraps the list in the pager adapter and
 * attaches custom icon tabs. While resumed, the dialog listens on Bus, and each UIUpdateEvent
 * refreshes the header, pushes a timestamp to the visible pages, and recomputes every tab's
 * problem badge.
 */
package com.ralranix.agri.operation.component.uav.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.component.uav.detail.battery.DetailFragmentBattery
import com.ralranix.agri.operation.component.uav.detail.factory.DetailFragmentFactory
import com.ralranix.agri.operation.component.uav.detail.gnss.DetailFragmentGNSS
import com.ralranix.agri.operation.component.uav.detail.module.DetailFragmentModule
import com.ralranix.agri.operation.component.uav.detail.power.DetailFragmentPower
import com.ralranix.agri.operation.component.uav.detail.senses.DetailFragmentSenses
import com.ralranix.agri.operation.component.uav.detail.spray.DetailFragmentSpray
import com.ralranix.agri.operation.component.uav.detail.spread.DetailFragmentSpread
import com.ralranix.agri.operation.component.uav.detail.xlink.DetailFragmentXLink
import com.ralranix.agri.operation.component.uav.util.ModuleModel
import com.ralranix.agri.operation.view.badge.BadgeImageButton

import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ogaclejapan.smarttablayout.SmartTabLayout

import org.greenrobot.eventbus.Subscribe

class DetailDialog : BaseFragment() {

    /**
     * Must be set before initView runs. If it is null, fillFragments adds no pages, the pager
     * stays empty and UI update events change nothing.
     */
    var uav: Uav? = null
    /**
     * The adapter holds this same list, so its order is the tab order and anything added or
     * cleared here is what the pager reports.
     */
    private var fragments = ArrayList<Fragment>()

    /**
     * Lazy, so it is first built inside initView, after fillFragments has filled the list and
     * childFragmentManager is usable.
     */
    private val adapter : DetailPagerAdapter by lazy {
        DetailPagerAdapter(childFragmentManager,fragments)
    }

    /**
     * getItem hands back the prebuilt instances instead of creating new ones. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the selected page is resumed.
     */
    class DetailPagerAdapter(fm:FragmentManager,private val fragments: List<Fragment>):FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int = fragments.size

        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        /**
         * Titles stay empty because setCustomTabView builds tabs that show only an icon and badge.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return ""
        }
    }

    override fun getLayoutId(): Int  = R.layout.operation_dialog_uav_detail

    /**
     * Registering here and unregistering in onPause limits event handling to the time the fragment
     * is resumed.
     */
    override fun onResume() {
        super.onResume()
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    @Subscribe
    fun onUIUpdateEvent(event : UIUpdateEvent) {
        // The view getters below call requireView, so the handler stops early when the fragment is
        // not attached.
        if(!isAdded) return
        uav?.let {
            tv_title.text = it.name
            tv_offline.visibility = if(it.isOnline()) View.GONE else View.VISIBLE
            // Quality of link status 1 picks the signal icon, and a quality above 0 on link status
            // 2 turns the cloud icon blue instead of the disabled colour.
            val quality = it.getLinkStatus(1).getQuality()
            iv_radio.setImageResource(OperationRes.getRssiDrawable(quality))

            val quality1 = it.getLinkStatus(2).getQuality()
            iv_cloud.setColorFilter(OperationRes.getColor(if(quality1>0) R.color.operation_color_blue else R.color.operation_color_text_disable))


            // Only pages that are both IUpdatable and UavDetailFragmentBase with isShow true get
            // onUpdate, with the current time in milliseconds.
            fragments.forEach {
                (it as? IUpdatable)?.let { updatable->
                    if(it is UavDetailFragmentBase) {
                        if (it.isShow) {
                            updatable.onUpdate(System.currentTimeMillis())
                        }
                    }
                }

            }

            // checkProblem runs before getProblemCount so the badge reads a fresh count. Tabs are
            // made per adapter position, so the same index finds the matching tab. A count of 3
            // shows 3 with the dot, and 0 hides it.
            for (position in 0 until adapter.count) {
                (adapter.getItem(position) as? IProblemVisible)?.let { item ->
                    item.checkProblem()
                    tabs.getTabAt(position)?.let { tab ->
                        val badgeIb = tab.findViewById<BadgeImageButton>(R.id.tv_id)
                        badgeIb.badgeNumber = item.getProblemCount()
                        //按钮响应的正常显示或隐藏红点
                        badgeIb.isShowBadge = item.getProblemCount() > 0
                        badgeIb.invalidate()
                    }
                }
            }
        }
    }

    override fun initView(root: View, savedInstanceState: Bundle?) {
        fillFragments()
        // Pages must exist before the adapter is set so its count is right. The custom tab factory
        // must be installed before setViewPager, which builds the tabs.
        viewpager.offscreenPageLimit = 5
        viewpager.adapter = adapter
        setCustomTabView()
        tabs.setViewPager(viewpager)
        btn_close.setOnClickListener { close() }
    }


    private fun setCustomTabView() {
        // Called once per page position. Width 0 with weight 1 splits the strip evenly, and the
        // icon is set only when the page implements ITabIcon.
        tabs.setCustomTabView { container, position, _ ->
            val cusTabView = LayoutInflater.from(context).inflate(R.layout.main_uav_info_tab_item, container, false)
            val badgeIb = cusTabView.findViewById<BadgeImageButton>(R.id.tv_id)
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            layoutParams.width = 0; layoutParams.weight = 1f//让每个tab等分
            cusTabView.layoutParams = layoutParams
            (adapter.getItem(position) as? ITabIcon)?.let {
                badgeIb.setImageResource(it.getTabIcon())
            }
            cusTabView
        }
    }

    /**
     * Page order is Module, GNSS, Battery, Power, then optional Spray, Spread, Senses, optional
     * XLink and Factory. Battery is added before Power even though Power is created first.
     * Conditions are read once, so a module coming online later adds no page. For example, with
     * isOnline(10) true, isOnline(25) false, no 5in1 link and MOTOR_CHECK off, the dialog gets six
     * tabs: Module, GNSS, Battery, Power, Spray and Senses.
     */
    private fun fillFragments() {
        uav?.let {
            DetailFragmentModule().apply { uav = it }.let { fragments.add(it) }
            DetailFragmentGNSS().apply { uav = it }.let { fragments.add(it) }
            DetailFragmentPower().apply { uav = it }.let { power ->
                DetailFragmentBattery().apply { uav = it }.let{battery-> fragments.add(battery) }
                fragments.add(power)
            }
            if(it.moduleManager.isOnline(10)){
                DetailFragmentSpray().apply { uav = it }.let { spray->fragments.add(spray) }
            }
            if(it.moduleManager.isOnline(25)){
                DetailFragmentSpread().apply { uav = it }.let { spread->fragments.add(spread) }
            }
            DetailFragmentSenses().apply { uav = it }.let { fragments.add(it) }
            if (ModuleModel.isXLink5in1(it)) {
                DetailFragmentXLink().apply { uav = it }.let { fragments.add(it) }
            }

            if (AppConfig.FACTORY.MOTOR_CHECK) {
                DetailFragmentFactory().apply { uav = it }.let { fragments.add(it) }
            }
        }
    }

    /**
     * Emptying the list and notifying the adapter drops the page count to zero, and any exception
     * from that notification is swallowed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            fragments.clear()
            adapter.notifyDataSetChanged()
        }catch (e:Exception){ }
    }
}

// The views of operation_dialog_uav_detail that this file reads by id.
private val DetailDialog.btn_close: View get() = requireView().findViewById(R.id.btn_close)
/**
 * Each getter runs findViewById on every access, and requireView throws IllegalStateException when
 * the fragment has no view.
 */
private val DetailDialog.iv_cloud: ImageView get() = requireView().findViewById(R.id.iv_cloud)
private val DetailDialog.iv_radio: ImageView get() = requireView().findViewById(R.id.iv_radio)
private val DetailDialog.tv_offline: TextView get() = requireView().findViewById(R.id.tv_offline)
private val DetailDialog.tv_title: TextView get() = requireView().findViewById(R.id.tv_title)
private val DetailDialog.tabs: SmartTabLayout get() = requireView().findViewById(R.id.tabs)
private val DetailDialog.viewpager: ViewPager get() = requireView().findViewById(R.id.viewpager)
