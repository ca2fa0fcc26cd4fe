/*
 * Shows the battery detail tab. It has text rows for type, voltage, current and temperature, plus
 * a stacked bar chart with one bar per cell voltage. onViewCreated builds the renderer, then the
 * dataset with its eight reusable series, then the chart view inside the ctn_chart frame; those
 * lateinit fields must exist before any update runs. While resumed the fragment listens on the
 * EventBus, and onResume and each UIUpdater event both redraw everything from RTK.data. Series
 * index i and series renderer index i describe the same cell, so colouring a renderer recolours
 * that cell's bar.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.xa.kit.widget.item.TextSaoItem
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.model.RtkBaseData
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.util.ContentRes
import com.ralranix.agri.rtkbasesetting.util.UIUpdater
import java.text.DecimalFormat
import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.chart.BarChart
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.model.XYSeries
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class XRTKBatteryInfoFragment : BaseDetailFragment(), ITabFragment {

    override val layoutId: Int get() = R.layout.rtkbasesetting_device_detail_battery

    override val tabIcon: Int get() = R.drawable.rtkbasesetting_ic_tab_battery

    /**
     * Number of bar slots on the chart. Both builders create this many series and renderers, and
     * the x axis ends at this value.
     */
    private val MAX_CELLS: Int = 8
    private lateinit var mDataset: XYMultipleSeriesDataset
    private lateinit var mRenderer: XYMultipleSeriesRenderer
    private lateinit var mSeries: Array<XYSeries>
    private lateinit var mChart: GraphicalView
    /**
     * Cell voltage in volts below which a bar is drawn red instead of the theme primary colour.
     */
    private val mLowVoltage: Double = 2.5

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        mRenderer = buildBarRenderer()
        mDataset = buildBarDataset()

        mChart = ChartFactory.getBarChartView(
            view.context,
            mDataset,
            mRenderer,
            BarChart.Type.STACKED
        )

        val frame: FrameLayout = requireView().findViewById(R.id.ctn_chart)
        // -1, -1 is MATCH_PARENT for width and height, so the chart fills the frame.
        frame.addView(mChart, -1, -1)
    }

    override fun onResume() {
        super.onResume()

        // Registered only between onResume and onPause, so events arrive only while the fragment
        // is resumed; the direct update picks up changes made while it was paused.
        EventBus.getDefault().register(this)
        updateViews(RTK.data)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIUpdated(event: UIUpdater.Event) {
        if (!isAdded) return

        updateViews(RTK.data)
    }

    private fun updateViews(data: RtkBaseData) {

        // Returns without touching any view when the fragment has no context.
        val context = context ?: return
        requireView().findViewById<TextSaoItem>(R.id.info_battery_type).text =
            ContentRes.batteryTypeToString(data.status.batteryType)
        // Raw millivolts are divided by 1000, so 12600 shows as 12.6V.
        requireView().findViewById<TextSaoItem>(R.id.info_battery_voltage).text =
            FloatFormat.f1(data.status.batteryVoltage / 1000.0) + "V"
        // A negative current shows the charging text instead of a number; otherwise milliamps are
        // divided by 1000, so 1500 shows as 1.50A.
        requireView().findViewById<TextSaoItem>(R.id.info_battery_current).text =
            if (data.status.batteryCurrent < 0) getString(R.string.charging)
            else FloatFormat.f2(data.status.batteryCurrent / 1000.0) + "A"
        // Temperature arrives in tenths of a degree, so 253 shows as 25.3℃.
        requireView().findViewById<TextSaoItem>(R.id.info_battery_temperature).text =
            FloatFormat.f1(data.status.batteryTemperature / 10.0) + "℃"

        // Battery type 18: current and temperature are hidden
        if (data.status.batteryType == 18) {
            requireView().findViewById<TextSaoItem>(R.id.info_battery_current).visibility =
                View.GONE
            requireView().findViewById<TextSaoItem>(R.id.info_battery_temperature).visibility =
                View.GONE
        } else {
            // Visibility is reset on every update, so the rows come back when the type changes
            // away from 18.
            requireView().findViewById<TextSaoItem>(R.id.info_battery_current).visibility =
                View.VISIBLE
            requireView().findViewById<TextSaoItem>(R.id.info_battery_temperature).visibility =
                View.VISIBLE
        }

        updateChart(data.status.batteryCellVoltages)
    }

    private fun updateChart(cellVoltages: IntArray) {

        // Clearing removes every series from the dataset, so only the series re-added below are
        // drawn and unused slots disappear.
        mDataset.clear()
        // Plots the first size - 4 entries; for example, 12 values give 8 bars at x = 0..7.
        for (i in 0 until cellVoltages.size - 4) {
            mSeries[i].clear()
            // Millivolts to volts: 2400 gives 2.4, which is under mLowVoltage, so that bar turns
            // red.
            val voltage: Double = (cellVoltages[i] / 1000.0)
            if (voltage < mLowVoltage) {
                val seriesRenderer = mRenderer.getSeriesRendererAt(i)
                seriesRenderer.color = ContextCompat.getColor(requireContext(), R.color.base_color_red)
            } else {
                val typedValue = TypedValue()
                val theme = requireContext().theme
                // Resolves colorPrimary through the current theme; with resolveRefs true,
                // typedValue.data holds the colour value.
                theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
                val seriesRenderer = mRenderer.getSeriesRendererAt(i)
                seriesRenderer.color = typedValue.data
            }

            mSeries[i].add(i.toDouble(), voltage)
            mDataset.addSeries(mSeries[i])
        }

        // Makes the chart view redraw with the refilled dataset.
        mChart.invalidate()
    }

    private fun buildBarDataset(): XYMultipleSeriesDataset {
        val dataset = XYMultipleSeriesDataset()
        // Keeps the series in mSeries so updateChart can reuse them; each one starts empty and has
        // no title.
        mSeries = Array(MAX_CELLS) {
            val series = XYSeries(null)
            dataset.addSeries(series)
            series
        }
        return dataset
    }

    private fun buildBarRenderer(): XYMultipleSeriesRenderer {

        val context = requireContext()
        val backgroundColor = ContextCompat.getColor(context, R.color.rtkbasesetting_background)
        val axisColor = ContextCompat.getColor(context, R.color.base_color_text)
        ContextCompat.getColor(context, R.color.base_color_text_light)

        val renderer = XYMultipleSeriesRenderer()
        // Margin order is top, left, bottom, right; the left margin leaves room for the y labels.
        renderer.setMargins(intArrayOf(0, 64, 0, 0))
        renderer.isAntialiasing = true

        renderer.marginsColor = backgroundColor
        renderer.backgroundColor = backgroundColor

        renderer.isShowGrid = false
        renderer.xLabelsAlign = Paint.Align.CENTER
        renderer.yLabelsAlign = Paint.Align.RIGHT

        renderer.setYLabelsPadding(8f)
        renderer.setYLabelsVerticalPadding(0f)
        renderer.barWidth = 48f

        renderer.isPanEnabled = false
        renderer.setZoomEnabled(false)

        renderer.xAxisColor = axisColor
        // An x range of -1 to 8 leaves space on both sides of the bars at 0..7.
        renderer.xAxisMin = -1.0
        renderer.xAxisMax = MAX_CELLS.toDouble()
        renderer.yAxisColor = axisColor
        // Fixed y range in volts; it includes the 2.5 V low mark, so red bars stay visible.
        renderer.yAxisMin = 2.3
        renderer.yAxisMax = 4.5
        // No numeric x labels are drawn, so only the text labels added below appear, numbering the
        // cells from 1.
        renderer.xLabels = 0
        renderer.setLabelsTextSize(28f)

        for (i in 0 until MAX_CELLS) {
            renderer.addXTextLabel(i.toDouble(), (i + 1).toString())
            val series = XYSeriesRenderer().apply {
                chartValuesFormat = DecimalFormat("0.0")
                // Initial colour only; updateChart overwrites it for each plotted cell on every
                // update.
                color = ContextCompat.getColor(context, R.color.base_color_primary)
                chartValuesTextAlign = Paint.Align.CENTER
                isShowLegendItem = false
                chartValuesTextSize = 28f
                isDisplayChartValues = true
            }
            renderer.addSeriesRenderer(series)
        }
        return renderer
    }
}
