/*
 * Shows a drone's GNSS and RTK status in a bottom sheet with two swipeable pages. The sheet builds
 * both page fragments, gives each the same uav, and binds them to a ViewPager with a circle
 * indicator. On each view update it masks the sheet when the uav is offline and calls onUpdate on
 * every page that implements Updatable. The first page fills text rows from the flight-controller
 * and RTK data. The second page polls XLink network status at most every five seconds and shows
 * the cloud and/or RF diagrams according to the RTCM mask.
 */
package com.ralranix.agri.operation.component.uav.bottomsheet

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.UavFragment
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.task.GetXLink5in1NetworkStatusTask
import com.ralranix.agri.operation.base.session.task.GetXLinkStatusTask
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.component.uav.detail.RTKCloudDiagram
import com.ralranix.agri.operation.component.uav.detail.RTKRfDiagram
import com.ralranix.agri.operation.component.uav.detail.gnss.GNSSContentHelper
import com.ralranix.agri.operation.component.uav.detail.gnss.XLinkNetworkStates
import com.ralranix.agri.operation.component.uav.util.ModuleModel
import com.ralranix.agri.operation.session.protocol.fc.model.SetRTKConfigData
import com.ralranix.agri.operation.session.protocol.fc.model.other.XLink5in1NetworkStatusResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.XLinkStatusResult
import com.ralranix.agri.operation.view.TextItemHolder
import com.ralranix.agri.operation.view.dialog.BaseFragmentAdapter
import me.relex.circleindicator.CircleIndicator

class InfoBottomSheetUavGNSS : BaseUavSheet() {

    /**
     * Created on first access and bound to childFragmentManager, so it is only touched once the
     * sheet is attached.
     */
    private val adapter by lazy {
        BaseFragmentAdapter(childFragmentManager)
    }

    override fun getTitleRes() = R.string.uav_gnss

    override fun setContentView(): Int {
        return R.layout.info_bottom_sheet_paging
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both pages read uav in onResume and onUpdate, so it is assigned before the pages are
        // added to the adapter.
        val fragment1 = Pager1Fragment()
        val fragment2 = Pager2Fragment()
        fragment1.uav = uav
        fragment2.uav = uav

        adapter.add(fragment1)
        adapter.add(fragment2)

        this.view!!.findViewById<ViewPager>(R.id.vp_pager).apply {
            setAdapter(this@InfoBottomSheetUavGNSS.adapter)
        }
        // The indicator is bound to the same pager after its adapter is set, so it reflects the
        // two added pages.
        this.view!!.findViewById<CircleIndicator>(R.id.indicator).apply {
            setViewPager(this@InfoBottomSheetUavGNSS.view!!.findViewById<ViewPager>(R.id.vp_pager))
        }
    }

    override fun onUpdateViews(uav: Uav) {
        // The sheet counts as online only when the uav reports online and its module manager also
        // reports module 3 online.
        val isOnline = uav.isOnline() && uav.moduleManager.isOnline(3)
        // The white mask covers the content while offline, but the pages below still receive
        // updates.
        whiteMask.setVisible(!isOnline)
        (0 until adapter.count).forEach {
            ((adapter.getItem(it) as? Updatable)?.onUpdate(0))
        }

    }

    /**
     * First page: four text rows for satellite count, heading accuracy, RTK fix mode with
     * differential age, and base station.
     */
    class Pager1Fragment : UavFragment(), Updatable {

        private lateinit var prop_satellite: TextItemHolder
        private lateinit var prop_heading_accuracy: TextItemHolder
        private lateinit var prop_rtk_mode: TextItemHolder
        private lateinit var prop_station_id: TextItemHolder


        override fun getLayoutId(): Int {
            return R.layout.info_bottom_sheet_content_base
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // All four rows are built on the same container view from the content layout.
            prop_satellite = TextItemHolder(this.view!!.findViewById<LinearLayout>(R.id.container)).setName(R.string.gnss_info_satellites)
            prop_heading_accuracy = TextItemHolder(this.view!!.findViewById<LinearLayout>(R.id.container)).setName(R.string.gnss_info_heading_accuracy)
            prop_rtk_mode = TextItemHolder(this.view!!.findViewById<LinearLayout>(R.id.container)).setName(R.string.gnss_info_rtk_mode)
            prop_station_id = TextItemHolder(this.view!!.findViewById<LinearLayout>(R.id.container)).setName(R.string.gnss_info_rtk_station_id)
        }

        override fun onResume() {
            super.onResume()
            // Refreshes at once instead of waiting for the next sheet update, then passes the
            // current station id to the helper.
            onUpdate(0)
            GNSSContentHelper.dispatchUpdateStationInfo(uav, uav.rtkData.stationId)
        }

