/*
 * Shows one survey task's details and offers download actions for its HD (DOM) and DSM tiles. The
 * host must assign data before the view is created, and may set onDownloadRequestListener to
 * receive the chosen option object. Each download item is visible only when dataResultType lists
 * its product. On every resume a background task refills both options' tile lists from the task
 * extent. The UI then enables each item only if its list is non-empty and shows its tile count, or
 * disables both items on error.
 */
package com.xa.xdk.gis.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.xa.kit.widget.item.ButtonSaoItem
import com.xa.xdk.common.Res
import com.xa.xdk.common.postUI
import com.xa.xdk.gis.R
import com.xa.xdk.gis.db.GisSurveyTaskData
import com.xa.xdk.gis.util.DsmTileDownloader
import com.xa.xdk.gis.util.HdTileDownloader
import com.xa.xdk.gis.util.StringArrayUtil
import com.xa.xdk.gis.util.TileUtil
import com.xa.xdk.gis.util.WKTHelper
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.common.executor.Task

class MapDownloadDetailFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_xdk_gis_map_download_detail

    /**
     * Accessed in onViewCreated and onResume, so reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var data: GisSurveyTaskData
    /**
     * The same option instances live for the fragment's lifetime; each resume overwrites their
     * tiles.
     */
    private val hdOption = HdTileDownloader.Option()
    private val dsmOption = DsmTileDownloader.Option()
    /**
     * Receives either hdOption or dsmOption, so the listener must check the runtime type.
     */
    var onDownloadRequestListener: ((task: Any) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_title).text = data.name
        requireView().findViewById<TextView>(R.id.tv_subtitle).text = data.address
        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            // Removes only this fragment through a transaction rather than popping the back stack.
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
        val result = StringArrayUtil.toArray(data.dataResultType)
        requireView().findViewById<ButtonSaoItem>(R.id.item_download_hd).visibility =
            if (result.contains("DOM")) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // The handler is attached even when the item is hidden; whether it can be pressed is
        // decided in onResume.
        requireView().findViewById<ButtonSaoItem>(R.id.item_download_hd).setClickAction {
            onDownloadRequestListener?.invoke(hdOption)
        }
        requireView().findViewById<ButtonSaoItem>(R.id.item_download_dsm).visibility =
            if (result.contains("DSM")) {
                View.VISIBLE
            } else {
                View.GONE
            }
        requireView().findViewById<ButtonSaoItem>(R.id.item_download_dsm).setClickAction {
            onDownloadRequestListener?.invoke(dsmOption)
        }
    }

    override fun onResume() {
        super.onResume()
        // Tile lists are computed off the UI thread from the task's extent
        Task.singleTask {
            hdOption.tiles = TileUtil.computeTiles(
                WKTHelper.getBound(data.extent),
                hdOption.minLevel,
                hdOption.maxLevel)
            // Unlike the HD list, this call passes only maxLevel, not a minLevel to maxLevel
            // range.
            dsmOption.tiles =
                TileUtil.computeTiles(
                    WKTHelper.getBound(
                        data.extent),
                    dsmOption.maxLevel
                )
        }.success {
            postUI {
                // The view may be destroyed before the background result arrives, and requireView
                // would then throw IllegalStateException.
                if (view == null) return@postUI
                requireView().findViewById<ButtonSaoItem>(R.id.item_download_hd)
                    .setActionClickable(hdOption.tiles.isNotEmpty())
                requireView().findViewById<ButtonSaoItem>(R.id.item_download_hd)
                    .setDescription(Res.getString(R.string.xdk_gis_est_tiles, hdOption.tiles.size))
                requireView().findViewById<ButtonSaoItem>(R.id.item_download_dsm)
                    .setActionClickable(dsmOption.tiles.isNotEmpty())
                requireView().findViewById<ButtonSaoItem>(R.id.item_download_dsm)
                    .setDescription(
                        Res.getString(
                            R.string.xdk_gis_est_tiles,
                            dsmOption.tiles.size
                        )
                    )
            }
        }.error {
            postUI {
                // If the HD list was filled before the DSM step failed, both items are still
                // disabled and no counts are shown.
                if (view == null) return@postUI
                requireView().findViewById<ButtonSaoItem>(R.id.item_download_hd)
                    .setActionClickable(false)
                requireView().findViewById<ButtonSaoItem>(R.id.item_download_dsm)
                    .setActionClickable(false)
            }
        }.start()
    }
}
