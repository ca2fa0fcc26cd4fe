/*
 * Shows a drone's battery details and refreshes them on each update tick. onUpdate reads the
 * drone's battery and flight-controller data into text items, the banner, an unlock button and the
 * problem panel. It also draws one stacked-bar-chart bar per cell voltage, coloured by the
 * low-voltage thresholds. The chart is built lazily by buildChart and rebuilt whenever the cell
 * count changes, and updateChart refills the series objects that buildBarDataset stored in
 * chartSeries. Separately, initView fetches the battery's serial number through the view model,
 * and unlocking goes through an agreement dialog and then an async request.
 */
package com.ralranix.agri.operation.component.uav.detail.battery

import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.xa.kit.widget.item.ButtonSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.AppException
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.auth.util.AuthErrorHandler
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.TimeFormat
import com.ralranix.agri.operation.base.util.executor.Resource
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.util.xsense.BatteryContentHelper
import com.ralranix.agri.operation.component.uav.detail.UavDetailFragmentBase
import com.ralranix.agri.operation.component.uav.detail.module.Banner
import com.ralranix.cloud.agri.model.Device
import com.ralranix.cloud.exception.ApiException
import java.text.DecimalFormat
import kotlin.math.max
import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.chart.BarChart
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.model.XYSeries
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer

/**
 * 飞行器-电池
 */
class DetailFragmentBattery : UavDetailFragmentBase() {
    /**
     * Chart axis bounds and per-cell voltage thresholds, all in volts; updateChart compares them
     * with cell millivolts divided by 1000.
     */
    companion object {

        /**
         * Fixed Y-axis range of the bar chart, so bars outside 3.0–4.5 V are clipped rather than
         * rescaled.
         */
        private const val CHART_CELL_VOLTAGE_MAX = 4.5
        private const val CHART_CELL_VOLTAGE_MIN = 3.0

        /**
         * A cell at or below 3.65 V but above 3.5 V is drawn in the warning colour; at or below
         * 3.5 V it is drawn in the dangerous colour.
         */
        private var CELL_LOW_VOLTAGE_WARNING = 3.65
        private var CELL_LOW_VOLTAGE_DANGEROUS = 3.5
    }

    data class Item(var name: String = "", var value: Double = 0.0)

    /**
     * Holds a score starting at 100 and a summary builder; the deduction helpers below change
     * neither, they return negative values and write to the builder passed in.
     */
    class BatteryHealthReport {
        companion object

        val summary = StringBuilder()

        var score = 100.0


        /**
         * Returns -(count * weight) and appends one padded line "name : deduct = count * weight";
         * e.g. count 3, weight 0.5 gives -1.5. A zero count returns 0.0 and writes nothing.
         */
        fun calDeduct(name: String, count: Int, weight: Double, sb: StringBuilder): Double {
            if (count == 0) return 0.0
            val deduct = count * weight * -1
            sb.append(name.padEnd(16))
            sb.append(": ")
            val deductStr = FloatFormat.f2c(deduct)
            sb.append(deductStr.padEnd(16))
            sb.append(" = ")
            val cntStr = count.toString()
            sb.append(cntStr.padEnd(10))
            sb.append(" * ")
            val weightStr = weight.toString()
            sb.append(weightStr.padEnd(10))
            sb.appendln()
            return deduct
        }

        /**
         * Works only when both arrays have exactly three entries, otherwise returns 0.0 and writes
         * nothing. Entries are named with a 1-based suffix; e.g. counts [1,0,2] with weights
         * [1.0,2.0,0.5] give -1.0 + 0 + -1.0 = -2.0, and the middle entry writes no line.
         */
        fun calDeductArray(name: String, counts: IntArray, weights: DoubleArray, sb: StringBuilder): Double {
            if (counts.size == 3 && weights.size == 3) {
                if (counts.sum() == 0) return 0.0
                var score = 0.0
                for ((index, count) in counts.withIndex()) {
                    score += calDeduct("$name[${index + 1}]", count, weights[index], sb)
                }
                return score
            }
            return 0.0
        }

