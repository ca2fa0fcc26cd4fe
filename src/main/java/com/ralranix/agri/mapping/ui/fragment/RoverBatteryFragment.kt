/*
 * Shows the rover's battery state: one bar per cell voltage, plus text for the battery type, pack
 * voltage, current and temperature. initView builds the chart renderer and dataset once and
 * attaches the chart view. Between onStart and onStop the fragment is registered on EventBus, and
 * each UiEvent, handled on the main thread, re-reads DeviceDataRepo and refreshes both the bars
 * and the text. The xySeries array, the renderer's series renderers and the dataset all share the
 * same cell index, and updateBarDataSet relies on that.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.graphics.Color
import android.graphics.Paint.Align
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.rover.UiLooper
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.rover.model.UiEvent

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

class RoverBatteryFragment : BaseFragment() {

    private lateinit var chartFL: FrameLayout
    private lateinit var batTypeTv: TextView
    private lateinit var batVoltageTv: TextView
    private lateinit var batCurrentTv: TextView
    private lateinit var batTempTv: TextView

    private var renderer: XYMultipleSeriesRenderer? = null
    private var dataSet: XYMultipleSeriesDataset? = null
    /**
     * Number of bars drawn. The renderer, the series array and the dataset are all sized from it,
     * and updateBarDataSet reads only this many entries of voltages.
     */
    private val maxCell = 8
    private val xySeries = arrayOfNulls<XYSeries>(maxCell)
    /**
     * Raw per-cell readings, divided by 1000 when charted. It starts as eight zeros, so the first
     * chart draws empty bars. It is only ever replaced by 12-entry arrays, so it always has at
     * least maxCell entries.
     */
    private var voltages: IntArray = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
    private var barChartView: GraphicalView? = null
    private var uiLooper: UiLooper = UiLooper()

    override fun getLayoutId(): Int = R.layout.mapping_fragment_rover_battery_info

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        chartFL = container.findViewById(R.id.chart)
        batTypeTv = container.findViewById(R.id.tv_bat_type)
        batVoltageTv = container.findViewById(R.id.tv_bat_voltage)
        batCurrentTv = container.findViewById(R.id.tv_bat_current)
        batTempTv = container.findViewById(R.id.tv_bat_temp)
        renderer = buildRender()
        dataSet = buildBarDataSet()
        updateBarDataSet(voltages)
        // The chart view is created after the first updateBarDataSet call, so that call's
        // invalidate is skipped while barChartView is still null.
        barChartView = ChartFactory.getBarChartView(activity!!.applicationContext, dataSet, renderer, BarChart.Type.STACKED)
        // Index 0 places the chart beneath any other children already in the frame.
        chartFL.addView(barChartView, 0)
    }

    override fun onStart() {
        super.onStart()
        uiLooper.start()
        // Registration ends in onStop, so events are not delivered while the fragment is stopped
        // and the display keeps its last values.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        uiLooper.stop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoverStatusChange(event: UiEvent) {
        fillDashBoard()
    }

    /**
     * 填充检测数据
     */
    private fun fillDashBoard() {
        val deviceStatus = DeviceDataRepo.instance.rtkStatusData.deviceStatus
        // A vol array of any other size is ignored, and the last accepted readings are drawn
        // again. Of a 12-entry array, only the first maxCell entries are charted.
        if (deviceStatus.vol.size == 12) {
            voltages = deviceStatus.vol
        }
        updateBarDataSet(voltages)
        // Type codes 16 and 18 pick their own string resources; any other code shows the unknown
        // text.
        when (deviceStatus.bat_Type) {
            16 -> batTypeTv.setText(R.string.mapping_rover_battery_type_smart_battery)
            18 -> batTypeTv.setText(R.string.mapping_rover_battery_type_solar_panel)
            else -> batTypeTv.setText(R.string.mapping_common_unknown)
        }
        batVoltageTv.text = String.format("%s V", "" + FloatFormat.f1(deviceStatus.voltage / 1000))
        // Current is divided by 1000.0, so a reading of 1234 becomes 1.234 before formatting.
        batCurrentTv.text = String.format("%s A", "" + FloatFormat.f3(deviceStatus.current / 1000.0))
        batTempTv.text = String.format(" %s ℃", "" + FloatFormat.f1(deviceStatus.temp / 10))
    }

    private fun buildRender(): XYMultipleSeriesRenderer {
        val renderer = XYMultipleSeriesRenderer()
        renderer.isAntialiasing = true
        renderer.setMarginsColor(Color.WHITE)
        renderer.backgroundColor = Color.WHITE
        renderer.isShowGrid = false
        renderer.xLabelsAlign = Align.CENTER
        renderer.yLabelsAlign = Align.RIGHT
        renderer.yLabelsPadding = 4f
        renderer.yLabelsVerticalPadding = -6f
        renderer.barWidth = 30f
        renderer.isPanEnabled = false
        renderer.isZoomEnabled = false
        renderer.xAxisColor = kit.uiHelper.getColor(R.color.base_color_text)
        // X runs from -1 to maxCell, so the bars at 0 to 7 have space on both sides. The y range
        // of 2.5 to 4.5 frames the divided cell values.
        renderer.xAxisMin = -1.0
        renderer.labelsTextSize = 20f
        renderer.xAxisMax = maxCell.toDouble()
        renderer.yAxisColor = kit.uiHelper.getColor(R.color.base_color_text)
        renderer.yAxisMin = 2.5
        renderer.yAxisMax = 4.5
        // Numeric x labels are turned off and replaced below by text labels 1 to 8 at x positions
        // 0 to 7.
        renderer.xLabels = 0
        val format = DecimalFormat("0.00")
        renderer.seriesRenderers
        // One series renderer per cell is added in index order, matching the order of the series
        // in the dataset. Values are drawn on the bars with two decimals.
        for (index in 0 until maxCell) {
            renderer.addXTextLabel(index.toDouble(), "${index + 1}")
            val xySeriesRenderer = XYSeriesRenderer()
            xySeriesRenderer.chartValuesFormat = format
            xySeriesRenderer.color = kit.uiHelper.getColor(R.color.mapping_primary)
            xySeriesRenderer.chartValuesTextAlign = Align.CENTER
            xySeriesRenderer.isShowLegendItem = false
            xySeriesRenderer.chartValuesTextSize = 16f
            xySeriesRenderer.isDisplayChartValues = true
            renderer.addSeriesRenderer(xySeriesRenderer)
        }
        return renderer
    }

    private fun buildBarDataSet(): XYMultipleSeriesDataset {
        val dataSet = XYMultipleSeriesDataset()
        for (index in 0 until maxCell) {
            // Each series gets a null title and is kept in xySeries, so updates reuse the same
            // objects.
            xySeries[index] = XYSeries(null)
            dataSet.addSeries(xySeries[index])
        }
        return dataSet
    }

    private fun updateBarDataSet(voltages: IntArray): XYMultipleSeriesDataset? {
        // The dataset is emptied and refilled on each call. Series are re-added in index order so
        // that series i keeps pairing with renderer i.
        dataSet?.clear()
        for (index in 0 until maxCell) {
            val voltage = voltages[index].toDouble()
            // Cells below 3.2 after dividing by 1000 turn red. For example, 3150 gives 3.15 and is
            // red, while 3200 gives 3.2 and keeps the primary color.
            val color = if (voltage / 1000 < 3.2) kit.uiHelper.getColor(R.color.base_color_red) else kit.uiHelper.getColor(R.color.mapping_primary)
            val seriesRenderer = renderer?.getSeriesRendererAt(index)
            seriesRenderer?.color = color
            var series = xySeries[index]
            if (series == null) {
                series = XYSeries(null)
            }
            // Each series holds exactly one point at its own cell index, so each bar is a separate
            // series with its own color.
            series.clear()
            series.add(index.toDouble(), voltage / 1000)
            dataSet?.addSeries(series)
        }
        barChartView?.invalidate()
        return dataSet
    }
}
