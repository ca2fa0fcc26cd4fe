/*
 * Binds one Uav's telemetry to a status-bar ViewGroup, and opens a detail bottom sheet when a
 * section of that bar is tapped. The constructor registers click listeners on seven layouts. Each
 * listener reads the uav field at tap time, so a sheet shows whichever Uav the last onUpdate
 * stored. onUpdate is the refresh entry point: it fills the satellite, speed, height and battery
 * sections, then hands the payload section to onUpdateExpress, onUpdateSpray or onUpdateSpread,
 * and finally greys the bar when both link channels report no quality. onDestroy detaches the
 * listeners, and every view is looked up by id in the passed ViewGroup on each call.
 */
package com.ralranix.agri.operation.component.uav.dashboard

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.model.uav.SpraySystemData
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.component.etc.express.InfoBottomSheetUavExpress
import com.ralranix.agri.operation.component.uav.bottomsheet.InfoBottomSheetUavBattery
import com.ralranix.agri.operation.component.uav.bottomsheet.InfoBottomSheetUavFlight
import com.ralranix.agri.operation.component.uav.bottomsheet.InfoBottomSheetUavGNSS
import com.ralranix.agri.operation.component.uav.bottomsheet.InfoBottomSheetUavHeight
import com.ralranix.agri.operation.component.uav.bottomsheet.InfoBottomSheetUavSpray
import com.ralranix.agri.operation.component.uav.bottomsheet.InfoBottomSheetUavSpread
import com.dorravia.support.unit.LengthUnits

/**
 * The view must contain every layout, ImageView and TextView id used below. uav may start as null,
 * because the listeners and onUpdate both handle a missing Uav.
 */
class UavStatusView(private val view: ViewGroup,private val fragment:BaseFragment, var uav:Uav?) {

    /**
     * These colours are resolved once, when the object is built, and the same values are reused on
     * every onUpdate call.
     */
    private val COLOR_TEXT = OperationRes.getColor(R.color.operation_color_text_enabled)
    private val COLOR_TEXT_DISABLE = OperationRes.getColor(R.color.operation_color_text_disable)
    private val COLOR_ORANGE = OperationRes.getColor(R.color.operation_color_orange)
    private val COLOR_RED = OperationRes.getColor(R.color.base_color_red_dark)
    private val COLOR_BLUE = OperationRes.getColor(R.color.operation_color_blue)
    private val COLOR_GREEN = OperationRes.getColor(R.color.operation_color_primary)
    private val COLOR_BLACK = OperationRes.getColor(R.color.operation_color_black)

    /**
     * 避免弹窗重复创建
     */
    private val tag = "info_dialog"

    /**
     * Listeners are attached during construction, so the fragment's childFragmentManager must
     * already be reachable at that point; initListener reads it immediately.
     */
    init {
        initListener()
    }

    /**
     * Clears the same seven listeners that initListener set. Each lambda captures this object, the
     * fragment and its fragment manager, so clearing them stops the views from holding those
     * references.
     */
    fun onDestroy() {
        view.findViewById<LinearLayout>(R.id.layout_gnss).setOnClickListener(null)
        view.findViewById<ConstraintLayout>(R.id.layout_speed).setOnClickListener(null)
        view.findViewById<ConstraintLayout>(R.id.layout_height).setOnClickListener(null)
        view.findViewById<ConstraintLayout>(R.id.layout_battery).setOnClickListener(null)
        view.findViewById<ConstraintLayout>(R.id.layout_container).setOnClickListener(null)
        view.findViewById<ConstraintLayout>(R.id.layout_spread).setOnClickListener(null)
        view.findViewById<ConstraintLayout>(R.id.layout_express).setOnClickListener(null)
    }

