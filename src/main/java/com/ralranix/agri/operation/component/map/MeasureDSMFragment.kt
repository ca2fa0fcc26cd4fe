/*
 * Shows a button that asks the listener for a map point and looks up that point's altitude on a
 * background task, then writes latitude, longitude and altitude into a text view. The map config's
 * tile value chooses the source. The value 4 selects the local XStation tile reader, which fails
 * when the tile file is absent. Any other value selects DsmTileManager, which downloads a missing
 * tile first. The listener is told when the fragment attaches and detaches, and paddingBottom sets
 * the button's bottom margin once a view exists.
 */
package com.ralranix.agri.operation.component.map

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.MapManager
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.dsm.DSMUtil
import com.ralranix.agri.operation.base.util.dsm.XStationDSMTileManager
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.support.gis.dsm.DSMTile
import com.ralranix.support.gis.dsm.DSMTileFile
import com.ralranix.support.gis.dsm.DsmTileManager
import com.dorravia.support.geo.ILatLng

class MeasureDSMFragment : Fragment() {

    /**
     * Must be set before the fragment attaches for onShow to be delivered. It is also needed for
     * any lookup, because a null listener makes both show methods do nothing.
     */
    var listener: OnMeasureToolListener? = null

    /**
     * Applied to the button while the fragment is added; a value set earlier is applied when the view is created.
     */
    var paddingBottom: Int = -1
        set(value) {
            field = value
            if (isAdded) {
                updateButtonMarginBottom(field)
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.operation_fragment_measure_dsm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvAltitude = requireView().findViewById<TextView>(R.id.tv_altitude)
        tvAltitude.text = ""
        // -1 marks the value as unset, so a value assigned before the view existed is applied
        // here. Because of this check, -1 itself is never applied as a margin.
        if (paddingBottom != -1) {
            updateButtonMarginBottom(paddingBottom)
        }
        requireView().findViewById<Button>(R.id.btn_map_measure_mark).setOnClickListener {
            // Read on every tap, so a config change takes effect at the next tap. Only 4 routes to
            // the local reader.
            val tile: Int = MapManager.instance.config.tile
            if (tile == 4) {
                showXStationDSM()
            } else {
                showWebDSM()
            }
        }
    }


    private fun showXStationDSM() {
        // If onRequestPoint returns null, no task is created and the text view keeps its current
        // text.
        listener?.onRequestPoint()?.also { point ->
            object : SimpleTask<Float>() {
                override fun run(): Float {
                    val level = DSMUtil.DSM_LEVEL
                    // This is the same lookup as LocalDSMProvider.getLocalDSMPoint: a new manager
                    // for each tap, the tile index at DSM_LEVEL, then the altitude only if the
                    // tile's data file is on disk.
                    val dsmTileManagerManager = XStationDSMTileManager(DSMUtil.ROOT_DIR)

                    val (x, y, z) = dsmTileManagerManager.getTile(point.latitude, point.longitude, level)
                    val isDataFileExist = dsmTileManagerManager.getTileFile(x, y, z).isDataFileExist
                    if (!isDataFileExist) {
                        throw RuntimeException("没有DSM数据文件")
                    }

                    return dsmTileManagerManager.getAltitude(point.latitude,point.longitude, level)
                }
            }.onSuccess(object : AbstractTask.Action<Float> {
                override fun call(altitude: Float?) {
                    // The task finishes after an unknown delay. Without this check, requireView
                    // and getString would throw once the fragment has been removed.
                    if (!isAdded) {
                        return
                    }
                    // A null or NaN altitude still shows the coordinates, followed by the
                    // disabled-label string instead of a number.
                    if (altitude == null || altitude.isNaN()) {
                        val tvAltitude = requireView().findViewById<TextView>(R.id.tv_altitude)
                        tvAltitude.text = FloatFormat.f7(point.latitude) + ", " +
                                FloatFormat.f7(point.longitude) + ", " +
                            getString(R.string.operation_disable)
                        return
                    }
                    val tvAltitude = requireView().findViewById<TextView>(R.id.tv_altitude)
                    val lat = FloatFormat.f7(point.latitude)
                    val lon = FloatFormat.f7(point.longitude)
                    // Two decimals plus a metre suffix, so 12.5f becomes "12.50m". The default
                    // locale decides the decimal separator.
                    val alt = String.format("%.2fm", altitude)
                    tvAltitude.text = "$lat, $lon, $alt"
                }
            }).onError(object : AbstractTask.Action<Throwable> {
                override fun call(t: Throwable?) {
                    if (!isAdded) {
                        return
                    }
                    // Only a toast is shown here, and the text view keeps whatever it showed
                    // before.
                    KitUtil.showErrorToast("获取高程失败: " + t?.message)
                }
            }).start()
        }
    }

    private fun showWebDSM() {
        listener?.onRequestPoint()?.also { point ->
            object : SimpleTask<Float>() {
                override fun run(): Float {
                    val level = DSMUtil.DSM_LEVEL
                    // This manager can fetch tiles, so a missing data file starts a blocking
                    // download inside the background run before the altitude is read.
                    val dsmTileManagerManager = DsmTileManager(DSMUtil.ROOT_DIR)

                    val (x, y, z) = dsmTileManagerManager.getTile(point.latitude, point.longitude, level)
                    val tileFile: DSMTileFile = dsmTileManagerManager.getTileFile(x, y, z)
                    if (!tileFile.isDataFileExist) {
                        // downloadTile takes a DSMTile, so the result of getTileFile is cast to
                        // it.
                        dsmTileManagerManager.downloadTile(tileFile as DSMTile)
                    }

                    return dsmTileManagerManager.getAltitude(point.latitude,point.longitude, level)
                }
            }.onSuccess(object : AbstractTask.Action<Float> {
                override fun call(altitude: Float?) {
                    if (!isAdded) {
                        return
                    }
                    if (altitude == null || altitude.isNaN()) {
                        val tvAltitude = requireView().findViewById<TextView>(R.id.tv_altitude)
                        tvAltitude.text = FloatFormat.f7(point.latitude) + ", " +
                                FloatFormat.f7(point.longitude) + "," +
                            getString(R.string.operation_disable)
                        return
                    }
                    val tvAltitude = requireView().findViewById<TextView>(R.id.tv_altitude)
                    val lat = FloatFormat.f7(point.latitude)
                    val lon = FloatFormat.f7(point.longitude)
                    val alt = String.format("%.2fm", altitude)
                    tvAltitude.text = "$lat, $lon, $alt"
                }
            }).onError(object : AbstractTask.Action<Throwable> {
                override fun call(t: Throwable?) {
                    if (!isAdded) {
                        return
                    }
                    val tvAltitude = requireView().findViewById<TextView>(R.id.tv_altitude)
                    // Unlike the local path, this error path replaces the text with ERROR and
                    // toasts the throwable's full string form, not just its message.
                    tvAltitude.text = "ERROR"
                    KitUtil.showErrorToast("获取高程失败: $t")
                }
            }).start()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fires only if listener was assigned before the fragment was attached.
        listener?.onShow()
    }

    override fun onDetach() {
        super.onDetach()
        listener?.onDismiss()
    }

    private fun updateButtonMarginBottom(value: Int) {
        val button = requireView().findViewById<Button>(R.id.btn_map_measure_mark)
        // Assumes the button's parent in the layout is a LinearLayout. Assigning layoutParams
        // again makes the button lay out with the new margin.
        val layoutParams = button.layoutParams as LinearLayout.LayoutParams
        layoutParams.bottomMargin = value
        button.layoutParams = layoutParams
    }

    /**
     * Implemented by the host. onShow and onDismiss bracket the fragment's attachment, and
     * onRequestPoint supplies the coordinate to measure, or null to skip the lookup.
     */
    interface OnMeasureToolListener {
        fun onShow()

        fun onDismiss()

        fun onRequestPoint(): ILatLng?
    }

}
