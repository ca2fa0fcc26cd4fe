/*
 * Shows one AChartEngine line series inside a layout container. addTo builds the dataset and
 * renderer, wraps them in a GraphicalView and adds it full-size to the container. After that, the
 * update methods replace the series points and invalidate asks for a redraw. minY and maxY are
 * read only while the renderer is built, so set them before addTo. Updates made before addTo do
 * nothing because the series does not exist yet.
 */
package com.ralranix.agri.operation.base.util.chart

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.OperationRes
import android.graphics.Paint
import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.chart.PointStyle
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.model.XYSeries
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer

class SimpleLineChart{
    private var chart: GraphicalView? = null
    private var mDataset: XYMultipleSeriesDataset? = null
    private var mRenderer: XYMultipleSeriesRenderer? = null
    private var container: ViewGroup? = null
    private var xySeries: XYSeries? = null

    var minY:Int = 0
    var maxY:Int = 24

    /**
     * Also stores the new series in xySeries, so the update methods always write into the dataset
     * created last.
     */
    fun getDataSet(): XYMultipleSeriesDataset {
        val dataset = XYMultipleSeriesDataset()

        xySeries = XYSeries("chart")
        dataset.addSeries(xySeries)
        return dataset
    }

    fun getRenderer(): XYMultipleSeriesRenderer {
        val bg = OperationRes.getColor(R.color.operation_color_background)
        val whiteColor = OperationRes.getColor(R.color.operation_color_primary)
        val renderer = XYMultipleSeriesRenderer()
        renderer.isAntialiasing = true
        renderer.marginsColor = bg
        // AChartEngine takes margins in the order top, left, bottom, right. The wider left margin
        // leaves room for the right-aligned Y labels.
        renderer.setMargins(intArrayOf(20, 50, 10, 10))
        renderer.xTitle = ""
        renderer.yTitle = ""
        renderer.yLabelsPadding = 8f

        renderer.isPanEnabled = false//是否可移动
        renderer.isZoomEnabled = false//是否可放大缩小

        renderer.yLabelsAlign = Paint.Align.RIGHT
        renderer.axisTitleTextSize = 20f
        renderer.labelsTextSize = 16f
        renderer.isShowLegend = false
        renderer.pointSize = 3f

        renderer.yAxisMin = minY.toDouble()
        renderer.yAxisMax = maxY.toDouble()// y轴最大距离
        renderer.xAxisMin = 0.0//x轴最小距离
        // Panning and zooming are off, so the visible X range stays 0 to 50. Points whose index is
        // above 50 fall outside the chart.
        renderer.xAxisMax = 50.0//x轴最大距离
        //设置显示网格
        renderer.isShowGrid = true
        val xySeriesRenderer = XYSeriesRenderer()
        xySeriesRenderer.color = whiteColor
        xySeriesRenderer.pointStyle = PointStyle.CIRCLE
        xySeriesRenderer.isFillPoints = true
        xySeriesRenderer.isDisplayChartValues = false
        renderer.addSeriesRenderer(xySeriesRenderer)
        return renderer
    }

    fun addTo(view: View, containerId: Int){
        mDataset = getDataSet()
        mRenderer = getRenderer()
        chart = ChartFactory.getLineChartView(view.context, mDataset!!, mRenderer!!)

        // The !! throws if containerId is not found under view.
        container = view.findViewById(containerId)
        container!!.addView(chart, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT))
    }

    fun invalidate(){
        // postInvalidate may be called from any thread. It is needed after an update before the
        // new points appear.
        chart?.postInvalidate()
    }

    fun updateDoubleData(data:List<Double>){
        xySeries?.apply {
            clear()
            // Each value's list index becomes its X coordinate, e.g. [1.5, 2.0] gives points (0,
            // 1.5) and (1, 2.0).
            data.indices.forEach {i->
                xySeries!!.add(i.toDouble(),data[i])
            }
        }
    }

    fun updateIntegerData(data:List<Int>){
        xySeries?.apply {
            clear()
            data.indices.forEach {i->
                xySeries!!.add(i.toDouble(),data[i].toDouble())
            }
        }
    }
}