    /**
     * The manager is read once and captured by every listener, so all sheets are added to the
     * child manager of the fragment passed in.
     */
    private fun initListener() {
        val fm = fragment.childFragmentManager

        // Each listener follows the same steps: do nothing if no Uav is stored yet, do nothing if
        // a tagged sheet already exists, otherwise create the matching sheet, hand it the current
        // Uav and show it.
        view.findViewById<LinearLayout>(R.id.layout_gnss).setOnClickListener {
            uav?.let {
                if (fragmentIsShow()) return@let
                InfoBottomSheetUavGNSS().apply {
                    // Inside apply the receiver is the sheet, so uav here is the sheet's own
                    // property. The tag must be qualified because a Fragment has its own tag
                    // property, which would otherwise be picked up.
                    uav = it
                    show(fm, this@UavStatusView.tag)
                }
            }
        }
        view.findViewById<ConstraintLayout>(R.id.layout_speed).setOnClickListener {
            uav?.let {
                if (fragmentIsShow()) return@let
                InfoBottomSheetUavFlight().apply {
                    uav = it
                    show(fm, this@UavStatusView.tag)
                }
            }
        }
        view.findViewById<ConstraintLayout>(R.id.layout_height).setOnClickListener {
            uav?.let {
                if (fragmentIsShow()) return@let
                InfoBottomSheetUavHeight().apply {
                    uav = it
                    show(fm, this@UavStatusView.tag)
                }
            }
        }
        view.findViewById<ConstraintLayout>(R.id.layout_battery).setOnClickListener {
            uav?.let {
                if (fragmentIsShow()) return@let
                InfoBottomSheetUavBattery().apply {
                    uav = it
                    show(fm, this@UavStatusView.tag)
                }
            }
        }
        view.findViewById<ConstraintLayout>(R.id.layout_container).setOnClickListener {
            uav?.let {
                if (fragmentIsShow()) return@let
                InfoBottomSheetUavSpray().apply {
                    uav = it
                    show(fm, this@UavStatusView.tag)
                }
            }
        }
        view.findViewById<ConstraintLayout>(R.id.layout_spread).setOnClickListener {
            uav?.let {
                if (fragmentIsShow()) return@let
                InfoBottomSheetUavSpread().apply {
                    uav = it
                    show(fm, this@UavStatusView.tag)
                }
            }
        }
        view.findViewById<ConstraintLayout>(R.id.layout_express).setOnClickListener {
            uav?.let {
                if (fragmentIsShow()) return@let
                InfoBottomSheetUavExpress().apply {
                    uav = it
                    show(fm, this@UavStatusView.tag)
                }
            }
        }
    }


    /**
     * True while any fragment registered under the shared tag exists in the child manager,
     * whichever of the seven sheet types it is.
     */
    private fun fragmentIsShow(): Boolean {
        return fragment.childFragmentManager.findFragmentByTag(tag) != null
    }

