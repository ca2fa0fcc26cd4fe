/*
 * Shows survey tasks in a pull-to-refresh list beside a map, and downloads high-definition imagery
 * or DSM elevation tiles for the extent of the selected task. Clicking a row records it in the
 * adapter's selector, draws the task boundary and locally stored DSM tiles, centers the camera and
 * enables the download button. The button opens a detail fragment whose request callback routes to
 * one of two downloader flows by option type. Each flow checks the network, shows a cancellable
 * loading dialog fed by progress callbacks posted to the UI thread, and ends in a result dialog.
 * The task list is read from GisSurveyTaskManager on a background task, and is fetched from the
 * server on pull-down or when it comes back empty on resume.
 */
package com.xa.xdk.gis.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.vividsolutions.jts.io.WKTReader
import com.xa.kit.widget.xrtk.station.adapter.CommonItemTouchListener
import com.xa.kit.widget.xrtk.station.adapter.OnItemGestureListener
import com.xa.xdk.common.Res
import com.xa.xdk.common.postUI
import com.xa.xdk.gis.R
import com.xa.xdk.gis.db.GisSurveyTaskData
import com.xa.xdk.gis.db.GisSurveyTaskManager
import com.xa.xdk.gis.util.DsmTileDownloader
import com.xa.xdk.gis.util.HdTileDownloader
import com.xa.xdk.gis.util.TileDownloadCallback
import com.xa.xdk.gis.util.TileDownloadConfig
import com.xa.xdk.gis.util.TileDownloadProgress
import com.xa.xdk.gis.util.TileUtil
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.BaseActivity
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.XActionBar
import com.ralranix.agri.common.AppException
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.NetworkUtil
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.SimpleMapWidgets
import com.ralranix.agri.map.osmdroid.widget.MapHelper
import com.ralranix.agri.map.osmdroid.widget.maptool.TileMapTool
import com.dorravia.support.geo.LatLng

import java.io.File

import org.osmdroid.util.MapTileIndex

class MapDownloaderActivity : BaseActivity() {
    /**
     * Created in onCreate. onResume and onPause reach it through mapHelper, so both lateinit
     * fields must be set before those callbacks run, which the activity lifecycle order provides.
     */
    private lateinit var map: IMap
    private lateinit var mapHelper: MapHelper

    /**
     * Its selector holds the one selected row. The download button and the DSM completion handler
     * read that position back later, so the selection must always match the current list data.
     */
    val adapter = TaskItemAdapter()

