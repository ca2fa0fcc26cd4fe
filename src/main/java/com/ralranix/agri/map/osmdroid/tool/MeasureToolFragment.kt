package com.ralranix.agri.map.osmdroid.tool

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ralranix.agri.app.R
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.OsmMeasureToolOverlay

/**
 * The measure panel over a map: Mark adds the map centre (under the cross) to data, Undo and
 * Clear take points off, and the panel shows the path's length and, from three points, its area.
 * The measure overlay is on the map while the panel is shown; Close removes the panel.
 */
open class MeasureToolFragment : Fragment() {
    var map: IMap? = null
    var data: MeasureData? = null

    protected var overlay: OsmMeasureToolOverlay? = null
    private var distanceTv: TextView? = null
    private var areaTv: TextView? = null
    private var areaVg: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.maptool_measure_panel, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val map = map ?: return
        val data = data ?: MeasureData().also { this.data = it }
        overlay = OsmMeasureToolOverlay(map).also {
            it.data = data
            map.overlayManager.add(it, KEY)
        }
        distanceTv = view.findViewById(R.id.tv_distance)
        areaTv = view.findViewById(R.id.tv_areasize)
        areaVg = view.findViewById(R.id.ly_areasize)
        view.findViewById<View>(R.id.btn_mark).setOnClickListener {
            data.add(map.center)
            refresh()
        }
        view.findViewById<View>(R.id.btn_undo).setOnClickListener {
            data.removeLast()
            refresh()
        }
        view.findViewById<View>(R.id.btn_clear).setOnClickListener {
            data.clear()
            refresh()
        }
        view.findViewById<View>(R.id.btn_close).setOnClickListener {
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
        refresh()
    }

    /** Shows data's values and redraws the overlay. */
    protected open fun refresh() {
        val data = data ?: return
        distanceTv?.text = data.formatDistance(data.distance)
        areaTv?.text = data.formatAreaSize(data.areaSize)
        areaVg?.visibility = if (data.size() > 2) View.VISIBLE else View.GONE
        map?.invalidate()
    }

    override fun onDestroyView() {
        overlay?.let { map?.overlayManager?.remove(it) }
        overlay = null
        super.onDestroyView()
    }

    companion object {
        const val KEY = "MeasureToolOverlay"
    }
}