    /**
     * Does nothing unless the fragment is added. It stores the Uav first, so a later tap opens a
     * sheet with this data even when the Uav is null. A null Uav resets the icons to their
     * disabled images, the values to placeholders and the units to blank, and leaves payload
     * layout visibility as the last update set it.
     */
    fun onUpdate(uav: Uav?) {
        if (!fragment.isAdded) return
        this.uav = uav
        if (uav == null) {
            view.findViewById<ImageView>(R.id.iv_satellites).setImageResource(R.mipmap.ic_status_satellites_disabled)
            view.findViewById<ImageView>(R.id.iv_speed).setImageResource(R.mipmap.ic_status_speed_disabled)
            view.findViewById<ImageView>(R.id.iv_height).setImageResource(R.mipmap.ic_status_height_disabled)
            view.findViewById<ImageView>(R.id.iv_battery).setImageResource(R.mipmap.ic_status_battery_disabled)
            view.findViewById<ImageView>(R.id.iv_container).setImageResource(R.mipmap.ic_status_container_disabled)
            view.findViewById<TextView>(R.id.tv_rtk).text = "- -"
            view.findViewById<TextView>(R.id.tv_speed).text = "- -"
            view.findViewById<TextView>(R.id.tv_speed_unit).text = ""
            view.findViewById<TextView>(R.id.tv_height).text = "- -"
            view.findViewById<TextView>(R.id.tv_height_unit).text = ""
            view.findViewById<TextView>(R.id.tv_battery).text = "- -"
            view.findViewById<TextView>(R.id.tv_battery_unit).text = ""
            view.findViewById<TextView>(R.id.tv_container).text = "- -"
            view.findViewById<TextView>(R.id.tv_container_unit).text = ""
            return
        }

        // The flight-controller and battery data are read once and used by every section below.
        val fc = uav.fcData
        val bat = uav.batteryData

        view.findViewById<ImageView>(R.id.iv_satellites).setImageResource(R.mipmap.ic_status_satellites)
        view.findViewById<TextView>(R.id.tv_rtk).apply {
            // A fix mode of 5 or more appends the diff age in parentheses. For example, fixMode 6
            // with rtkDiffAge 2 gives the mode string followed by "(2)", while fixMode 4 gives the
            // mode string alone.
            text = OperationRes.getFixModeString(fc.fixMode) + if (fc.fixMode >= 5) "(" + fc.rtkDiffAge + ")" else ""
        }

        // Red is used when there are fewer than 6 satellites or the fix mode is below 6. So
        // fixMode 5 with 12 satellites shows the diff age but is still red, and it takes both 6 or
        // more satellites and a fix mode of 6 or more to clear the filter.
        if (fc.satelliteNumber < 6 || fc.fixMode < 6) {
            view.findViewById<ImageView>(R.id.iv_satellites).setColorFilter(COLOR_RED)
            view.findViewById<TextView>(R.id.tv_rtk).setTextColor(COLOR_RED)
        } else {
            view.findViewById<ImageView>(R.id.iv_satellites).clearColorFilter()
            view.findViewById<TextView>(R.id.tv_rtk).setTextColor(COLOR_TEXT)
        }

        // speed
        if (uav.fcOutput5.isProtectEnabled) {
            // When protection is enabled, the protect drawable replaces the speed icon. The speed
            // value itself is still shown.
            view.findViewById<ImageView>(R.id.iv_speed).setImageResource(R.drawable.ic_status_protect)
        } else {
            view.findViewById<ImageView>(R.id.iv_speed).setImageResource(R.mipmap.ic_status_speed)
        }
        view.findViewById<TextView>(R.id.tv_speed).apply {
            // Ground speed is shown as it is read, with a fixed "m/s" unit and no unit conversion.
            text = FloatFormat.f1(fc.groundSpeed)
        }
        view.findViewById<TextView>(R.id.tv_speed_unit).apply {
            text = "m/s"
        }

        // height
        if (fc.sonarUsed) {
            // sonarUsed picks both the icon and the source value: absoluteHeight with the sonar
            // icon, otherwise height. Either value is converted from standard units into the
            // default LengthUnits.
            view.findViewById<ImageView>(R.id.iv_height).setImageResource(R.mipmap.ic_status_height_sonar)
            view.findViewById<TextView>(R.id.tv_height).apply {
                text = FloatFormat.f1(LengthUnits.getDefault().convertFromStandard(fc.absoluteHeight))
            }
        } else {
            view.findViewById<ImageView>(R.id.iv_height).setImageResource(R.mipmap.ic_status_height)
            view.findViewById<TextView>(R.id.tv_height).apply {
                text = FloatFormat.f1(LengthUnits.getDefault().convertFromStandard(fc.height))
            }
        }
        view.findViewById<TextView>(R.id.tv_height_unit).apply {
            text = "m"
        }

        // battery
        if (bat.isSmartBattery) {
            // Only smart batteries have a low threshold. A state of charge of 34.9 counts as low,
            // while 35 does not.
            val isLow = bat.soc < 35

            view.findViewById<TextView>(R.id.tv_battery).apply {
                text = FloatFormat.f0(bat.soc)
            }
            if (isLow) {
                view.findViewById<TextView>(R.id.tv_battery).setTextColor(COLOR_RED)
                view.findViewById<TextView>(R.id.tv_battery_unit).setTextColor(COLOR_RED)
                view.findViewById<ImageView>(R.id.iv_battery).setImageResource(R.mipmap.ic_status_battery_low)
                view.findViewById<ImageView>(R.id.iv_battery).setColorFilter(COLOR_RED)
            } else {
                view.findViewById<TextView>(R.id.tv_battery).setTextColor(COLOR_TEXT)
                view.findViewById<TextView>(R.id.tv_battery_unit).setTextColor(COLOR_TEXT)
                view.findViewById<ImageView>(R.id.iv_battery).setImageResource(R.mipmap.ic_status_battery)
                view.findViewById<ImageView>(R.id.iv_battery).clearColorFilter()
            }
            // The value, the unit and the icon all change colour together, so the unit's colour is
            // set in both branches above and only its text is set here.
            view.findViewById<TextView>(R.id.tv_battery_unit).apply {
                text = "%"
            }
        } else {
            view.findViewById<TextView>(R.id.tv_battery).apply {
                // Batteries that are not smart show their voltage with a "V" unit. The text always
                // uses normal colours and the icon never gets a colour filter, because no low
                // check applies on this path.
                text = FloatFormat.f1(bat.voltage)
            }
            view.findViewById<TextView>(R.id.tv_battery).setTextColor(COLOR_TEXT)
            view.findViewById<TextView>(R.id.tv_battery_unit).setTextColor(COLOR_TEXT)
            view.findViewById<ImageView>(R.id.iv_battery).setImageResource(R.mipmap.ic_status_battery)
            view.findViewById<ImageView>(R.id.iv_battery).clearColorFilter()
            view.findViewById<TextView>(R.id.tv_battery_unit).apply {
                text = "V"
            }
        }

        // spray or spread
        if (AppConfig.DEBUG.DEV_EXPRESS) {
            // The debug flag sends the payload section to the express view only. Otherwise the
            // spray and spread checks run independently. If both modules are present, spread runs
            // second, and its visibility settings win because each updater hides the other
            // layouts. If neither is present, the payload layouts keep their previous state.
            onUpdateExpress(uav)
        } else {
            if (uav.moduleManager.contain(10)) {
                onUpdateSpray(uav.sprayData)
            }
            if (uav.moduleManager.contain(25)) {
                onUpdateSpread(uav)
            }
        }

        // check link status
        val qualityLeft = uav.getLinkStatus(1).getQuality()
        // The link counts as down only when both channels report quality of 0 or less. For
        // example, left 0 and right 40 keeps the normal display.
        val qualityRight = uav.getLinkStatus(2).getQuality()
        if (qualityLeft <= 0 && qualityRight <= 0) {
            // These disabled images overwrite the icons chosen above in this same call. The height
            // icon keeps its sonar variant so the source stays visible.
            view.findViewById<ImageView>(R.id.iv_satellites).setImageResource(R.mipmap.ic_status_satellites_disabled)
            view.findViewById<ImageView>(R.id.iv_speed).setImageResource(R.mipmap.ic_status_speed_disabled)
            view.findViewById<ImageView>(R.id.iv_height).setImageResource(if (fc.sonarUsed) R.mipmap.ic_status_height_sonar_disabled else R.mipmap.ic_status_height_disabled)
            view.findViewById<ImageView>(R.id.iv_battery).setImageResource(R.mipmap.ic_status_battery_disabled)
            view.findViewById<ImageView>(R.id.iv_container).setImageResource(R.mipmap.ic_status_container_disabled)

            view.findViewById<TextView>(R.id.tv_rtk).setTextColor(COLOR_TEXT_DISABLE)
            view.findViewById<TextView>(R.id.tv_speed).setTextColor(COLOR_TEXT_DISABLE)
            view.findViewById<TextView>(R.id.tv_speed_unit).setTextColor(COLOR_TEXT_DISABLE)
            view.findViewById<TextView>(R.id.tv_height).setTextColor(COLOR_TEXT_DISABLE)
            view.findViewById<TextView>(R.id.tv_height_unit).setTextColor(COLOR_TEXT_DISABLE)
            view.findViewById<TextView>(R.id.tv_battery).setTextColor(COLOR_TEXT_DISABLE)
            view.findViewById<TextView>(R.id.tv_battery_unit).setTextColor(COLOR_TEXT_DISABLE)
            view.findViewById<TextView>(R.id.tv_container).setTextColor(COLOR_TEXT_DISABLE)
            view.findViewById<TextView>(R.id.tv_container_unit).setTextColor(COLOR_TEXT_DISABLE)
        }else{
            // Only speed and height colours need restoring here, because the rtk and battery
            // colours were already set earlier in this call.
            view.findViewById<TextView>(R.id.tv_speed).setTextColor(COLOR_TEXT)
            view.findViewById<TextView>(R.id.tv_speed_unit).setTextColor(COLOR_TEXT)
            view.findViewById<TextView>(R.id.tv_height).setTextColor(COLOR_TEXT)
            view.findViewById<TextView>(R.id.tv_height_unit).setTextColor(COLOR_TEXT)
        }
    }

