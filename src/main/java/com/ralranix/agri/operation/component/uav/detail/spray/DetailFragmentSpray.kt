/*
 * Shows a UAV's spray-system detail tab. initView builds a status table and a diagram,
 * initListener wires the calibration, self-check, manual-check, search-light and atomizer-delay
 * controls, and onUpdate refreshes every view from uav.sprayData on each call. The table rows are
 * built once, and onUpdate rewrites their cells in place. So the row order set in initView
 * (header, health, pump rpm, pump current, atomizer rpm, atomizer current) is what onUpdate's row
 * indices 1 to 5 depend on. Under the JAPAN flavor, a manual dosage, flow and atomization panel
 * reads and writes values through SettingHelper and starts UpdateSprayControlTask after every
 * change. Most handlers dereference uav with !!, so uav must be set before the view is built and
 * before any click arrives.
 */
package com.ralranix.agri.operation.component.uav.detail.spray

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xa.kit.widget.item.ButtonSaoItem
import com.xa.kit.widget.item.SwitchSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.common.Res
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.model.uav.SpraySystemModel
import com.ralranix.agri.operation.base.model.uav.UavProducts
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.session.task.SetSearchLightTask
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.util.sp.SettingHelper
import com.ralranix.agri.operation.component.route.model.build.DosageUnit
import com.ralranix.agri.operation.component.uav.detail.UavDetailFragmentBase
import com.ralranix.agri.operation.component.uav.detail.module.Banner
import com.ralranix.agri.operation.component.uav.detail.module.IntSeekBarDialog
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.SprayCalibrationFragmentV2019
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.SprayInspectionFragment
import com.ralranix.agri.operation.component.uav.detail.util.Row
import com.ralranix.agri.operation.component.uav.detail.util.TableAdapter
import com.ralranix.agri.operation.component.uav.task.UpdateSprayControlTask
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SetSprayConfigData
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SprayConfigResult
import com.ralranix.agri.operation.view.dialog.bottomsheet.CommonBottomSheetDialog
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.VolumeUnits

/**
 * uav, whiteMask and setProblemCount come from UavDetailFragmentBase. This class reads and drives
 * them but does not define them.
 */
class DetailFragmentSpray: UavDetailFragmentBase() {
    companion object {
        /**
         * These are SettingHelper keys. Dosage is stored as an Int in hundredths of a standard
         * unit (default 6 means 0.06), flow as an Int in mL/min (default 600), and the atomization
         * level as an Int (default 5). Mode 2 is a Boolean (default false).
         */
        const val SPRAY_MANUAL_DOSAGE = "SPRAY_MANUAL_DOSAGE"
        const val SPRAY_MANUAL_FLOW = "SPRAY_MANUAL_FLOW"
        const val SPRAY_MANUAL_ATOMLEVEL = "SPRAY_MANUAL_ATOMLEVEL"
        const val JAPAN_SPRAY_MODE_2 = "JAPAN_SPRAY_MODE_2"

        /**
         * The self-check dialog is shown on childFragmentManager under this tag, and onStop finds
         * and dismisses it by the same tag. The calibration dialog uses the literal "DIALOG" on
         * parentFragmentManager instead, so onStop does not find it.
         */
        const val TAG_DIALOG = "DIALOG"
    }
    override fun getLayoutId() = R.layout.operation_uav_detail_spray

    /**
     * Starts false. The first banner tap shows the hardware name and flips this to true, and the
     * next tap shows the profile name.
     */
    private var showProfileName = false
    /**
     * Created in initView. Every use goes through ?., so calls made before initView do nothing.
     */
    private var sprayDiagram: SprayDiagramV2? = null
    /**
     * Upper bound of the dosage dialog, in standard units. The 0.01 step matches the hundredths
     * used for storage, so every step maps to a whole stored Int.
     */
    private val MANUAL_DOSAGE_MAX = 1.2
    private val MANUAL_DOSAGE_STEP =  0.01
    /**
     * Converts standard dosage values to the user's volume and area units for display. The dosage
     * label and the dosage dialog both format through it.
     */
    private val dosageUtil: DosageUnit = DosageUnit(VolumeUnits.getDefault(), AreaUnits.getDefault())
    private var tableAdapter = TableAdapter(R.layout.operation_uav_detail_table_5columns)
    private val tableRows = ArrayList<Row>()

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Units are re-applied on every view creation, so the display follows the current defaults
        // rather than those in effect when the field was constructed.
        dosageUtil.setUserUnit(VolumeUnits.getDefault(), AreaUnits.getDefault())