        /**
         * Maps a cycle count to a weight, e.g. 50 → 0.05, 150 → 0.10, 201 → 0.15; zero or negative
         * cycles give 0.0.
         */
        fun cyclesWeight(cycles: Int): Double {
            return when {
                cycles > 200 -> 0.15
                cycles in 101..200 -> 0.10
                cycles in 1..100 -> 0.05
                else -> 0.0
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.operation_uav_detail_battery
    }

    /**
     * Chart objects stay null until buildChart runs; updateChart uses safe calls so it does
     * nothing harmful before then.
     */
    private var chart: GraphicalView? = null

    private var chartDataset: XYMultipleSeriesDataset? = null

    private var chartRenderer: XYMultipleSeriesRenderer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The health item is shown only in debug mode.
        requireView().findViewById<TextSaoItem>(R.id.item_health).isVisible = AppConfig.isDebugMode()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Starts the serial-number fetch once the view exists.
        refreshDevice(uav)
    }

    private val viewModel: DetailBatteryViewModel by lazy {
        ViewModelProviders.of(this).get(DetailBatteryViewModel::class.java)
    }

    /**
     * Cleared by onUpdate when the cell count changes, so the next buildChart replaces the chart
     * instead of reusing it.
     */
    private var chartOK = false
    /**
     * The renderer and dataset are both sized from chartDataCount. Removing the container's views
     * first keeps only one chart view after a rebuild.
     */
    private fun buildChart() {
        if (!chartOK) {
            chartRenderer = buildBarRenderer()
            chartDataset = buildBarDataset()

            chart = ChartFactory.getBarChartView(context, chartDataset, chartRenderer,
                    BarChart.Type.STACKED)
            requireView().findViewById<FrameLayout>(R.id.container_chart).removeAllViews()
            requireView().findViewById<FrameLayout>(R.id.container_chart)
                    .addView(
                            chart,
                            FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT
                            )
                    )
            chartOK = true
        }
    }