    /**
     * Shows only the express layout. Module 15 being online decides whether its state is mapped to
     * a label and icon at all. States 1, 2 and 3 each get their own label and drawable, and any
     * other state value falls to the unknown label with the disabled icon.
     */
    private fun onUpdateExpress(uav: Uav) {
        view.findViewById<ConstraintLayout>(R.id.layout_express).visibility = View.VISIBLE
        view.findViewById<ConstraintLayout>(R.id.layout_spread).visibility = View.GONE
        view.findViewById<ConstraintLayout>(R.id.layout_container).visibility = View.GONE

        if (uav.moduleManager.isOnline(15)){
            val express = uav.expressData
            when(express.state){
                1 ->{
                    view.findViewById<TextView>(R.id.tv_express).text = "打开"
                    view.findViewById<ImageView>(R.id.iv_express).setImageResource(R.drawable.ic_status_express_opened)
                }
                2 ->{
                    view.findViewById<TextView>(R.id.tv_express).text = "半开"
                    view.findViewById<ImageView>(R.id.iv_express).setImageResource(R.drawable.ic_status_express_half)
                }
                3 ->{
                    view.findViewById<TextView>(R.id.tv_express).text = "关闭"
                    view.findViewById<ImageView>(R.id.iv_express).setImageResource(R.drawable.ic_status_express_closed)
                }
                else ->{
                    view.findViewById<TextView>(R.id.tv_express).text = "未知状态"
                    view.findViewById<ImageView>(R.id.iv_express).setImageResource(R.drawable.ic_status_express_disabled)
                }
            }
        }else{
            // An offline module uses the same disabled drawable as an unknown state, but a
            // different label.
            view.findViewById<TextView>(R.id.tv_express).text = "离线"
            view.findViewById<ImageView>(R.id.iv_express).setImageResource(R.drawable.ic_status_express_disabled)
        }
    }

