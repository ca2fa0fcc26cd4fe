/*
 * A bottom sheet for choosing the land mapping source, either an RTK rover or an HD map. The
 * choice is saved under the "mapping_source_type" key through EasyStoreHelper and passed to an
 * OnChangedListener. initView reads the saved type to check the matching radio button and show or
 * hide the rover panel. initListener writes new choices back and swaps the map's crosshair
 * overlay. Between onStart and onStop the sheet listens on the default EventBus, and each UiEvent
 * makes it re-read DeviceDataRepo and redraw the rover indicators.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.ralranix.agri.base.fragment.BaseSheetFragment
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.CrossHairMapOverlay
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum
import com.ralranix.agri.mapping.rover.SessionManager
import com.ralranix.agri.mapping.rover.model.ACS2Device
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.rover.model.UiEvent
import com.ralranix.agri.mapping.utils.EasyStoreHelper
import java.nio.charset.Charset
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MappingSourceDialogFragment : BaseSheetFragment() {
    private lateinit var roverContentVg: ViewGroup
    private lateinit var connectRoverBtn: Button
    private lateinit var roverDetailsBtn: ImageButton
    private lateinit var sourceRg: RadioGroup
    private lateinit var roverBtn: ImageButton

    private lateinit var diffAgeTv: TextView
    private lateinit var satelliteIv: ImageView
    private lateinit var batteryIv: ImageView
    private lateinit var voltageTv: TextView
    private lateinit var roverTv: TextView

    private var onConnectRoverListener: OnConnectRoverListener? = null
    /**
     * Set by the caller. While it is null, the overlay changes in the radio listener are skipped.
     */
    var map: IMap? = null

    private var onChangedListener: OnChangedListener? = null
    override fun getLayoutId(): Int {
        return R.layout.mapping_dialog_mapping_source
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        sourceRg = container.findViewById(R.id.mapping_rg_mapping_source)
        connectRoverBtn = container.findViewById(R.id.mapping_btn_mapping_source_connect_rover)

        roverDetailsBtn = container.findViewById(R.id.mapping_tv_mapping_source_rover_details)
        roverContentVg = container.findViewById(R.id.mapping_vg_mapping_source_rover_content)
        roverBtn = container.findViewById(R.id.mapping_btn_mapping_source_rover)
        satelliteIv = container.findViewById(R.id.mapping_iv_mapping_source_satellite)
        batteryIv=container.findViewById(R.id.mapping_iv_mapping_source_battery)
        diffAgeTv=container.findViewById(R.id.mapping_tv_mapping_source_diff_age)
        voltageTv=container.findViewById(R.id.mapping_tv_mapping_source_voltage)
        roverTv=container.findViewById(R.id.mapping_tv_mapping_source_rover_name)

        // Falls back to the RTK type when nothing is stored. Any stored value other than RTK or
        // HMAP reaches the else branch and is shown as the rover source.
        val type = EasyStoreHelper.easyStore.getInt(
            "mapping_source_type",
            LandSourceEnum.RTK.type
        )
        when (type) {
            LandSourceEnum.RTK.type -> {
                sourceRg.check(R.id.mapping_rb_mapping_source_rover)
                roverContentVg.visibility = View.VISIBLE
            }

            LandSourceEnum.HMAP.type -> {
                sourceRg.check(R.id.mapping_rb_mapping_source_hmap)
                roverContentVg.visibility = View.GONE
            }
            else ->{
                sourceRg.check(R.id.mapping_rb_mapping_source_rover)
                roverContentVg.visibility = View.VISIBLE
            }
        }
    }

    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {

    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // Each branch saves the new source before onChanged runs below, because onChanged reads
        // the saved value back.
        sourceRg.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.mapping_rb_mapping_source_rover -> {
                    setRoverSource()
                    roverContentVg.visibility = View.VISIBLE
                    map?.apply {
                        // Removes the overlay by the same simple-class-name key that the HD map
                        // branch uses to add it.
                        overlayManager.remove(CrossHairMapOverlay::class.java.simpleName)
                    }

                }
                R.id.mapping_rb_mapping_source_hmap -> {
                    setHDMapSource()
                    roverContentVg.visibility = View.GONE
                    // Closing the rover session is skipped when no session proxy exists.
                    SessionManager.sessionProxy?.close()
                    map?.apply {
                        val overlay = CrossHairMapOverlay(this)
                        overlayManager.add(overlay, CrossHairMapOverlay::class.java.simpleName)
                    }
                }
                else -> {
                    setRoverSource()
                    roverContentVg.visibility = View.VISIBLE
                }
            }
            // Sends the value read back from the store, not checkedId, so listeners get the type
            // constant that was just written.
            onChangedListener?.onChanged(
                EasyStoreHelper.easyStore.getInt("mapping_source_type", LandSourceEnum.RTK.type)
            )
        }

        connectRoverBtn.setOnClickListener { onConnectRoverListener?.connectRover() }
        roverDetailsBtn.setOnClickListener { openRoverDetails() }

    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means rover updates reach the views only
        // between these two callbacks.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * The event payload is ignored: the latest status is read from the DeviceDataRepo singleton.
     * MAIN delivery keeps the view updates on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoverStatusChange(@Suppress("UNUSED_PARAMETER") event: UiEvent) {
        val rtkStatus = DeviceDataRepo.instance.rtkStatusData
        val deviceStatus = rtkStatus.deviceStatus
        roverDetailsBtn.isEnabled = rtkStatus.deviceConnectStatus > 0
        // Each of the five checks from here on only sets the red warning state and never clears
        // it. Clearing happens only in the connected branch below.
        when(deviceStatus.fix_mode) {
         0,1,2,4 ->{
             diffAgeTv.setTextColor(kit.uiHelper.getColor(R.color.base_color_red))
             satelliteIv.setImageResource(R.drawable.mapping_ic_satellites_warning)
         }
        }
        // A latitude and longitude both within 1e-6 of zero count as having no position.
        if (Math.abs(deviceStatus.latitude) < 0.000001 && Math.abs(deviceStatus.longitude) < 0.000001) {
            diffAgeTv.setTextColor(kit.uiHelper.getColor(R.color.base_color_red))
            satelliteIv.setImageResource(R.drawable.mapping_ic_satellites_warning)
        }
        if (deviceStatus.posAccuracy >= 0.1) {
            diffAgeTv.setTextColor(kit.uiHelper.getColor(R.color.base_color_red))
            satelliteIv.setImageResource(R.drawable.mapping_ic_satellites_warning)
        }
        if (deviceStatus.hgtAccuracy >= 0.5) {
            diffAgeTv.setTextColor(kit.uiHelper.getColor(R.color.base_color_red))
            satelliteIv.setImageResource(R.drawable.mapping_ic_satellites_warning)
        }
        if (deviceStatus.statusCode == 805) {
            diffAgeTv.setTextColor(kit.uiHelper.getColor(R.color.base_color_red))
            satelliteIv.setImageResource(R.drawable.mapping_ic_satellites_warning)
        }
        // Combines the same five conditions so that a good differential age below cannot undo a
        // warning set above.
        val poorFix = (when (deviceStatus.fix_mode) { 0, 1, 2, 4 -> true else -> false }) ||
            (Math.abs(deviceStatus.latitude) < 0.000001 && Math.abs(deviceStatus.longitude) < 0.000001) ||
            deviceStatus.posAccuracy >= 0.1 || deviceStatus.hgtAccuracy >= 0.5 ||
            deviceStatus.statusCode == 805
        if (rtkStatus.deviceConnectStatus > 0) {
            roverBtn.setImageResource(R.drawable.base_ic_rtk_on)
            // Voltage is divided by 1000 before the comparison. For example, 8500 gives 8.5 (or 8
            // under integer division) and shows the battery warning, while 9000 gives 9 and shows
            // the normal icon.
            if (rtkStatus.deviceStatus.voltage / 1000 < 9) {
                batteryIv.setImageResource(R.drawable.mapping_ic_battery_warning)
                voltageTv.setTextColor(kit.uiHelper.getColor(R.color.base_color_red))
            } else {
                batteryIv.setImageResource(R.drawable.mapping_ic_battery)
                voltageTv.setTextColor(kit.uiHelper.getColor(R.color.base_color_text))
            }
            // The differential age counts as good only when it is non-zero and below 5. A value of
            // 0 or 5 warns, while 3 restores the normal look only if poorFix is false.
            if (!(rtkStatus.deviceStatus.diff_Age < 5 && rtkStatus.deviceStatus.diff_Age != 0)) {
                diffAgeTv.setTextColor(kit.uiHelper.getColor(R.color.base_color_red))
                satelliteIv.setImageResource(R.drawable.mapping_ic_satellites_warning)
            } else if (!poorFix) {
                diffAgeTv.setTextColor(kit.uiHelper.getColor(R.color.base_color_text))
                satelliteIv.setImageResource(R.drawable.mapping_ic_satellites)
            }

        } else {
            // When disconnected, the icons switch to their "off" or "none" images and the age text
            // turns light. The voltage text colour is left as it was.
            roverBtn.setImageResource(R.drawable.base_ic_rtk_off)
            batteryIv.setImageResource(R.drawable.mapping_ic_battery_none)
            satelliteIv.setImageResource(R.drawable.mapping_ic_satellites_none)
            diffAgeTv.setTextColor(uiHelper.getColor(R.color.base_color_text_light))
        }
        // For example, a diff_Age of 3 is shown as "3s".
        val diffAge = String.format("%ss", rtkStatus.deviceStatus.diff_Age.toString())
        diffAgeTv.text = diffAge
        // The raw voltage is divided by 1000, formatted through FloatFormat.f1 and suffixed with
        // "v".
        val voltage = String.format("%sv", FloatFormat.f1(rtkStatus.deviceStatus.voltage / 1000))
        voltageTv.text = voltage
        // The station name arrives as a byte buffer, so any trailing zero bytes are dropped before
        // display.
        val station_name = getTrimZeroString(rtkStatus.stationConfig.station_Name)
        roverTv.setText(station_name)
    }

    // Decodes the buffer as UTF-8, cut at the first zero byte when one follows some content.
    fun getTrimZeroString(buffer: ByteArray):String{
        val index = buffer.indexOf(0x00)
        // A zero at index 0, or no zero at all (index -1), decodes the whole buffer. For example,
        // bytes 41 42 00 00 find index 2 and decode only "AB".
        return if (index > 0 && index < buffer.size) {
            String(buffer, 0, index, Charset.forName("UTF8"))
        } else {
            String(buffer, Charset.forName("UTF8"))
        }
    }
    
    private fun openRoverDetails() {
        val roverDetailsDialogFragment = RoverDetailsDialogFragments()
        // deviceType is set to 2 only for an ACS2Device. Other devices keep the fragment's own
        // default.
        if (SessionManager.getDevice()?.device is ACS2Device){
            roverDetailsDialogFragment.deviceType = 2
        }
        roverDetailsDialogFragment.show(fragmentManager)
    }

    private fun setHDMapSource() {
        EasyStoreHelper.easyStore.put("mapping_source_type", LandSourceEnum.HMAP.type)
    }

    private fun setRoverSource() {
        EasyStoreHelper.easyStore.put("mapping_source_type", LandSourceEnum.RTK.type)
    }
    /**
     * Writes the same RTK type as setRoverSource.
     */
    private fun setACS2Source() {
        EasyStoreHelper.easyStore.put("mapping_source_type", LandSourceEnum.RTK.type)
    }

    /**
     * Holds one listener only, so a later call replaces an earlier one.
     */
    fun setConnectRoverListener(onConnectRoverListener: OnConnectRoverListener) {
        this.onConnectRoverListener = onConnectRoverListener
    }

    /**
     * Holds one listener only. It is called after every radio change with the newly saved type.
     */
    fun setOnChangedListener(onChangedListener: OnChangedListener) {
        this.onChangedListener = onChangedListener
    }

    /**
     * connectRover is called when the connect button is clicked.
     */
    interface OnConnectRoverListener {
        fun connectRover()
    }

    interface OnChangedListener {
        fun onChanged(type: Int)
    }
}
