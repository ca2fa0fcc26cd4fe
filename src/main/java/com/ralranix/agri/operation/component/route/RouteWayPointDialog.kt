/*
 * Shows a list of waypoints in a full-window dialog. The caller sets waypoints before the view is
 * created. onCreateView then builds a vertical RecyclerView and fills its adapter once. Each row
 * shows a waypoint's index, reference type, reference altitude, height and height type.
 */
package com.ralranix.agri.operation.component.route

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment

class RouteWayPointDialog : BaseFullWindowDialogFragment() {

    /**
     * Read only once, inside onCreateView. Assigning it later does not refresh the shown list, and
     * null leaves the list empty.
     */
    var waypoints: List<WayPoint>? = null
    private lateinit var rv_waypoints: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Non-null asserted, so the call throws if the base class returns no view.
        val parent = super.onCreateView(inflater, container, savedInstanceState)!!

        // Runs before the lookup below, which searches parent for the list.
        setContentView(inflater, R.layout.operation_dialog_route_waypoints)
        rv_waypoints = parent.findViewById(R.id.rv_waypoints)
        rv_waypoints.layoutManager =
            LinearLayoutManager(parent.context, RecyclerView.VERTICAL, false)
        val adapter = WayPointAdapter()
        // Data is added before the adapter is attached to the RecyclerView.
        waypoints?.run {
            adapter.addData(this)
        }
        rv_waypoints.adapter = adapter

        return parent
    }


    class WayPointAdapter : BaseQuickAdapter<WayPoint, BaseViewHolder>(R.layout.operation_item_waypoint) {

        /**
         * Altitude and height are formatted with FloatFormat.f1 and a fixed "m" suffix, unlike the
         * option panel, which takes its units from Units.
         */
        override fun convert(helper: BaseViewHolder, item: WayPoint) {
            helper
                .setText(R.id.tv_index, item.index.toString())
                .setText(R.id.tv_type, WayPoint.getRefTypeString(item.ref_type))
                .setText(R.id.tv_altitude, FloatFormat.f1(item.ref_altitude)+"m")
                .setText(R.id.tv_height, FloatFormat.f1(item.height)+"m")
                .setText(R.id.tv_height_type, WayPoint.getHeightType(item.heightType))

        }
    }
}