    /**
     * Shows only the container layout. Container status bit 0 or bit 1 switches to the N/A
     * display. For example, status 2 shows N/A, while status 4 shows the capacity.
     */
    private fun onUpdateSpray(spray: SpraySystemData) {
        view.findViewById<ConstraintLayout>(R.id.layout_spread).visibility = View.GONE
        view.findViewById<ConstraintLayout>(R.id.layout_express).visibility = View.GONE
        view.findViewById<ConstraintLayout>(R.id.layout_container).visibility = View.VISIBLE

        // container
        if ((spray.containerStatus and 1) == 1 || (spray.containerStatus and 2) == 2) {
            view.findViewById<ImageView>(R.id.iv_container).setImageResource(R.mipmap.ic_status_container_none)
            view.findViewById<TextView>(R.id.tv_container).apply {
                text = Res.getString(R.string.common_na)
            }
            // The N/A branch shrinks the text and hides the unit, so the capacity branch below
            // must restore both, to 14 and VISIBLE.
            view.findViewById<TextView>(R.id.tv_container).textSize = 12f
            view.findViewById<TextView>(R.id.tv_container_unit).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_container_unit).text = ""
        } else {
            // A capacity below 1800 counts as low. For example, 1799 is shown in red with the low
            // icon, and 1800 is shown normally.
            val isLow = spray.capacity < 1800

            view.findViewById<TextView>(R.id.tv_container).apply {
                text = spray.capacity.toString()
            }
            if (isLow) {
                view.findViewById<ImageView>(R.id.iv_container).setImageResource(R.mipmap.ic_status_container_low)
                view.findViewById<ImageView>(R.id.iv_container).setColorFilter(COLOR_RED)
                view.findViewById<TextView>(R.id.tv_container).setTextColor(COLOR_RED)
                view.findViewById<TextView>(R.id.tv_container_unit).setTextColor(COLOR_RED)
            } else {
                view.findViewById<ImageView>(R.id.iv_container).setImageResource(R.mipmap.ic_status_container)
                view.findViewById<ImageView>(R.id.iv_container).clearColorFilter()
                view.findViewById<TextView>(R.id.tv_container).setTextColor(COLOR_TEXT)
                view.findViewById<TextView>(R.id.tv_container_unit).setTextColor(COLOR_TEXT)
            }
            view.findViewById<TextView>(R.id.tv_container).textSize = 14f
            view.findViewById<TextView>(R.id.tv_container_unit).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_container_unit).apply {
                text = "mL"
            }
        }
    }

    /**
     * Shows only the spread layout. The warning icon is chosen only while module 25 is online;
     * when it is offline, the disabled icon is shown whatever the status fields hold.
     */
    private fun onUpdateSpread(uav: Uav) {
        view.findViewById<ConstraintLayout>(R.id.layout_spread).visibility = View.VISIBLE
        view.findViewById<ConstraintLayout>(R.id.layout_express).visibility = View.GONE
        view.findViewById<ConstraintLayout>(R.id.layout_container).visibility = View.GONE

        val spread = uav.spreadData
        if(uav.moduleManager.isOnline(25)){
            // Flow limits raise a warning if either limit is zero or if the minimum is not below
            // the maximum. For example, min 300 with max 300 warns, and min 200 with max 300 does
            // not.
            var hasWarning = spread.motorFlowMin == 0 || spread.motorFlowMax == 0 || spread.motorFlowMin >= spread.motorFlowMax
            hasWarning = hasWarning || spread.materielStatus == 1
            hasWarning = hasWarning || spread.motorSpeedStatus == 1
            hasWarning = hasWarning || uav.spreadData.motorCurrentStatus == 1
            hasWarning = hasWarning || uav.spreadData.rollerStatus == 1
            // each fan takes two status bits
            for(i in 0..3){
                // The shift is applied before masking with 3, so each pass reads one fan's two-bit
                // field from bits 0–7. For example, a fanStatus of 32 gives 2 at i = 2 and raises
                // the warning. Bits above 7 are never read.
                if(spread.fanStatus shr (i * 2) and 3 != 0){
                    hasWarning = true
                    break
                }
            }
            if(hasWarning){
                view.findViewById<ImageView>(R.id.iv_spread).setImageResource(R.drawable.ic_status_spread_warning)
            }else{
                view.findViewById<ImageView>(R.id.iv_spread).setImageResource(R.drawable.ic_status_spread)
            }
        }else{
            // Any warning conditions are ignored here, because the module being offline takes
            // priority over the computed status.
            view.findViewById<ImageView>(R.id.iv_spread).setImageResource(R.drawable.ic_status_spread_disable)
        }
    }
}