        val banner = requireView().findViewById<View>(R.id.banner)
        Banner.setTitle(banner, getString(R.string.main_uav_info_spray_title))
        sprayDiagram = SprayDiagramV2(requireView().findViewById(R.id.diagram))

        forJapan()

        (requireView().findViewById<SwitchSaoItem>(R.id.item_sw_light)).checked = uav!!.sprayData.searchLightBrightness > 0

        // tableRows outlives the view, so initView can run again with the old rows still present.
        // Clearing first keeps the header and five data rows from being appended twice.
        tableRows.clear()
        tableRows.add(Row.createHeader("", "M1", "M2", "M3", "M4"))
        tableRows.add(Row.create(Res.getString(R.string.operation_uav_detail_spray_table_health), "-", "-", "-", "-"))
        tableRows.add(Row.create(Res.getString(R.string.operation_uav_detail_spray_table_pump_rpm), "-", "-", "-", "-"))
        tableRows.add(Row.create(Res.getString(R.string.operation_uav_detail_spray_table_pump_current), "-", "-", "-", "-"))
        tableRows.add(Row.create(Res.getString(R.string.operation_uav_detail_spray_table_atom_rpm), "-", "-", "-", "-"))
        tableRows.add(Row.create(Res.getString(R.string.operation_uav_detail_spray_table_atom_current), "-", "-", "-", "-"))
        // Column 0 of all six rows holds the row labels. They are drawn in the light text colour.
        for (i in 0..5) {
            tableRows[i].cells[0].textColor = OperationRes.getColor(R.color.base_color_text_light)
        }
        // Header cells M1 to M4 use the normal text colour so they stand apart from the grey label
        // column.
        for (i in 1..4) {
            tableRows[0].cells[i].textColor = OperationRes.getColor(R.color.base_color_text)//设置第一个表格header的文字颜色
        }
        requireView().findViewById<RecyclerView>(R.id.rv_table).layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        tableAdapter.setNewData(tableRows)
        tableAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_table))
        // The tab opens in table mode: diagram hidden, legend invisible, table shown. This is the
        // same state the rb_ma branch sets.
        sprayDiagram?.setVisible(false)
        requireView().findViewById<ConstraintLayout>(R.id.vg_legend).visibility = View.INVISIBLE
        requireView().findViewById<RecyclerView>(R.id.rv_table).visibility = View.VISIBLE
    }

    override fun initListener() {
        val banner = requireView().findViewById<View>(R.id.banner)
        // Each tap shows whichever text is selected by the current flag and then flips the flag,
        // so taps alternate between the hardware name and the profile name.
        Banner.setSummaryClick(banner) {
            if (showProfileName) {
                Banner.setSummary(requireView().findViewById<View>(R.id.banner), uav!!.sprayData.profile.name)
            } else {
                Banner.setSummary(requireView().findViewById<View>(R.id.banner), SpraySystemModel.getHardwareName(uav!!))
            }
            showProfileName = !showProfileName
        }

        // Switching between diagram and table calls onUpdate at once, so the newly shown view gets
        // current data without waiting for the next periodic update.
        requireView().findViewById<RadioGroup>(R.id.rg_diagram).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rb_rpm) {
                sprayDiagram?.setVisible(true)
                requireView().findViewById<ConstraintLayout>(R.id.vg_legend).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_table).visibility = View.INVISIBLE
                onUpdate(System.currentTimeMillis())
            } else if (checkedId == R.id.rb_ma) {
                sprayDiagram?.setVisible(false)
                requireView().findViewById<ConstraintLayout>(R.id.vg_legend).visibility = View.INVISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_table).visibility = View.VISIBLE
                onUpdate(System.currentTimeMillis())
            }
        }

        requireView().findViewById<ButtonSaoItem>(R.id.item_calibration).setClickAction {
            val uav = uav!!
            // The spray hardware version is passed to the calibration dialog as a Long under
            // "VERSION".
            val version = SpraySystemModel.getVersion(uav)
            val args = Bundle()
            args.putLong("VERSION", version)

            val dialog =
                SprayCalibrationFragmentV2019()
            dialog.arguments = args
            dialog.title = Res.getString(R.string.main_uav_spray_calibration_title)
            dialog.uav = uav
            dialog.show(parentFragmentManager, "DIALOG")
        }

        // Toggles the manual check panel inside ctn_manual_check.
        requireView().findViewById<ButtonSaoItem>(R.id.item_manual_check).setClickAction {
            // The manual-check and time-check buttons share this tag and the ctn_manual_check
            // container. Whether the tagged fragment exists decides between opening and closing.
            // If either panel is open, either button removes it.
            var manualCheckFragment = childFragmentManager.findFragmentByTag("FG_SPRAY_MANUAL_TEST")

            if (manualCheckFragment == null) {
                manualCheckFragment = SprayManualCheckFragment()
                manualCheckFragment.uav = uav!!

                val ftManager = childFragmentManager.beginTransaction()
                // replace keeps at most one panel in the container. The button text changes to the
                // close label as soon as the transaction is committed.
                ftManager.replace(R.id.ctn_manual_check, manualCheckFragment, "FG_SPRAY_MANUAL_TEST")
                ftManager
                    .commit()

                requireView().findViewById<ButtonSaoItem>(R.id.item_manual_check).setText(Res.getString(R.string.operation_uav_detail_spray_btn_manual_close))
            } else {
                val ftManager = childFragmentManager.beginTransaction()
                ftManager.remove(manualCheckFragment)
                ftManager.commit()
                requireView().findViewById<ButtonSaoItem>(R.id.item_manual_check).setText(Res.getString(R.string.operation_uav_detail_spray_btn_manual_open))
            }
        }

        val manualCheckTimeButton = requireView().findViewById<ButtonSaoItem>(R.id.item_manual_check_time)
        // The time-check button is visible only in debug mode. Its handler is still attached
        // either way.
        manualCheckTimeButton.visibility = if(AppConfig.isDebugMode()) View.VISIBLE else View.GONE
        requireView().findViewById<ButtonSaoItem>(R.id.item_manual_check_time).setClickAction {
            var manualCheckFragment = childFragmentManager.findFragmentByTag("FG_SPRAY_MANUAL_TEST")

            if (manualCheckFragment == null) {
                val timeCheckFragment = SprayManualTimeCheckFragment()
                timeCheckFragment.uav = uav!!

                val ftManager = childFragmentManager.beginTransaction()
                ftManager.replace(R.id.ctn_manual_check, timeCheckFragment, "FG_SPRAY_MANUAL_TEST")
                ftManager
                    .commit()

                requireView().findViewById<ButtonSaoItem>(R.id.item_manual_check_time).setText(Res.getString(R.string.operation_uav_detail_spray_btn_manual_close))
            } else {
                val ftManager = childFragmentManager.beginTransaction()
                ftManager.remove(manualCheckFragment!!)
                ftManager.commit()
                requireView().findViewById<ButtonSaoItem>(R.id.item_manual_check_time).setText(Res.getString(R.string.operation_uav_detail_spray_btn_manual_open))
            }
        }

        // The self-check dialog goes on childFragmentManager under TAG_DIALOG, so onStop can
        // dismiss it.
        requireView().findViewById<ButtonSaoItem>(R.id.item_self_check).setClickAction {
            val uav = uav!!
            @Suppress("DEPRECATION") val dialog = SprayInspectionFragment()
            dialog.title = Res.getString(R.string.main_uav_spray_selfcheck_title)
            dialog.uav = uav
            dialog.show(childFragmentManager, TAG_DIALOG)
        }

        // Makes the light switch respond to taps. Whether it is enabled is set separately in
        // onUpdate from the online state.
        requireView().findViewById<SwitchSaoItem>(R.id.item_sw_light).setActionClickable(true)
        requireView().findViewById<SwitchSaoItem>(R.id.item_sw_light).setSwitchChangedAction { sw ->
            sw.isEnabled = false

            // The switch is disabled while the light command is in flight and re-enabled on
            // success or on error. This keeps a second toggle from starting while the first
            // request is pending.
            SetSearchLightTask()
                .setUav(uav)
                .setLightUp(sw.checked)
                .onSuccess {
                    sw.isEnabled = true
                }
                .onError {
                    sw.isEnabled = true
                }
                .start()
        }

        val aircraft = UavProducts.fromSN(uav!!.sn)
        if ((aircraft.model == "P20_2019" || aircraft.model == "P30_2019")
            && aircraft.region != "JP") {
            aircraft.sn == "552191400054"
        }

        // The atomizer-delay row starts hidden. A click reads the device's spray config with up to
        // two retries and converts the delay from milliseconds to whole seconds by integer
        // division (7500 becomes 7). It then opens the editor with that value.
        requireView().findViewById<TextSaoItem>(R.id.item_atom_delay).apply {
            visibility = View.GONE
            setOnClickAction {
                // A missing session or endpoint throws inside the task, so that case ends in the
                // same "Get Config Fail" toast as a failed call.
                Task.singleTask {
                    val session = SessionManager.getLocalSession()
                            ?: throw IllegalArgumentException("no session")
                    val endpoint = uav!!.localEndpoint
                            ?: throw IllegalArgumentException("no endpoint")
                    val result = session.call(CommandManager.sprayV5Command.sprayConfig)
                            .retry(2)
                            .setTo(endpoint)
                            .execute()
                            .getNotNullResult()
                    result.atomDelay / 1000
                }.success {
                    showAtomizerDelayEditor(it)
                }.error {
                    KitUtil.showErrorToast("Get Config Fail")
                }.start()
            }
        }
    }

    /**
     * Edits the atomizer delay in whole seconds from 5 to 30. Each value change sends a new config
     * to the aircraft straight away.
     */
    private fun showAtomizerDelayEditor(delaySecond: Int) {
        val dialog = IntSeekBarDialog()
        dialog.title = "Atomizer Delay"
        dialog.max = 30
        dialog.min = 5
        dialog.step = 1
        dialog.value = delaySecond
        dialog.onValueChangedListener = object : IntSeekBarDialog.OnValueChangedListener {
            override fun onValueChanged(value: Int) {
                // The current config is read first and stored into sprayData. Its Color and
                // SearchLightBrightness are then copied into the new config, so only AtomDelay
                // changes. For example, 12 seconds is sent as 12000.
                Task.singleTask {
                    val session = SessionManager.getLocalSession()
                            ?: throw IllegalArgumentException("no session")
                    val endpoint = uav!!.localEndpoint
                            ?: throw IllegalArgumentException("no endpoint")
                    val result = session.call(CommandManager.sprayV5Command.sprayConfig)
                            .retry(2)
                            .setTo(endpoint)
                            .execute()
                            .getNotNullResult()
                    uav!!.sprayData.update(result)

                    val newConfig = SetSprayConfigData().apply {
                        this.Color = result.Color
                        this.SearchLightBrightness = result.SearchLightBrightness
                        this.AtomDelay = value * 1000
                    }
                    val setResult = session.call(CommandManager.sprayV5Command.setSprayConfig(newConfig))
                            .retry(2)
                            .setTo(endpoint)
                            .execute()
                            .getNotNullResult()
                }.success {
                    // The dialog closes only on success. After an error it stays open, so the user
                    // can pick a value again.
                    KitUtil.showSuccessToast(R.string.operation_common_op_ok)
                    dialog.dismiss()
                }.error {
                    KitUtil.showErrorToast(R.string.operation_common_op_fail)
                }.start()
            }

            override fun onTextFormat(value: Double): String {
                // Adding 0.5 before toInt rounds half up for non-negative values: 7.5 shows as 8
                // seconds and 7.4 as 7.
                return ((value + 0.5).toInt()).toString() + Res.getString(R.string.common_unit_second)
            }
        }

        dialog.show(parentFragmentManager)
    }

    /**
     * Dismisses the self-check dialog when the fragment stops, so it is not left open over a
     * screen that is no longer active.
     */
    override fun onStop() {
        super.onStop()
        (childFragmentManager.findFragmentByTag(TAG_DIALOG) as? DialogFragment)?.dismiss()
    }

    override fun onUpdate(timestamp: Long) {
        // Updates can arrive while the fragment is not attached. This guard keeps requireView and
        // getString from running then.
        if (isAdded) {
            uav!!.let { uav ->
                val sprayData = uav.sprayData
                val isOnlineWithoutModule = uav.isOnline()
                // 10: spray module
                val isOnline = isOnlineWithoutModule && uav.moduleManager.isOnline(10)

                // The white mask covers the content whenever the aircraft is offline or the spray
                // module is offline.
                whiteMask.setVisible(!isOnline)

                requireView().findViewById<TextSaoItem>(R.id.item_system_mode).text = SprayContentHelper.systemModeToString(sprayData.systemMode)
                // A containerStatus of 0 shows the remaining capacity in the user's volume unit
                // and highlights it when the value is 0 or less. Any other status replaces the
                // capacity with a status text and is always highlighted.
                if (sprayData.containerStatus == 0) {
                    requireView().findViewById<TextSaoItem>(R.id.item_capacity).text = VolumeUnits.getDefault().formatFromStandard(sprayData.capacity.toDouble())
                    requireView().findViewById<TextSaoItem>(R.id.item_capacity).isSelected = sprayData.capacity <= 0
                } else {
                    requireView().findViewById<TextSaoItem>(R.id.item_capacity).text = SprayContentHelper.containerStatusToString(sprayData.containerStatus)
                    requireView().findViewById<TextSaoItem>(R.id.item_capacity).isSelected = !(sprayData.containerStatus == 0)
                }
                requireView().findViewById<TextSaoItem>(R.id.item_pump_rate).text = "${sprayData.pumpRate}mL/min"
                requireView().findViewById<TextSaoItem>(R.id.item_pump_flow).text = "${sprayData.pumpFlow}mL"

                // In the JAPAN flavor, manual check is always allowed. Otherwise it is allowed on
                // the ground, or in the air when no route is loaded. Calibration and self-check
                // are allowed only on the ground.
                val isManualCheckEnable = AppConfig.FLAVORS.JAPAN || !uav.isOnTheAir() || (uav.isOnTheAir() && uav.taskData.route == null)
                val isCalibrationEnable = !uav.isOnTheAir()
                val isSelfCheckEnable = !uav.isOnTheAir()
                requireView().findViewById<ButtonSaoItem>(R.id.item_calibration).setActionClickable(isCalibrationEnable)
                requireView().findViewById<ButtonSaoItem>(R.id.item_manual_check).setActionClickable(isManualCheckEnable)
                requireView().findViewById<ButtonSaoItem>(R.id.item_self_check).setActionClickable(isSelfCheckEnable)
                requireView().findViewById<SwitchSaoItem>(R.id.item_sw_light).isEnabled = isOnline

                // Temperature info, only on newer hardware
                if(sprayData.hardwareVersion >= SpraySystemModel.HW_P20_2018){
                    // The raw temperature is in tenths of a degree and is scaled by 0.1 before
                    // formatting, so 253 becomes 25.3.
                    requireView().findViewById<TextSaoItem>(R.id.item_temperature).text = (FloatFormat.f1(sprayData.temperature*0.1)) + "℃"
                    requireView().findViewById<TextSaoItem>(R.id.item_temperature).visibility = View.VISIBLE

                }else{
                    requireView().findViewById<TextSaoItem>(R.id.item_temperature).visibility = View.GONE
                }

                // Show related problems
                val problems = uav.problemRepo.getProblems(1048580)
                if (problems.isEmpty()) {
                    requireView().findViewById<View>(R.id.layout_error).visibility = View.GONE
                } else {
                    requireView().findViewById<View>(R.id.layout_error).visibility = View.VISIBLE

                    val sb = StringBuilder()
                    for (i in problems.indices) {
                        sb.append(problems[i].message)
                        if (i < problems.size - 1) {
                            sb.append(", ")
                        }
                    }
                    requireView().findViewById<View>(R.id.layout_error)
                            .findViewById<TextView>(R.id.tv_message).text = sb.toString()
                }
                // The problem count goes to the base class on every update, even when the list is
                // empty and the error layout is hidden.
                setProblemCount(problems.size)
                sprayDiagram?.update(sprayData)
                // The loop below reads indices 0 to 3 of each of these arrays. Every array must
                // hold at least four entries, or the update throws.
                val pm = sprayData.pumpSpeed
                val autoRpm = sprayData.atomizerSpeed
                val pmCurrent = sprayData.pumpCurrent
                val autoCurrent = sprayData.atomizerCurrent
                val factors = sprayData.factor
                var value: Int
                // Motor index i fills table column i+1, because column 0 holds the labels. Rows 1
                // to 5 follow the order built in initView.
                for (index in 0..3) {
                    run {
                        value = index + 1
                        tableRows[1].cells[value].text = getPumpFactorString(factors[index])
                        // The raw factor picks the colour: 3 or less is blue, anything else red. A
                        // NaN factor fails the comparison, so it shows red next to the
                        // no-calibration text.
                        tableRows[1].cells[value].textColor = OperationRes.getColor(if ((factors[index] <= 3)) R.color.base_color_blue else R.color.base_color_red)


                        tableRows[2].cells[value].text = pm[index].toString()
                        // A positive reading is drawn in the primary colour. Zero or negative
                        // shows as light text, marking an idle motor.
                        tableRows[2].cells[value].textColor = getTextColor(pm[index])
                        tableRows[3].cells[value].text = pmCurrent[index].toString()
                        tableRows[3].cells[value].textColor = getTextColor(pmCurrent[index])
                        tableRows[4].cells[value].text = autoRpm[index].toString()
                        tableRows[4].cells[value].textColor = getTextColor(autoRpm[index])
                        tableRows[5].cells[value].text = autoCurrent[index].toString()
                        tableRows[5].cells[value].textColor = getTextColor(autoCurrent[index])
                    }
                }
                // The cells were changed in place without new Row objects, so the adapter has to
                // be told to redraw everything.
                tableAdapter.notifyDataSetChanged()
                // atomDelay is in milliseconds and is shown in whole seconds by integer division.
                // This label updates even while the row is hidden.
                requireView().findViewById<TextSaoItem>(R.id.item_atom_delay).text =  (uav.sprayData.atomDelay / 1000).toString() + Res.getString(R.string.common_unit_second)
            }
        }
    }

    /**
     * Returns the primary colour for positive readings and the light text colour for zero or
     * negative ones.
     */
    private fun getTextColor(data: Int): Int {
        if (data > 0) {
            return OperationRes.getColor(R.color.base_color_primary)
        } else {
            return OperationRes.getColor(R.color.base_color_text_light)
        }
    }

    /**
     * Scales the factor by 1000 before formatting, so 0.00125 becomes 1.25. A NaN or infinite
     * result, such as from an uncalibrated pump, shows the no-calibration text instead.
     */
    private fun getPumpFactorString(factor: Float): String {
        val f = (factor * 1000).toDouble()
        return if (f.isNaN() || f.isInfinite()) {
            getString(R.string.operation_uav_detail_spray_table_health_no_calibration)
        } else FloatFormat.f2(f)
    }

    /**
     * Runs once per view creation. Under the JAPAN flavor it fills the manual panel's labels from
     * stored settings and attaches listeners that open the editing dialogs. Otherwise it hides the
     * panel.
     */
    private fun forJapan() {
        if (AppConfig.FLAVORS.JAPAN) {
            requireView().findViewById<LinearLayout>(R.id.for_japan).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.btn_spray_manual_dosage).setOnClickListener {
                popupManualDosage()
            }
            val dosageInt = SettingHelper.getInstance().getInt(SPRAY_MANUAL_DOSAGE, 6)
            // The stored Int is in hundredths, so the default 6 is shown as 0.06 standard units,
            // converted to the user's unit.
            requireView().findViewById<TextView>(R.id.tv_spray_manual_dosage).text = dosageUtil.formatStandard(dosageInt * 0.01) + dosageUtil.localUnit.symbol

            requireView().findViewById<FrameLayout>(R.id.btn_spray_manual_flow).setOnClickListener {
                popupManualFlow()
            }
            val manualFlowInt = SettingHelper.getInstance().getInt(SPRAY_MANUAL_FLOW, 600)
            requireView().findViewById<TextView>(R.id.tv_spray_manual_flow).text = manualFlowInt.toString() + "mL/min"

            requireView().findViewById<FrameLayout>(R.id.btn_spray_manual_atomlevel).setOnClickListener {
                popupSprayManualAtomLevel()
            }
            val manualAtomLevel = SettingHelper.getInstance().getInt(SPRAY_MANUAL_ATOMLEVEL, 5)
            requireView().findViewById<TextView>(R.id.tv_spray_manual_atomlevel).text = Res.getString(R.string.common_format_spray_level, manualAtomLevel)

            requireView().findViewById<SwitchCompat>(R.id.sw_mode2).isChecked = SettingHelper.getInstance().getBoolean(JAPAN_SPRAY_MODE_2, false)
            // Set after isChecked is read from storage, so that does not write it back.
            requireView().findViewById<SwitchCompat>(R.id.sw_mode2).setOnCheckedChangeListener { _, _ ->
                SettingHelper.getInstance().put(JAPAN_SPRAY_MODE_2, requireView().findViewById<SwitchCompat>(R.id.sw_mode2).isChecked)
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.for_japan).visibility = View.GONE
        }
    }

    /**
     * Edits the manual dosage from 0 to 1.2 standard units in steps of 0.01. The dialog starts
     * from the stored hundredths value.
     */
    private fun popupManualDosage(){
        val dialog = CommonBottomSheetDialog()
        dialog.setTitle(Res.getString(R.string.operation_0228_42))
        dialog.min = 0.0
        dialog.max =  MANUAL_DOSAGE_MAX
        dialog.setStep(MANUAL_DOSAGE_STEP)
        dialog.setUnit(dosageUtil.localUnit.symbol)
        dialog.setValueTextFormatter(object: CommonBottomSheetDialog.DefaultFormatter() {
            override fun format(value: Double?): String {
                Log.d("DEBUG", "spray dosage: ${value!!}")
                return dosageUtil.formatStandard(value)
            }
        })
        val dosageInt = SettingHelper.getInstance().getInt(SPRAY_MANUAL_DOSAGE, 6)
        // Converts the stored hundredths back to a standard-unit value: 6 becomes 0.06.
        dialog.value = dosageInt * 0.01
        dialog.setListener(object : CommonBottomSheetDialog.OnValueChangedListener {
            override fun onValueChanged(value: Double) {
                Log.d("DEBUG", "spray dosage changed: $value")
                // Stored in hundredths; rounded so values like 0.29 are not truncated to 28
                SettingHelper.getInstance().put(SPRAY_MANUAL_DOSAGE, Math.round(value * 100).toInt())
                requireView().findViewById<TextView>(R.id.tv_spray_manual_dosage).text = dosageUtil.formatStandard(value) + dosageUtil.localUnit.symbol
                // Each confirmed change starts a control update right away, and the new value is
                // already stored when it does.
                updateSprayManualDeviceConfig()
            }
        })
        dialog.show(parentFragmentManager, "option_dialog")
    }

    /**
     * Edits the manual flow from 0 to 800 mL/min in steps of 10. The value is stored as an Int by
     * toInt, which drops any fraction.
     */
    private fun popupManualFlow() {
        val dialog = CommonBottomSheetDialog()
        dialog.setTitle(Res.getString(R.string.operation_0228_41))
        dialog.min = 0.0
        dialog.max = 800.0
        dialog.setStep(10.0)
        dialog.setUnit("mL/min")
        dialog.setValueTextFormatter(object: CommonBottomSheetDialog.DefaultFormatter() {
            override fun format(value: Double?): String {
                return FloatFormat.f0(value!!)
            }
        })
        dialog.value = SettingHelper.getInstance().getInt(SPRAY_MANUAL_FLOW, 600).toDouble()
        dialog.setListener(object : CommonBottomSheetDialog.OnValueChangedListener {
            override fun onValueChanged(value: Double) {
                SettingHelper.getInstance().put(SPRAY_MANUAL_FLOW, value.toInt())
                requireView().findViewById<TextView>(R.id.tv_spray_manual_flow).text = FloatFormat.f0(value) + "mL/min"
                updateSprayManualDeviceConfig()
            }
        })
        dialog.show(parentFragmentManager, "option_dialog")
    }

    /**
     * Edits the atomization level from 0 to 13 in steps of 1. It is stored as an Int and shown
     * through the shared level format string.
     */
    private fun popupSprayManualAtomLevel(){
        val dialog = CommonBottomSheetDialog()
        dialog.setTitle(Res.getString(R.string.spray_manual_setting_atomlevel))
        dialog.min = 0.0
        dialog.max = 13.0
        dialog.setStep(1.0)
        dialog.setValueTextFormatter(object: CommonBottomSheetDialog.DefaultFormatter() {
            override fun format(value: Double?): String {
                return Res.getString(R.string.common_format_spray_level, value!!.toInt())
            }
        })
        val manualAtomLevel = SettingHelper.getInstance().getInt(SPRAY_MANUAL_ATOMLEVEL, 5)
        dialog.value = manualAtomLevel.toDouble()
        dialog.setListener(object : CommonBottomSheetDialog.OnValueChangedListener {
            override fun onValueChanged(value: Double) {
                val manualAtomLevel = value.toInt()
                SettingHelper.getInstance().put(SPRAY_MANUAL_ATOMLEVEL, manualAtomLevel)
                requireView().findViewById<TextView>(R.id.tv_spray_manual_atomlevel).text = Res.getString(R.string.common_format_spray_level, manualAtomLevel)
                updateSprayManualDeviceConfig()
            }
        })
        dialog.show(parentFragmentManager, "option_dialog")
    }

    /**
     * Starts UpdateSprayControlTask for the current aircraft. When uav is null, nothing is sent.
     */
    private fun updateSprayManualDeviceConfig(){
        uav?.let {
            UpdateSprayControlTask(it).start()
        }
    }

    override fun getTabIcon(): Int {
        return R.drawable.operation_selector_tab_spray
    }

    /**
     * Sets only the problem count, using the same problem code that onUpdate uses to list
     * messages. It does nothing when uav is null.
     */
    override fun checkProblem() {
        uav?.let {
            setProblemCount(it.problemRepo.getProblemCount(1048580))
        }
    }


}