    override fun onUpdate(timestamp: Long) {
        // Re-reads uav on every tick, so changes to the fragment's drone are picked up without
        // extra wiring.
        val uav = this.uav
        val batteryData = uav.batteryData
        val fcData = uav.fcData

        // The white mask covers the page unless both the drone and module 12 are online.
        whiteMask.setVisible(!(uav.isOnline() && uav.moduleManager.isOnline(12)))

        // Clears the banner summary when module 12 is missing or offline; while it is online, the
        // summary (e.g. the SN set by refreshDevice) is left as is.
        uav.moduleManager.find(12)?.run {
            if (!isOnline) {
                Banner.setSummary(requireView().findViewById(R.id.banner), "")
            }
        } ?: Banner.setSummary(requireView().findViewById(R.id.banner), "")
        // A non-smart battery gets the second title and always has its summary cleared.
        if (batteryData.isSmartBattery)
            Banner.setTitle(requireView().findViewById(R.id.banner), getString(R.string.battery_info_type_1))
        else {
            Banner.setTitle(requireView().findViewById(R.id.banner), getString(R.string.battery_info_type_2))
            Banner.setSummary(requireView().findViewById(R.id.banner), "")
        }

        requireView().findViewById<TextSaoItem>(R.id.item_model)
                .setText(batteryData.modelString)
        // The capacity item is hidden, though its text is still kept up to date.
        requireView().findViewById<TextSaoItem>(R.id.item_capacity).visibility = View.GONE
        requireView().findViewById<TextSaoItem>(R.id.item_capacity)
                .setText(BatteryContentHelper.formatCapacity(batteryData.realCapacity))
        requireView().findViewById<TextSaoItem>(R.id.item_capacity_design)
                .setText(BatteryContentHelper.formatCapacity(batteryData.designCapacity))
        requireView().findViewById<TextSaoItem>(R.id.item_voltage)
                .setText(BatteryContentHelper.formatVoltage(batteryData.voltage))
        requireView().findViewById<TextSaoItem>(R.id.item_current)
                .setText(BatteryContentHelper.formatCurrent((batteryData.current / 1000F).toDouble()))
        requireView().findViewById<TextSaoItem>(R.id.item_soc)
                .setText(BatteryContentHelper.formatSOC(batteryData.soc))
        // A stopped flight status takes precedence. Otherwise a remaining time above 3600 s is
        // shown as still calculating, e.g. 3700 → calculating, while 125 is formatted with hour,
        // minute and second units.
        if (fcData.flightStatus == FlightStatus.STOP) {
            requireView().findViewById<TextSaoItem>(R.id.item_remain_time)
                    .setText(Res.getString(R.string.battery_info_remaintime_stopped))
        } else if (batteryData.remainTime > 3600) {
            requireView().findViewById<TextSaoItem>(R.id.item_remain_time)
                    .setText(Res.getString(R.string.battery_info_remaintime_calculating))
        } else {
            requireView().findViewById<TextSaoItem>(R.id.item_remain_time)
                    .setText(
                            TimeFormat.formatSeconds(batteryData.remainTime, Res.getString(R.string.common_unit_hour), Res.getString(R.string.common_unit_minute), Res.getString(R.string.common_unit_second))
                    )
        }

        // The count is capped by the array size so a reported count larger than the data cannot
        // index past it. Temperatures are in tenths of a degree, e.g. 253 → 25.3, joined with " |
        // ".
        val count = batteryData.cellTemperatureCount.coerceAtMost(batteryData.cellTemperatures.size)
        StringBuilder().apply {
            for (i in 0 until count) {
                if (i != 0) {
                    append("  |  ")
                }
                append(BatteryContentHelper.formatTemperature(batteryData.cellTemperatures[i] / 10.0))
            }
        }.toString().let {
            requireView().findViewById<TextSaoItem>(R.id.item_temps).setText(it)
        }
        // The PCB temperature is also in tenths of a degree.
        requireView().findViewById<TextSaoItem>(R.id.item_temp3).setText(
                BatteryContentHelper.formatTemperature(batteryData.pcbTemperature / 10.0)
        )

        requireView().findViewById<TextSaoItem>(R.id.item_cycle).setText(
                "${batteryData.cycleTimes} ${getString(R.string.battery_info_cycle_unit)}"
        )

        // 解锁
        if (BatteryUnlockHelper.canUnlockBattery(batteryData)) {
            // The click action is set again on every tick, capturing the current uav; the button
            // is hidden whenever unlocking is not allowed.
            requireView().findViewById<ButtonSaoItem>(R.id.item_unlock).visibility = View.VISIBLE
            requireView().findViewById<ButtonSaoItem>(R.id.item_unlock).setActionClickable(true)
            requireView().findViewById<ButtonSaoItem>(R.id.item_unlock).setClickAction {
                requestUnlockBattery(uav)
            }
        } else {
            requireView().findViewById<ButtonSaoItem>(R.id.item_unlock).visibility = View.GONE
        }

        // Starts at 12 cells; e.g. a pack reporting 14 cells resets the flag so the chart is
        // rebuilt with 14 bars before updateChart fills them.
        if (chartDataCount != batteryData.cellNumber) {
            chartDataCount = batteryData.cellNumber
            chartOK = false
        }
        buildChart()
        updateChart(batteryData.cellVoltage, batteryData.cellNumber)


        // Problem
        uav.problemRepo.getProblems(1048577).let { problems ->
            if (problems.isEmpty()) {
                // With no problems the error panel is hidden; otherwise their messages are joined
                // with ", " into the panel.
                requireView().findViewById<View>(R.id.layout_error).visibility = View.GONE
            } else {
                requireView().findViewById<View>(R.id.layout_error).visibility = View.VISIBLE

                val content = StringBuilder()
                for (i in problems.indices) {
                    content.append(problems[i].message)
                    if (i < problems.size - 1) {
                        content.append(", ")
                    }
                }
                requireView()
                        .findViewById<View>(R.id.layout_error)
                        .findViewById<TextView>(R.id.tv_message)
                        .text = content.toString()
            }

            // The problem count feeds the tab badge on every tick, including zero.
            setProblemCount(problems.size)
        }


    }

