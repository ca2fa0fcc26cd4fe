/*
 * A slide dialog that holds map tools. When its view is created, it asks each tool for a view and
 * stacks them full width in the layout's root LinearLayout, in the order they were added. Tools
 * must be added before the view is created, because tools added afterwards get no view in the
 * current layout.
 */
package com.ralranix.agri.map.osmdroid.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import com.xa.xdk.R
import com.ralranix.agri.base.widget.dialog.SlideDialog
import com.ralranix.agri.map.core.MapManager

open class MapToolDialog : SlideDialog(), IMapToolDialog {

    private val mapTools = arrayListOf<IMapTool>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_xdk_mapthing_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each tool is asked for a fresh view every time the dialog's view is created.
        mapTools.forEach { thing ->
            val toolView = thing.getView(requireContext(), MapManager.instance)
            requireView().findViewById<LinearLayout>(R.id.root)
                .addView(toolView, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * This is always the shared singleton, the same one handed to each tool's getView.
     */
    override val mapManager: MapManager
        get() = MapManager.instance

    override fun addThings(tools: List<IMapTool>) {
        this.mapTools.addAll(tools)
    }

    override fun addTool(tool: IMapTool) {
        this.mapTools.add(tool)
    }

    fun getTools(): List<IMapTool> {
        // Returns the backing list itself, not a copy.
        return mapTools
    }

    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, "MapThingDialog")
    }
}
