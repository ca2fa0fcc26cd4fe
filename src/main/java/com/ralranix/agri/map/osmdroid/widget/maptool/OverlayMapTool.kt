/*
 * Builds the overlay panel of the map tools: getView inflates a layout with one no-fly switch,
 * sets it from manager.config.layerNoFly, and passes each toggle to the listener given to
 * setOnChangedListener, which returns this for chaining.
 */
package com.ralranix.agri.map.osmdroid.widget.maptool

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.xa.kit.widget.item.SwitchSaoItem
import com.xa.xdk.R
import com.ralranix.agri.map.core.MapManager
import com.ralranix.agri.map.osmdroid.widget.IMapTool

class OverlayMapTool : IMapTool {
    private var onChangedListener: ((String, Boolean) -> Unit)? = null

    fun setOnChangedListener(listener: (String, Boolean) -> Unit): OverlayMapTool {
        this.onChangedListener = listener
        return this
    }

    @SuppressLint("InflateParams")
    override fun getView(context: Context, manager: MapManager): View {
        val layerAgreement = manager.config.layerNoFly

        val root = LayoutInflater.from(context)
            .inflate(R.layout.fragment_xdk_maplayer_widget_overlay, null)

        root.findViewById<SwitchSaoItem>(R.id.switch_no_fly).actionClickable = true
        root.findViewById<SwitchSaoItem>(R.id.switch_no_fly).checked = layerAgreement

        root.findViewById<SwitchSaoItem>(R.id.switch_no_fly).setSwitchChangedAction {
            // The field is read on each toggle, so a listener set after getView still gets events;
            // with none set, toggles are dropped.
            onChangedListener?.invoke("nofly", it.checked)
        }

        return root
    }

}