        override fun onUpdate(timestamp: Long) {
            // The sheet calls onUpdate on every adapter page, including pages not yet attached
            // whose lateinit rows are not assigned yet.
            if (!isAdded) {
                return
            }
            val gnssData = uav.fcData

            prop_satellite.setText(GNSSContentHelper.getSatellites(gnssData.satelliteNumber).toString())
            prop_heading_accuracy.setText(String.format("%s°", FloatFormat.f1(gnssData.headingAccuracy)))
            // With an rtkDiffAge of 2, the text is the fix-mode string followed by "(2s)".
            prop_rtk_mode.setText(String.format("%s(%ss)", OperationRes.getFixModeString(gnssData.fixMode), gnssData.rtkDiffAge))
            val rtkStation = uav.rtkData
            // An empty remoteName shows only the id, for example "1024". Otherwise both are
            // joined, for example "Base  |  1024".
            if (rtkStation.remoteName.isEmpty()) {
                prop_station_id.setText(String.format("%s", rtkStation.stationId))
            } else {
                prop_station_id.setText(String.format("%s  |  %s", rtkStation.remoteName, rtkStation.stationId))
            }
        }

    }

    /**
     * Second page: RTK cloud and RF diagrams, plus a throttled XLink status poll whose results are
     * kept in xLinkNetworkStates.
     */
    class Pager2Fragment : UavFragment(), Updatable {

        lateinit var mRTKCloudDiagram: RTKCloudDiagram
        private lateinit var mRTKRfDiagram: RTKRfDiagram
        /**
         * Shared between the async status callbacks and both the synchronous and callback redraws
         * of the cloud diagram.
         */
        val xLinkNetworkStates = XLinkNetworkStates()
        /**
         * Starts at 0, so the first update always sends a request. It is set only when a reply
         * arrives, so until then every update sends another request.
         */
        var lastUpdateXLinkStatus = 0L




        override fun getLayoutId(): Int {
                return R.layout.info_bottom_sheet_gnss_page2
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            mRTKCloudDiagram = RTKCloudDiagram(view.findViewById<View>(R.id.diagram_rtk_cloud))
            mRTKRfDiagram = RTKRfDiagram(view.findViewById<View>(R.id.diagram_rtk_rf))
        }

        override fun onResume() {
            super.onResume()
            // Re-read on each resume so the cloud diagram uses the current XLink module type.
            xLinkNetworkStates.is5in1 = ModuleModel.isXLink5in1(uav)
        }

        override fun onUpdate(timestamp: Long) {
            if(!isAdded){
                return
            }
            val rtkData = uav.rtkData
            // Request the XLink status at most once every 5 seconds
            if (ModuleModel.isXLink5in1(uav)) {
                // With the last reply at 10000 ms, an update at 14000 ms skips the request (4000
                // is not over 5000), and an update at 15001 ms sends one.
                if (System.currentTimeMillis() - lastUpdateXLinkStatus > 5000) {
                    GetXLink5in1NetworkStatusTask(uav).onSuccess(object : AbstractTask.Action<XLink5in1NetworkStatusResult> {
                        override fun call(result: XLink5in1NetworkStatusResult?) {
                            val status0 = result!!.net_status0!!
                            // All three status values from the 5in1 reply replace the previous
                            // ones in the shared state.
                            xLinkNetworkStates.networkStatus0 = status0
                            xLinkNetworkStates.networkStatus1 = result.net_status1
                            xLinkNetworkStates.networkStatus2 = result.net_status2
                            lastUpdateXLinkStatus = System.currentTimeMillis()
                            // Redraws with the rtkData captured when the request was made, not
                            // data read when the reply arrives.
                            safeUI { mRTKCloudDiagram.update(xLinkNetworkStates, rtkData) }
                        }
                    }).start()
                }
            } else {
                if (System.currentTimeMillis() - lastUpdateXLinkStatus > 5000) {
                    GetXLinkStatusTask(uav).onSuccess(object : AbstractTask.Action<XLinkStatusResult> {
                        override fun call(t: XLinkStatusResult?) {
                            // The non-5in1 reply only carries an RSSI, which is stored as an Int.
                            xLinkNetworkStates.networkRssi = t!!.XfdtRssiValue.toInt()
                            lastUpdateXLinkStatus = System.currentTimeMillis()
                            safeUI { mRTKCloudDiagram.update(xLinkNetworkStates, rtkData) }
                        }
                    }).start()
                }
            }
            // FLAGS_NET shows only the cloud section, and FLAGS_ALL shows and updates both. Any
            // other mask hides both sections and leaves the diagrams unchanged.
            when (rtkData.RTCMMask) {
                SetRTKConfigData.FLAGS_NET -> {
                    mRTKCloudDiagram.update(xLinkNetworkStates, rtkData)
                    view!!.findViewById<LinearLayout>(R.id.layout_cloud).visibility = View.VISIBLE
                    view!!.findViewById<LinearLayout>(R.id.layout_rf).visibility = View.GONE
                }
                SetRTKConfigData.FLAGS_ALL -> {
                    mRTKCloudDiagram.update(xLinkNetworkStates, rtkData)
                    mRTKRfDiagram.update(rtkData)
                    view!!.findViewById<LinearLayout>(R.id.layout_cloud).visibility = View.VISIBLE
                    view!!.findViewById<LinearLayout>(R.id.layout_rf).visibility = View.VISIBLE
                }
                else -> {
                    view!!.findViewById<LinearLayout>(R.id.layout_cloud).visibility = View.GONE
                    view!!.findViewById<LinearLayout>(R.id.layout_rf).visibility = View.GONE
                }
            }
        }

    }
}
