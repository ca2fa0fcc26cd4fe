/*
 * Shows a UAV's power system. A five-column table lists four motors' firmware version, RPM,
 * current and two temperatures. Beside it sit an embedded idling-check child fragment, started and
 * stopped by one button, and a fix action that runs PowerFixTask behind a loading dialog. initView
 * builds tableRows once with placeholder dashes, and each onUpdate overwrites those same cells in
 * place and calls notifyDataSetChanged, so initView must run before the first onUpdate.
 * motorManualCheck and the idling fragment's own state decide together what the button does and
 * shows, and onResume brings the label back in line with that state.
 */
package com.ralranix.agri.operation.component.uav.detail.power

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xa.kit.widget.item.ButtonSaoItem
import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.listener.ValueFormatter
import com.ralranix.agri.operation.base.session.task.PowerFixTask
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.model.uav.UavModelUtil
import com.ralranix.agri.operation.component.uav.detail.UavDetailFragmentBase
import com.ralranix.agri.operation.component.uav.detail.module.Banner
import com.ralranix.agri.operation.component.uav.detail.util.Row
import com.ralranix.agri.operation.component.uav.detail.util.TableAdapter

class DetailFragmentPower : UavDetailFragmentBase() {
    override fun getLayoutId() = R.layout.operation_uav_detail_power

    /**
     * True only after the user confirmed starting the idling check here. It goes back to false on
     * stop and when onResume finds no check running.
     */
    internal var motorManualCheck = false
    private val adapter: TableAdapter by lazy {
        TableAdapter(R.layout.operation_uav_detail_table_5columns)
    }
    /**
     * onUpdate reads rows 1 to 5 and cells 1 to 4 by position, so this list must keep the
     * header-plus-five-rows order built in initView.
     */
    private val tableRows = ArrayList<Row>()
    /**
     * Created once per fragment instance, so each new view attaches this same object through
     * replace, and its idling state outlives view recreation.
     */
    internal val powerIdlingCheckFragment = PowerIdlingCheckFragment()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // uav is handed over before the transaction so the child has it when it is attached.
        powerIdlingCheckFragment.uav = uav

        childFragmentManager.beginTransaction().run {
            replace(R.id.ctn_idling_check, powerIdlingCheckFragment, "FG_POWER_IDLING_CHECK")
            commit()
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        Banner.setTitle(requireView().findViewById(R.id.banner), Res.getString(R.string.power_info_title))
        requireView().findViewById<View>(R.id.layout_error).visibility = View.GONE
        tableRows.clear()
        // The header's empty first cell sits above the row labels; M1 to M4 are the motor columns
        // filled by loop index i at cell i + 1.
        tableRows.add(Row.createHeader("", "M1", "M2", "M3", "M4"))
        tableRows.add(Row.create(Res.getString(R.string.common_version), "-", "-", "-", "-"))
        tableRows.add(Row.create(Res.getString(R.string.power_info_rpm), "-", "-", "-", "-"))
        tableRows.add(Row.create(Res.getString(R.string.power_info_current), "-", "-", "-", "-"))
        tableRows.add(Row.create(Res.getString(R.string.power_info_temperature_dsp), "-", "-", "-", "-"))
        tableRows.add(Row.create(Res.getString(R.string.power_info_temperature_pcb), "-", "-", "-", "-"))

        // Label column and header get distinct colours; data cell colours are set later per value
        // by getTextColor.
        tableRows.forEach { row ->
            row.cells[0].textColor = OperationRes.getColor(R.color.base_color_text_light)
        }
        (1..4).forEach {
            tableRows[0].cells[it].textColor = OperationRes.getColor(R.color.base_color_text)
        }

        val rv: RecyclerView = requireView().findViewById(R.id.rv_power_unit)
        rv.layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        adapter.setNewData(tableRows)
        adapter.bindToRecyclerView(requireView().findViewById(R.id.rv_power_unit))

        requireView().findViewById<ButtonSaoItem>(R.id.item_idling_check).text =
                Res.getString(R.string.operation_uav_detail_power_btn_start)
        // toggles the idling check; starting it needs the user's confirmation
        requireView().findViewById<ButtonSaoItem>(R.id.item_idling_check).setClickAction {
            // A confirmation dialog is shown only when neither this screen's flag nor the child
            // reports a running check; otherwise the click always stops the check and resets flag
            // and label, with no dialog.
            if (!motorManualCheck && !powerIdlingCheckFragment.isIdlingCheck()) {
                Dialogs.warningYesNo(R.string.main_uav_motor_test_text1)
                        .setYesText(R.string.main_uav_confirm)
                        .setOnYesClick {
                            powerIdlingCheckFragment.startIdlingCheck()
                            motorManualCheck = true
                            requireView().findViewById<ButtonSaoItem>(R.id.item_idling_check)
                                    .text = Res.getString(R.string.operation_uav_detail_power_btn_stop)
                        }
                        .show(fragmentManager)
            } else {
                powerIdlingCheckFragment.stopIdlingCheck()
                motorManualCheck = false
                requireView().findViewById<ButtonSaoItem>(R.id.item_idling_check).text =
                        Res.getString(R.string.operation_uav_detail_power_btn_start)
            }
        }
        requireView().findViewById<ButtonSaoItem>(R.id.item_type).setClickAction { fixEsc() }
    }

