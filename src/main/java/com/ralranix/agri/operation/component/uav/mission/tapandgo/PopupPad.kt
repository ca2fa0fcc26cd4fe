/*
 * Shows a small direction pad below a view and nudges the tap-and-go overlay's target by a fixed
 * step on each tap. Each button calls one trim method. That method projects the current target
 * onto a plane centred on the UAV's latest position, shifts one axis by TRIM_STEP, projects back,
 * stores the point in the overlay and redraws the map. Construction alone builds and shows the
 * popup, and no reference to it is kept.
 */
package com.ralranix.agri.operation.component.uav.mission.tapandgo

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.map.osmdroid.overlay.tapandgo.TapAndGoOverlay
import com.ralranix.agri.operation.base.model.uav.FCData
import com.ralranix.agri.operation.base.model.uav.Uav
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection

class PopupPad(private val uav: Uav, private val overlay: TapAndGoOverlay, private val map: IMap, private val view: View) {
    private var fcData: FCData = uav.fcData
    /**
     * Offset per tap in the projection's planar units; a change applies from the next tap on.
     */
    var TRIM_STEP = 0.5

    init {
        val root = LayoutInflater.from(view.context).inflate(R.layout.main_tapandgo_pad, null, false)
        val listener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.btn_left -> {
                        trimLeft(TRIM_STEP)
                    }
                    R.id.btn_right -> {
                        trimRight(TRIM_STEP)
                    }
                    R.id.btn_up -> {
                        trimUp(TRIM_STEP)
                    }
                    R.id.btn_down -> {
                        trimDown(TRIM_STEP)
                    }
                }
            }
        }
        root.findViewById<View>(R.id.btn_left).setOnClickListener(listener)
        root.findViewById<View>(R.id.btn_right).setOnClickListener(listener)
        root.findViewById<View>(R.id.btn_up).setOnClickListener(listener)
        root.findViewById<View>(R.id.btn_down).setOnClickListener(listener)

        // The popup is 380 by 380 pixels and focusable. With a transparent background and outside
        // touches enabled, a tap outside the pad dismisses it.
        val popupWindow = PopupWindow(root, 380, 380, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable =true
        // Placed 20 pixels below the anchor view.
        popupWindow.showAsDropDown(view, 0, 20, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
    }

    private fun trimDown(step: Double) {
        // The projection is rebuilt on every tap around the UAV's current position, so the shift
        // is measured near the aircraft.
        val pj = SimpleProjection(fcData.latitude, fcData.longitude)
        val iPoint = pj.GeoPoint2Point(LatLng(overlay.targetPoint.latitude, overlay.targetPoint.longitude))
        // Down lowers y and up raises it, while left and right change x the same way. For example,
        // one left tap with step 0.5 moves x from 3.0 to 2.5.
        iPoint.y = iPoint.y - step
        val newGeo = pj.Point2GeoPoint(iPoint!!)
        overlay.setTargetPoint(newGeo.latitude, newGeo.longitude)
        // Redraws so the moved target appears at once.
        map.invalidate()
    }

    private fun trimLeft(step: Double) {
        val pj = SimpleProjection(fcData.latitude, fcData.longitude)
        val iPoint = pj.GeoPoint2Point(LatLng(overlay.targetPoint.latitude, overlay.targetPoint.longitude))
        iPoint.x = iPoint.x - step
        val newGeo = pj.Point2GeoPoint(iPoint!!)
        overlay.setTargetPoint(newGeo.latitude, newGeo.longitude)
        map.invalidate()
    }

    private fun trimRight(step: Double) {
        val pj = SimpleProjection(fcData.latitude, fcData.longitude)
        val iPoint = pj.GeoPoint2Point(LatLng(overlay.targetPoint.latitude, overlay.targetPoint.longitude))
        iPoint.x = iPoint.x + step
        val newGeo = pj.Point2GeoPoint(iPoint!!)
        overlay.setTargetPoint(newGeo.latitude, newGeo.longitude)
        map.invalidate()
    }

    private fun trimUp(step: Double) {
        val pj = SimpleProjection(fcData.latitude, fcData.longitude)
        val iPoint = pj.GeoPoint2Point(LatLng(overlay.targetPoint.latitude, overlay.targetPoint.longitude))
        iPoint.y = iPoint.y + step
        val newGeo = pj.Point2GeoPoint(iPoint!!)
        overlay.setTargetPoint(newGeo.latitude, newGeo.longitude)
        map.invalidate()
    }
}
