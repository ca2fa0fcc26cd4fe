/*
 * Shows a full-window dialog that cannot be cancelled, holding a tabbed pager for one UAV's route.
 * The caller assigns uav before the view is created. onViewCreated hands that same object to two
 * child fragments, which a FragmentPagerAdapter on the child fragment manager serves to the
 * ViewPager. SmartTabLayout then builds the tabs from the adapter's page titles. The dialog
 * listens on the event bus only between onResume and onPause.
 */
package com.ralranix.agri.operation.component.uav.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.Bus
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.uav.detail.ITabText
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment

import org.greenrobot.eventbus.Subscribe

class UavRouteDetailFragment: BaseFullWindowDialogFragment() {

    lateinit var uav: Uav


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class creates the root view here, and the !! makes a null result throw at once.
        // setContentView then hands this screen's layout to the base class.
        val v = super.onCreateView(inflater, container, savedInstanceState)!!
        setContentView(inflater, R.layout.operation_route_detail)
        // Back presses and touches outside do not dismiss this dialog.
        setCancelable(false)
        return v
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(Res.getString(R.string.operation_0228_163))

       val fragments = ArrayList<androidx.fragment.app.Fragment>()
        // uav must already be set here, or reading this lateinit property throws.
        fragments.add(UavRouteDetailSummary().also { it.uav= uav })
        fragments.add(UavRouteDetailOptions().also { it.uav= uav })

        val pagerAdapter = InfoPagerAdapter(childFragmentManager, fragments)
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter

        // SmartTabLayout reads the adapter's count and titles when it is attached, so this call
        // must come after the adapter is set.
        requireView().findViewById<SmartTabLayout>(R.id.tabs).setViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))

    }

    class InfoPagerAdapter(fm: FragmentManager,private val fragments:List<androidx.fragment.app.Fragment>) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        override fun getPageTitle(position: Int): CharSequence {
            val fragment = fragments[position]
            // Pages that don't implement ITabText get an empty tab title.
            if(fragment is ITabText) {
                return fragment.getTabText()
            }
            return ""
        }
    }


    override fun onResume() {
        super.onResume()
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
    }
}
