/*
 * Builds the prescription map-layer widget: a list of three vegetation-cover figures, with the one
 * whose tag equals the manager's saved prescription preselected. Tapping a row writes the new tag,
 * or an empty string on deselect, into the manager's config, saves it, and sets or clears the
 * shared PrescriptionManager algorithm name. The adapter gets its data before the preselection
 * runs, because the selection is stored by list position.
 */
package com.ralranix.agri.prescription.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xa.xdk.common.Res
import com.ralranix.agri.map.core.MapManager
import com.ralranix.agri.map.osmdroid.widget.IMapTool
import com.ralranix.agri.prescription.R

import com.ralranix.agri.prescription.PrescriptionManager

class PrescriptionMapTool:IMapTool{
    private var algorithmName : String = ""
    override fun getView( context: Context, manager: MapManager): View {
        // The value is read again each time the view is built, so the preselection follows the
        // last saved config.
        algorithmName = manager.config.prescription
        val layer = LayoutInflater.from(context).inflate(R.layout.layout_prescription_maplayer_widget, null)
        val adapter = PrescriptionFigureAdapter()
        val list = ArrayList<PrescriptionFigureAdapter.Data>()
        // Each figure's index argument matches its list position. The tag is the value stored in
        // and compared with the config.
        list.add(PrescriptionFigureAdapter.Data(0,R.drawable.map_img_map_cvi,Res.getString(R.string.map_text_cvi_vegetational_cover),"cvi"))
        list.add(PrescriptionFigureAdapter.Data(1,R.drawable.map_img_map_hsv,Res.getString(R.string.map_text_hsv_vegetational_cover),"hsv"))
        list.add(PrescriptionFigureAdapter.Data(2,R.drawable.map_img_map_hsv,Res.getString(R.string.map_text_ndvi_vegetational_cover),"ndvi"))
        adapter.setData(list)

        algorithmName?.let {
            // An empty saved prescription, or a tag that no figure has, leaves every row
            // unselected.
            if(it.isNotEmpty()) {
                list.find { it2 -> it2.tag.contentEquals(algorithmName) }?.let { data ->
                    val index = list.indexOf(data)
                    adapter.selector.setSelected(index, true)
                    adapter.notifyDataSetChanged()
                }
            }
        }

        adapter.setChangeAction { index, item, selector ->
            val selected = selector.isSelected(index)
            if(item is PrescriptionFigureAdapter.Data){
                if(selected){
                    // Deselecting stores an empty string, which the preselection step above treats
                    // as "no figure".
                    manager.config.prescription = item.tag
                }else{
                    manager.config.prescription = ""
                }
                manager.config.save(context)
                if(selected){
                    // The figure's row index also indexes the algorithm list, so both lists must
                    // keep the same order. A shorter algorithm list makes get throw for a tapped
                    // row past its end.
                    PrescriptionManager.default.getAlgorithmList().get(index).let {
                        PrescriptionManager.default.algorithmName = it.name
                    }
                }else{
                    PrescriptionManager.default.algorithmName = ""
                }
            }
            // Only the tapped row is rebound here.
            adapter.notifyItemChanged(index)
        }
        layer.findViewById<RecyclerView>(R.id.recycler_view_prescription_figure).layoutManager = LinearLayoutManager(context)
        layer.findViewById<RecyclerView>(R.id.recycler_view_prescription_figure).adapter = adapter
        return layer
    }
}
