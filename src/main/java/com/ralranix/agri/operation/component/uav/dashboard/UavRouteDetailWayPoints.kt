/*
 * Builds a table of the route's waypoints: one header row, then one row per waypoint, each with
 * thirteen columns. initView reads uav.taskData.route, so uav must be set before the view is
 * initialised. createRow turns a list of strings into a TableRow whose cells come from
 * createTextView. Without a route the table stays empty, header included.
 */
package com.ralranix.agri.operation.component.uav.dashboard

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.uav.detail.ITabText

class UavRouteDetailWayPoints: BaseFragment(),ITabText {

    override fun getLayoutId(): Int {
        return R.layout.operation_route_detail_waypoints
    }


    override fun getTabText(): String {
        return Res.getString(R.string.operation_0228_165)
    }


    lateinit var uav: Uav

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning false means this listener never consumes a touch event.
        view.setOnTouchListener { v, event -> false }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        val context = view.context
        val route= uav.taskData.route
        if(route!=null){
            // The header uses the light text colour. Its thirteen labels must stay in the same
            // order as the values in the waypoint rows below.
            requireView().findViewById<TableLayout>(R.id.table).addView(
                createRow(
                    context,
                    OperationRes.getColor(R.color.base_color_text_light),
                    "序号",
                    "分段",
                    "速度",
                    "高度",
                    "定高类型",
                    "对头类型",
                    "行为类型",
                    "喷洒",
                    "参考海拔",
                    "参考序号",
                    "参考类型",
                    "纬度",
                    "经度",
                )
            )

            // Row numbers start at 0, so the first waypoint is labelled "0".
            route.wayPoints.forEachIndexed { index, wayPoint ->

                requireView().findViewById<TableLayout>(R.id.table).addView(
                    createRow(
                        context,
                        OperationRes.getColor(R.color.base_color_text),
                        index.toString(),
                        HexString.valueOf(wayPoint.param0),
                        FloatFormat.f2(wayPoint.speed),
                        FloatFormat.f2(wayPoint.height),
                        WayPoint.getHeightType(wayPoint.heightType),
                        WayPoint.getHeadTypeString(wayPoint.headType),
                        WayPoint.getTypeString(wayPoint.type),
                        WayPoint.getSprayString(wayPoint.spray),
                        FloatFormat.f2(wayPoint.ref_altitude),
                        wayPoint.ref_index.toString(),
                        WayPoint.getRefTypeString(wayPoint.ref_type),
                        FloatFormat.f7(wayPoint.lat),
                        FloatFormat.f7(wayPoint.lng),
                    )
                )
            }


        }

    }

    /**
     * Each cell gets its own layout params, with wrap-content width and a fixed 24dp height
     * converted to pixels. TableLayout then sizes each column to the widest cell in that column
     * across all rows.
     */
    fun createRow(
        context: Context,
        color: Int,
        vararg columns: String
    ): TableRow {
        val row = TableRow(context)

        for(cell in columns){
            val params = TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                KitUtil.dp2px(24F)
            )
            row.addView(createTextView(context, cell, color),params)
        }

        return row
    }

    /**
     * The default colour applies only when a caller omits it, and createRow always passes one.
     * Cells get 8dp of padding on the left and right, none at top or bottom, and 12sp text.
     */
    fun createTextView(
        context: Context,
        text: String,
        color: Int = OperationRes.getColor(R.color.base_color_text)
    ): TextView {
        val padding = KitUtil.dp2px(8F)
        val cell1 =
            TextView(context)
        cell1.setPadding(padding, 0, padding, 0)
        cell1.textSize = 12f
        cell1.setTextColor(color)
        cell1.text = text
        return cell1
    }


}