    /**
     * Shows an agreement dialog with a 20-second countdown; only the agree button leads to
     * unlockBattery.
     */
    private fun requestUnlockBattery(uav: Uav) {
        val str_battery_unlock_agreement = Res.getString(R.string.operation_battery_unlock_agreement)

        Dialogs.warningYesNo(str_battery_unlock_agreement)
                .setIcon(0)
                .setTitle(R.string.operation_battery_unlock_agreement_title)
                .setCountDown(20)
                .setMessageTextAlign(3)
                .setNoText(R.string.operation_common_btn_disagree)
                .setYesText(R.string.operation_common_btn_agree)
                .setOnYesClick {
                    unlockBattery(uav)
                }
                .show(parentFragmentManager)
    }

    /**
     * Runs the unlock request asynchronously and posts both outcomes to the UI thread. An
     * AppException caused by an ApiException goes to AuthErrorHandler, which retries this same
     * method after a successful re-login. Other AppExceptions are mapped by error code, and any
     * other error gets only the generic failure text.
     */
    internal fun unlockBattery(uav: Uav) {
        BatteryUnlockHelper().unlockBattery(uav).success {
            postUI {
                val str_battery_unlock_success_message1 = Res.getString(R.string.operation_battery_unlock_success_message1)
                val str_battery_unlock_success_message2 = Res.getString(R.string.operation_battery_unlock_success_message2)

                Dialogs.successOK("$str_battery_unlock_success_message1\n$str_battery_unlock_success_message2")
                        .show(parentFragmentManager)
            }
        }.error { e ->
            postUI {
                if (e is AppException) {
                    if (e.cause is ApiException) {
                        val errorHandler = AuthErrorHandler(parentFragmentManager) { ae ->
                            KitUtil.showErrorToast(
                                    Res.getString(R.string.operation_battery_unlock_failure_message1) + ", " + ExceptionMessage.getMessage(ae.cause)
                            )
                        }

                        errorHandler.reLoginSuccess {
                            unlockBattery(uav)
                        }.check(e)
                    } else {
                        // Known codes map to specific strings; any other code falls back to the
                        // exception's own message.
                        val errorMessages = when (e.errorCode) {
                            3501 -> Res.getString(R.string.operation_battery_unlock_failure_code_2)
                            3502 -> Res.getString(R.string.operation_battery_unlock_failure_code_3)
                            3504 -> Res.getString(R.string.operation_battery_unlock_failure_code_4)
                            3001 -> Res.getString(R.string.operation_battery_unlock_failure_code_1)
                            3002 -> Res.getString(R.string.service_error_no_network)
                            else -> {
                                e.message
                            }
                        }
                        KitUtil.showErrorToast(Res.getString(R.string.operation_battery_unlock_failure_message1) + ", " + errorMessages)
                    }
                } else
                    KitUtil.showErrorToast(Res.getString(R.string.operation_battery_unlock_failure_message1))
            }
        }.start()
    }

    override fun getTabIcon(): Int {
        return R.drawable.operation_selector_tab_battery
    }

    override fun checkProblem() {
        // Uses the same problem filter as onUpdate but only updates the count.
        setProblemCount(uav.problemRepo.getProblemCount(1048577))
    }

    /**
     * A null uav is ignored. The result is observed with the fragment as lifecycle owner.
     */
    private fun refreshDevice(uav: Uav?) {
        uav ?: return
        viewModel.refreshBatteryDevice(uav)
                .observe(this, Observer {
                    it?.handler(object : Resource.OnStateChangeListener<Device> {
                        override fun onSuccess(data: Device?) {
                            uav.batteryData.run {
                                // A null device clears the stored sn, but the banner is not
                                // touched in that case.
                                if (data == null) {
                                    sn = null
                                }

                                // A non-empty sn is stored and shown in the banner; an empty one
                                // keeps whatever sn was there before.
                                data?.sn?.let {
                                    if (TextUtils.isEmpty(it))
                                        return@let

                                    sn = it
                                    Banner.setSummary(requireView().findViewById(R.id.banner), "SN: $sn")
                                }

                            }
                        }

                        // Loading and error states are ignored, so a failed fetch leaves the
                        // previous sn in place.
                        override fun onLoading() {

                        }

                        override fun onError(msg: String?, error: Throwable?) {
                        }
                    })
                })
    }