    /**
     * overlay draws the boundary polygon of the selected task. dsmOverlay draws only the tiles
     * whose DSM file already exists on disk. Both are registered on the map in onCreate.
     */
    private val overlay = MapDownloadBoundOverlay()
    private val dsmOverlay = MapDownloadDSMOverlay()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xdk_gis_map_download)

        map = OsmMapImpl(this@MapDownloaderActivity)
        map.overlayManager.add(overlay, "BoundOverlay")
        map.overlayManager.add(dsmOverlay, "DsmOverlay")
        findViewById<FrameLayout>(R.id.fl_map).addView(map.view)
        mapHelper = MapHelper(map)

        // The map bearing and the compass widget's bearing are reset together so the needle
        // matches the camera.
        findViewById<SimpleMapWidgets>(R.id.map_widgets).setOnCompassClick {
            map.camera.setBearing(0f)
            findViewById<SimpleMapWidgets>(R.id.map_widgets).compass.bearing = 0f
        }
        findViewById<SimpleMapWidgets>(R.id.map_widgets).setOnLayerClick {
            val dialog = mapHelper.getMapToolDialog()
            // Hides the download entry of the tile map tool in this layer dialog, if that tool is
            // present.
            dialog.getTools().filterIsInstance<TileMapTool>().firstOrNull()?.downloadVisible = false
            dialog.show(supportFragmentManager)
        }
        findViewById<SimpleMapWidgets>(R.id.map_widgets).setLocateVisible(false)
        findViewById<SimpleMapWidgets>(R.id.map_widgets).setMeasureVisible(false)

        (BGANormalRefreshViewHolder(this, false)).apply {
            setPullDownRefreshText(getString(R.string.xdk_pull_down_refresh))
            setRefreshingText(getString(R.string.xdk_refreshing))
            setReleaseRefreshText(getString(R.string.xdk_release_refresh))

            findViewById<BGARefreshLayout>(R.id.refresh_layout).setRefreshViewHolder(this)

            findViewById<BGARefreshLayout>(R.id.refresh_layout).setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
                override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
                    // Fetches from the server, then reloads the local list. endRefreshing is
                    // called on both success and error, so the header stops spinning either way.
                    GisSurveyTaskManager.getDefault().updateFromServer()
                        .success {
                            postUI {
                                loadTaskList { }
                                findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
                            }
                        }
                        .error {
                            postUI {
                                kit.showToast(ExceptionMessage.getMessage(it))
                                findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
                            }
                        }
                        .start()
                }

                override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
                    return true
                }
            })
        }

        findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(
                this@MapDownloaderActivity,
                RecyclerView.VERTICAL,
                false
            )
            addItemDecoration(DividerItemDecoration(this@MapDownloaderActivity, DividerItemDecoration.VERTICAL).apply {
                setDrawable(Res.getDrawable(R.drawable.base_shape_divider_horizontal_left_padding_16dp)!!)
            })
            adapter = this@MapDownloaderActivity.adapter

            addOnItemTouchListener(CommonItemTouchListener(this@MapDownloaderActivity, object : OnItemGestureListener {
                override fun onItemClick(view: View, position: Int) {
                    val taskAdapter = this@MapDownloaderActivity.adapter
                    // getItem may return null, for example for a stale position; nothing then
                    // changes, and the button keeps its state.
                    taskAdapter.getItem(position)?.let { task ->
                        taskAdapter.selector.setSelected(position, true)
                        // A full rebind is needed so fillData hides the checkmark on the
                        // previously selected row as well as showing it on the new one.
                        taskAdapter.notifyDataSetChanged()
                        updateOverlays(task)
                        // LatLng takes latitude first, so locationY is passed as latitude and
                        // locationX as longitude. updateOverlays uses the same order, where WKT x
                        // is longitude.
                        val latLng = LatLng(task.locationY, task.locationX)
                        map.camera.setCenter(latLng)
                        map.invalidate()
                        this@MapDownloaderActivity.findViewById<Button>(R.id.btn_download).isEnabled = true
                    }
                }
            }))
        }
        // The button stays disabled until a row is clicked. loadTaskList disables it again after
        // each reload because it clears the selection.
        findViewById<Button>(R.id.btn_download).isEnabled = false
        findViewById<Button>(R.id.btn_download).setOnClickListener {
            val selectedPosition = adapter.selector.singleSelectedPosition
            // singleSelectedPosition may be negative when nothing is selected, or past the end
            // after the data shrinks. Both cases do nothing.
            if (selectedPosition >= 0 && selectedPosition < adapter.itemCount) {
                adapter.getItem(selectedPosition)?.let { task ->
                    showDownloadPanel(task)
                }
            }
        }

        findViewById<XActionBar>(R.id.topbar).setTitle(
            Res.getString(R.string.xdk_gis_download_topbar_title)
        )
        findViewById<XActionBar>(R.id.topbar).setOnBackListener {
            finish()
        }
    }

    /**
     * Parses task.extent as WKT and turns every coordinate into a LatLng, then sets the boundary
     * right away. It finds the DSM tiles in a background task. A WKT parse failure is swallowed
     * and both overlays keep their previous contents. The DSM download flow calls this again after
     * it completes, so newly stored tiles appear.
     */
    fun updateOverlays(task: GisSurveyTaskData) {
        try {
            val wkt = WKTReader()
            val geom = wkt.read(task.extent)
            val pointArray = geom.coordinates
                .map { LatLng(it.y, it.x) }
                .toList()
            overlay.setBound(pointArray)

            // Keep only the tiles whose DSM file is already stored locally
            Task.singleTask {
                // computeTiles returns the tile indexes covering the boundary at DSM_MAX_LEVEL.
                // osmdroid's MapTileIndex packs zoom, x and y into each index, and the three
                // getters unpack them.
                TileUtil
                    .computeTiles(pointArray, TileDownloadConfig.DSM_MAX_LEVEL)
                    .mapNotNull { tileIndex ->

                        val z = MapTileIndex.getZoom(tileIndex)
                        val x = MapTileIndex.getX(tileIndex)
                        val y = MapTileIndex.getY(tileIndex)

                        // For example, zoom 15, x 26000, y 12000 maps to
                        // DSM_ROOT/data/15/26000/12000.dsm. A zero-length file counts as missing,
                        // so the overlay skips it.
                        val file = File(TileDownloadConfig.DSM_ROOT, "/data/$z/$x/$y.dsm")
                        if (file.exists() && file.length() > 0) {
                            tileIndex
                        } else {
                            null
                        }
                    }
            }
                .success {
                    dsmOverlay.setTiles(it)
                }
                .start()
        } catch (ignore: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        mapHelper.onResume()

        // Reloads the list on every resume, so any earlier selection is cleared. Only an empty
        // local list shows the refresh header and runs the same server fetch as a pull-down.
        loadTaskList {
            if (it.isEmpty()) {
                findViewById<BGARefreshLayout>(R.id.refresh_layout).beginRefreshing()
                GisSurveyTaskManager.getDefault().updateFromServer()
                    .success {
                        postUI {
                            loadTaskList { }
                            findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
                        }
                    }
                    .error {
                        postUI {
                            kit.showToast(ExceptionMessage.getMessage(it))
                            findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
                        }
                    }
                    .start()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        mapHelper.onPause()
    }

    /**
     * The panel is added as a fragment into ctn_content rather than shown as a dialog. Its request
     * listener dispatches on the option's runtime type, and any other type is ignored.
     */
    private fun showDownloadPanel(task: GisSurveyTaskData) {
        val dialog = MapDownloadDetailFragment()
        dialog.data = task
        dialog.onDownloadRequestListener = {
            when (it) {
                is HdTileDownloader.Option -> {
                    onDownloadHdTiles(it)
                }
                is DsmTileDownloader.Option -> {
                    onDownloadDSMTiles(it)
                }
            }
        }
        supportFragmentManager
            .beginTransaction()
            .add(R.id.ctn_content, dialog, "XX")
            .commit()
    }

    /**
     * Reads the stored tasks off the UI thread, then applies them on the UI thread. The selection
     * is cleared before the data is replaced, so an old position cannot point at a different task.
     * The download button is disabled, and the fresh list goes to action. On a read error only a
     * toast is shown and action is not called.
     */
    fun loadTaskList(action: (List<GisSurveyTaskData>) -> Unit) {
        Task.singleTask {
            GisSurveyTaskManager.getDefault().getList()
        }
            .success {
                postUI {
                    adapter.selector.clearSelections()
                    adapter.setData(it)
                    findViewById<Button>(R.id.btn_download).isEnabled = false
                    action(it)
                }
            }
            .error {
                kit.showToast("Init DB Error")
            }
            .start()
    }

    /**
     * Returns early when isNetworkAvailable has already shown the no-network dialog. Otherwise it
     * stamps the current user's guid into the option, then starts the downloader. Cancel on the
     * loading dialog calls stop on the downloader.
     */
    private fun onDownloadHdTiles(option: HdTileDownloader.Option) {
        if (!isNetworkAvailable()) {
            return
        }
        option.setUuid(AccountManager
                .getInstance()
                .user
                .guid)
        val tileDownloader = HdTileDownloader().apply {
            setOption(option)
        }
        val dialog = Dialogs.loading().apply {
            setIndicatorVisible(false)
            setTitle(R.string.xdk_gis_map_download_hd_tile_title)
            setMessage("")
            setCancelVisible(true)
            setOnCancelClick {
                tileDownloader.stop()
            }
        }
        dialog.show(supportFragmentManager)

        tileDownloader.setCallback(object : TileDownloadCallback {
            override fun onDownloadProgress(progress: TileDownloadProgress) {
                postUI {
                    // Example message: 40 of 200 tiles at 20 percent reads "40 / 200 (20%)".
                    dialog.setMessage("${progress.progress} / ${progress.total} (${progress.percent}%)")
                }
            }

            override fun onDownloadCompleted(progress: TileDownloadProgress) {
                postUI {
                    onDownloadTileCompleted(progress)
                    dialog.dismiss()
                    // The map is redrawn after completion or failure so any newly cached imagery
                    // tiles show.
                    map.invalidate()
                }
            }

            override fun onDownloadError(e: Throwable) {
                e.printStackTrace()
                postUI {
                    // An AppException with errorCode 4000 is shown with the no-network text. Every
                    // other error gets an empty sub-message under the generic failure title.
                    val errorMsg = if (e is AppException && e.errorCode == 4000) {
                        Res.getString(R.string.xdk_auth_no_network)
                    } else {
                        ""
                    }
                    Dialogs.errorOK(R.string.xdk_gis_map_download_failure).setSubMessage(errorMsg)
                        .show(supportFragmentManager)
                    dialog.dismiss()
                    map.invalidate()
                }
            }

            override fun onDownloadStarted() {
            }
        })
        tileDownloader.start()
    }

    /**
     * Forces the save path to DSM_ROOT, the same root updateOverlays checks for local files.
     * Downloaded tiles therefore show up when the overlay is refreshed.
     */
    private fun onDownloadDSMTiles(option: DsmTileDownloader.Option) {
        if (!isNetworkAvailable()) {
            return
        }
        option.savePath = TileDownloadConfig.DSM_ROOT
        val tileDownloader = DsmTileDownloader().apply {
            this.option = option
        }
        val dialog = Dialogs.loading().apply {
            setIndicatorVisible(false)
            setTitle(R.string.xdk_gis_map_download_dsm_tile_title)
            setMessage("")
            setCancelVisible(true)
            setOnCancelClick {
                tileDownloader.stop()
            }
        }
        dialog.show(supportFragmentManager)
        tileDownloader.setCallback(object : TileDownloadCallback {
            override fun onDownloadProgress(progress: TileDownloadProgress) {
                postUI {
                    dialog.setMessage("${progress.progress} / ${progress.total} (${progress.percent}%)")
                }
            }

            override fun onDownloadCompleted(progress: TileDownloadProgress) {
                postUI {
                    onDownloadTileCompleted(progress)
                    dialog.dismiss()
                    // Reads the selection at completion time and refreshes the DSM overlay for
                    // whichever valid row is selected then.
                    adapter.selector.singleSelectedPosition.let {
                        if (it in 0 until adapter.itemCount) {
                            adapter.getItem(it)?.let { task ->
                                updateOverlays(task)
                            }
                        }
                    }
                }
            }

            override fun onDownloadError(e: Throwable) {
                e.printStackTrace()
                postUI {
                    val errorMsg = if (e is AppException && e.errorCode == 4000) {
                        Res.getString(R.string.xdk_auth_no_network)
                    } else {
                        ""
                    }
                    Dialogs.errorOK(R.string.xdk_gis_map_download_failure).setSubMessage(errorMsg)
                        .show(supportFragmentManager)
                    dialog.dismiss()
                    map.invalidate()
                }
            }

            override fun onDownloadStarted() {
            }
        })
        tileDownloader.start()
    }

    /**
     * Shows the error dialog itself, so callers only need to return when it yields false.
     */
    private fun isNetworkAvailable(): Boolean {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Dialogs.errorOK(R.string.xdk_nonetwork).show(supportFragmentManager)
            return false
        }
        return true
    }

    /**
     * Chooses the result dialog from the counts. With total 10: done 10 gives success. Done 3 with
     * error 7 gives error because 7 is greater than 3. Done 6 with error 4 gives a warning. Done 0
     * with error 0 also gives a warning, unless total is 0 too, which counts as success.
     */
    fun onDownloadTileCompleted(progress: TileDownloadProgress) {
        val msg = Res.getString(R.string.xdk_gis_map_download_result_f, progress.done)
        if (progress.done == progress.total) {
            Dialogs.successOK(msg).show(supportFragmentManager)
        } else if (progress.error > 0 && progress.error > progress.done) {
            Dialogs.errorOK(msg).show(supportFragmentManager)
        } else {
            Dialogs.warningOK(msg).show(supportFragmentManager)
        }
    }

    /**
     * Binds each row of the task list. The title and subtitle come from name and address. The
     * checkmark is visible and itemView is marked selected only for the selector's selected
     * position. For a null model the method returns before binding, so the row keeps whatever it
     * last showed.
     */
    class TaskItemAdapter : XAdapter<GisSurveyTaskData, RVHolder>(R.layout.fragment_xdk_gis_map_download_task_item) {

        override fun fillData(
            rvHolder: RVHolder,
            position: Int,
            model: GisSurveyTaskData?
        ) {
            model ?: return
            val selected = selector.isSelected(position)
            rvHolder.itemView.findViewById<TextView>(R.id.tv_title).text = model.name
            rvHolder.itemView.findViewById<TextView>(R.id.tv_subtitle).text = model.address
            rvHolder.itemView.findViewById<ImageView>(R.id.iv_checked).visibility = if (selected) View.VISIBLE else View.GONE
            rvHolder.itemView.isSelected = selected
        }
    }
}
