/*
 * Builds the base-tile picker panel: getView shows three tile choices in a three-column grid,
 * preselects the one whose id equals manager.config.tile, and passes each new choice to the tile
 * listener. A download row below calls the download listener and is shown or hidden by
 * downloadVisible.
 */
package com.ralranix.agri.map.osmdroid.widget.maptool

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.ralranix.agri.map.core.MapManager
import com.ralranix.agri.map.osmdroid.adapter.MapLayerAdapter
import com.ralranix.agri.map.osmdroid.bean.BaseItemData
import com.ralranix.agri.map.osmdroid.widget.IMapTool

class TileMapTool : IMapTool {
    private var onTileChangedListener: ((BaseItemData) -> Unit)? = null
    private var onTileDownloadClickListener: (() -> Unit)? = null

    /**
     * Read only inside getView, so changing it later does not affect a view that is already built.
     */
    var downloadVisible = true

    fun setOnTileChangedListener(listener: (BaseItemData) -> Unit): TileMapTool {
        this.onTileChangedListener = listener
        return this
    }

    fun setOnTileDownloadClickListener(listener: () -> Unit): TileMapTool {
        this.onTileDownloadClickListener = listener
        return this
    }

    @SuppressLint("InflateParams")
    override fun getView(context: Context, manager: MapManager): View {
        val tile = manager.config.tile

        val root = LayoutInflater.from(context)
            .inflate(R.layout.fragment_xdk_maplayer_widget_tile, null)

        val adapterMapLayer = MapLayerAdapter()
        val data = ArrayList<BaseItemData>()

        // The ids 1, 2 and 4 are matched against manager.config.tile below; the third entry reuses
        // the HD drawable.
        data.add(BaseItemData(1, R.drawable.map_img_map_satellite, Res.getString(R.string.map_text_satellite_map)))
        data.add(BaseItemData(2, R.drawable.map_img_map_hd, Res.getString(R.string.map_text_hd_map)))
        data.add(
            BaseItemData(
                4,
                R.drawable.map_img_map_hd,
                Res.getString(R.string.map_text_hd_loacl_map)
            )
        )

        adapterMapLayer.setData(data)

        val pos = adapterMapLayer.data.indexOfFirst {
            it.id == tile
        }

        // When no id matches, indexOfFirst returns -1 and the first entry is selected; e.g. tile 4
        // selects position 2, while tile 3 falls back to position 0.
        adapterMapLayer.selector.setSelected(if (pos == -1) 0 else pos, true)

        // Rebinds every row, so the old and new selection states are redrawn, then passes the
        // chosen item to the listener.
        adapterMapLayer.setChangeAction { _, it, _ ->
            adapterMapLayer.notifyDataSetChanged()
            onTileChangedListener?.invoke(it)
        }

        root.findViewById<RecyclerView>(R.id.recycler_view_map_layer).layoutManager =
            GridLayoutManager(context, 3)
        root.findViewById<RecyclerView>(R.id.recycler_view_map_layer).adapter = adapterMapLayer

        root.findViewById<TextSaoItem>(R.id.item_map_download).visibility =
            if (downloadVisible) View.VISIBLE else View.GONE

        root.findViewById<TextSaoItem>(R.id.item_map_download).setOnClickAction {
            onTileDownloadClickListener?.invoke()
        }

        return root
    }

}