    override fun onStart() {
        super.onStart()
        // Despite the name, this is true when flight status is STOP, and only then can the
        // idling-check button be clicked. It is evaluated once per onStart, not on every update.
        val hasStarted = uav.fcData.flightStatus == FlightStatus.STOP
        requireView().findViewById<ButtonSaoItem>(R.id.item_idling_check).setActionClickable(hasStarted)
    }

    override fun onResume() {
        super.onResume()
        // The child may have started or ended a check while this screen was paused, so the label
        // follows the child's state and the flag is cleared when nothing is running.
        if (powerIdlingCheckFragment.isIdlingCheck()) {
            requireView().findViewById<ButtonSaoItem>(R.id.item_idling_check)
                    .setText(Res.getString(R.string.operation_uav_detail_power_btn_stop))
        } else {
            motorManualCheck = false
            requireView().findViewById<ButtonSaoItem>(R.id.item_idling_check).text =
                    Res.getString(R.string.operation_uav_detail_power_btn_start)
        }
    }

    override fun checkProblem() {
        setProblemCount(uav.problemRepo.getProblemCount(1048581))
    }

    override fun getTabIcon(): Int {
        return R.drawable.operation_selector_tab_power
    }

    private fun fixEsc() {
        val uav = uav
        // The dialog is dismissed in both the success and the error callback, each wrapped in
        // safeUI because the task reports back outside the UI flow.
        val dialog = Dialogs.loading(Res.getString(R.string.operation_uav_power_fixing)).show(fragmentManager)
        PowerFixTask(uav)
                .onSuccess {
                    safeUI {
                        dialog.dismiss()
                        KitUtil.showSuccessToast(Res.getString(R.string.operation_uav_power_fix_ok))
                    }
                }
                .onError {
                    safeUI {
                        dialog.dismiss()
                        KitUtil.showErrorToast(Res.getString(R.string.operation_uav_power_fix_fail) + it?.message)
                    }
                }
                .start()
    }

    /**
     * Zero and negative readings are drawn in the light text colour and positive ones in the
     * primary colour, so idle motors stand out from active ones.
     */
    private fun getTextColor(value: Int): Int {
        if (value <= 0) {
            return OperationRes.getColor(R.color.base_color_text_light)
        }
        return OperationRes.getColor(R.color.base_color_primary)
    }