    /**
     * Number of bars the chart was built for; onUpdate compares it with the pack's cell count.
     * chartSeries has 16 fixed slots shared by buildBarDataset and updateChart.
     */
    private var chartDataCount = 12
    private val chartSeries = arrayOfNulls<XYSeries>(16)


    // Chart
    private fun buildBarRenderer(): XYMultipleSeriesRenderer {
        // Builds one series renderer per cell so updateChart can colour each bar by index; panning
        // and zooming are disabled.
        val backgroundColor = OperationRes.getColor(R.color.operation_color_background)

        val labelsColor = OperationRes.getColor(R.color.operation_color_text_enabled)
        val density = OperationRes.getDensity()
        return XYMultipleSeriesRenderer().apply {
            setAntialiasing(true)
            setMarginsColor(backgroundColor)
            setBackgroundColor(backgroundColor)
            setShowGrid(false)

            setXLabelsAlign(Paint.Align.CENTER)
            setYLabelsAlign(Paint.Align.RIGHT)
            setYLabelsPadding(4F)
            setYLabelsVerticalPadding(-6F)
            setBarWidth(density * 10)
            setPanEnabled(false)
            setZoomEnabled(false)

            // X
            setXAxisColor(labelsColor)
            // The X range runs from -1 to the cell count, e.g. 12 cells put bars at 0..11 with a
            // slot of margin on each side.
            setXAxisMin(-1.0)
            setLabelsTextSize(20F)
            setXAxisMax(chartDataCount.toDouble())

            // Y
            setYAxisColor(labelsColor)
            setYAxisMin(CHART_CELL_VOLTAGE_MIN)
            setYAxisMax(CHART_CELL_VOLTAGE_MAX)

            // Numeric X labels are turned off so only the 1-based text labels added below appear
            // under the bars.
            setXLabels(0)

            val decimalFormat = DecimalFormat("0.00")
            for (i in 0 until chartDataCount) {
                addXTextLabel(i.toDouble(), "${i + 1}")

                addSeriesRenderer(XYSeriesRenderer().apply {
                    chartValuesFormat = decimalFormat
                    color = resources.getColor(R.color.operation_color_primary)
                    chartValuesTextAlign = Paint.Align.CENTER
                    isShowLegendItem = false
                    chartValuesTextSize = 22F
                    isDisplayChartValues = true
                })
            }
        }
    }

    /**
     * Creates a fresh series per cell and stores it in chartSeries, so later updates can refill
     * the same objects the chart holds.
     */
    private fun buildBarDataset(): XYMultipleSeriesDataset {
        return XYMultipleSeriesDataset().apply {
            for (i in 0 until chartDataCount) {
                chartSeries[i] = XYSeries(null)
                addSeries(chartSeries[i])
            }
        }
    }

    /**
     * Requires cellNumber to be no larger than the voltage array and the number of series built,
     * which onUpdate ensures through the rebuild check. The dataset is emptied, then each series
     * is refilled with a single point and re-added.
     */
    private fun updateChart(cellVoltages: IntArray, cellNumber: Int) {
        chartDataset?.clear()
        for (i in 0 until cellNumber) {
            chartSeries[i]?.clear()
            // Voltages arrive in millivolts, e.g. 3600 → 3.6 V, which is warning colour (≤ 3.65, >
            // 3.5); 3500 → dangerous; 3900 → primary.
            val voltage = cellVoltages[i] / 1000.0
            val color = OperationRes.getColor(
                    when {
                        voltage <= CELL_LOW_VOLTAGE_DANGEROUS -> R.color.operation_color_dangerous
                        voltage <= CELL_LOW_VOLTAGE_WARNING -> R.color.operation_color_warning
                        else -> R.color.operation_color_primary
                    }
            )
            chartRenderer?.getSeriesRendererAt(i)?.color = color

            chartSeries[i]?.add(i.toDouble(), voltage)
            chartDataset?.addSeries(chartSeries[i])
        }
        // Forces a redraw, since the series were changed in place.
        chart?.invalidate()
    }
}