    override fun onUpdate(timestamp: Long) {
        safeUI {
            val uav = uav
            // The white mask covers the panel whenever the UAV is offline; values are still
            // written underneath.
            whiteMask.setVisible(!uav.isOnline())

            if (uav.fcConfig.isUpdateOK) {
                requireView().findViewById<ButtonSaoItem>(R.id.item_type)
                        .setDescription(UavModelUtil.getProductTypeString(uav.fcConfig.productType))
            } else {
                requireView().findViewById<ButtonSaoItem>(R.id.item_type).setDescription(Res.getString(R.string.operation_uav_detail_power_type_checking))
            }

            val uavData = uav.powerSystemData
            var statusOK = false

            // one column per motor unit (module type 19, indices 1..4)
            for (i in 0..3) {
                // A reported module supplies the firmware string, for example "v" +
                // firmwareString. With no module, the version is derived from outputVolt through
                // versionFormatter.
                val powerModule = uav.moduleManager.getModule(19, i + 1)

                val version = powerModule?.let { "v${it.firmwareString}" }
                        ?: versionFormatter.format(uavData.outputVolt[i].toInt())

                val status = uavData.status[i]
                val motorRPM = uavData.motorRPMs[i]
                val mainElect = uavData.outputCurr[i]
                val tempDSP = uavData.cpuTemp[i]
                val tempPCB = uavData.mosBoardTemp[i]

                tableRows[1].cells[i + 1].run {
                    text = version
                }
                tableRows[2].cells[i + 1].run {
                    text = motorRPM.toString()
                    textColor = getTextColor(motorRPM)
                }
                tableRows[3].cells[i + 1].run {
                    text = mainElect.toString()
                    textColor = getTextColor(mainElect.toInt())
                }
                tableRows[4].cells[i + 1].run {
                    text = tempDSP.toString()
                    textColor = getTextColor(tempDSP.toInt())
                }
                tableRows[5].cells[i + 1].run {
                    text = tempPCB.toString()
                    textColor = getTextColor(tempPCB.toInt())
                }

                // statusOK becomes true if any of the four motors reports status 10. It feeds the
                // clickability of the fix item below.
                if (status.toInt() == 10) {
                    statusOK = true
                }
            }
            adapter.notifyDataSetChanged()

            // A product counts as matched only once fcConfig has updated and the serial number
            // agrees with the reported product type.
            val isProductMatched = uav.fcConfig.isUpdateOK
                    && UavModelUtil.isMatchModelAndProduct(uav.sn, uav.fcConfig.productType)

            // Each motor gets a warning when its status is above 1, for example statuses [1, 2, 0,
            // 5] give [false, true, false, true].
            if (uavData.status.size >= 4) {
                powerIdlingCheckFragment.setWarnings(booleanArrayOf(
                        uavData.status[0] > 1,
                        uavData.status[1] > 1,
                        uavData.status[2] > 1,
                        uavData.status[3] > 1
                ))
            }

            // The fix item is clickable when the product does not match the serial number, or when
            // any motor reported status 10.
            requireView().findViewById<ButtonSaoItem>(R.id.item_type)
                    .setActionClickable(!isProductMatched || statusOK)

            val infoBuilder = StringBuilder()
            // Messages for problem code 1048581 are joined with ", ", so two problems A and B show
            // as "A, B". The same list size updates the problem count on every update, as
            // checkProblem does.
            val problems = uav.problemRepo.getProblems(1048581)
            if (problems.isEmpty()) {
                requireView().findViewById<View>(R.id.layout_error).visibility = View.GONE
            } else {
                requireView().findViewById<View>(R.id.layout_error).visibility = View.VISIBLE
                problems.forEachIndexed { index, problem ->
                    infoBuilder.append(problem.message)
                    if (index < problems.size - 1) {
                        infoBuilder.append(", ")
                    }
                }
                requireView().findViewById<View>(R.id.layout_error)
                        .findViewById<TextView>(R.id.tv_message)
                        .text = infoBuilder.toString()
            }
            setProblemCount(problems.size)
        }
    }

    /**
     * Raw values map to version strings by range. 65 gives "v12." + (65 - 60) / 2 = "v12.2", 45
     * gives "v10.2", and anything below 40, such as 30, is shown as "30". The integer division
     * makes 64 and 65 both "v12.2".
     */
    private val versionFormatter = object : ValueFormatter {
        override fun format(value: Int): String {
            return when {
                value >= 60 -> {
                    "v12." + (value - 60) / 2
                }
                value >= 40 -> {
                    "v10." + (value - 40) / 2
                }
                else -> {
                    value.toString()
                }
            }
        }
    }

    /**
     * Status 1 hides the view; any other status shows the text PowerContentHelper gives for it.
     */
    private fun updateStatusView(tv_status: TextView, status: Int) {
        if (status == 1) {
            tv_status.visibility = View.GONE
        } else {
            tv_status.text = PowerContentHelper.getStatusString(status)
            tv_status.visibility = View.VISIBLE
        }
    }
}
