/*
 * Shows one contract's lands for a given day as a list beside a satellite map and keeps the two
 * selections in step. initView builds the list, the pull-to-refresh layout, the map and the
 * overlay. A refresh fetches the data on a background task, caches it, fits the camera to every
 * land and hands the same land list to both the adapter and the overlay through showData. Tapping
 * a row toggles it and mirrors the change on the overlay, and tapping a shape on the map selects
 * and scrolls to its row. map, mapHelper and contractFieldOverlay are lateinit and only assigned
 * in initView, so initView has to run before onResume or onPause.
 */
package com.ralranix.agri.operation.record.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.xa.xdk.common.postUI
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.base.stysle.DividerItemDecoration
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.ralranix.agri.map.osmdroid.widget.MapHelper
import com.ralranix.agri.operation.record.R
import com.ralranix.agri.operation.record.api.RecordApiManager
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldBean
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.operation.record.config.UserProfile
import com.ralranix.agri.operation.record.ext.getData
import com.ralranix.agri.operation.record.ext.requireBody
import com.ralranix.agri.operation.record.ui.map.overlay.DayContractFieldOverlay
import com.ralranix.agri.operation.record.util.RefreshLayoutConfig
import com.ralranix.cloud.agri.exception.AuthApiException
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits
import kotlin.math.roundToInt

class DayContractFieldFragment : BaseRecordFragment() {


    override fun getLayoutId(): Int =
        R.layout.operation_record_fragment_day_contract_field
    /**
     * Besides the rows, its selector holds the selection state shared by row taps, map taps and
     * fillData, which uses it to show or hide each row's details button.
     */
    private val adapter = DayWorkContractFieldAdapter()
    private lateinit var map: IMap
    private lateinit var contractFieldOverlay: DayContractFieldOverlay
    private lateinit var mapHelper: MapHelper
    /**
     * Holds the last successful reply, so onResume can redraw the list and map without a new
     * request while the data is not dirty.
     */
    private var dayWorkContractField: DayWorkContractFieldBean? = null
    //列表展示条目索引
    private var selectIndex = -1
    /**
     * The day's timestamp is sent with the request and passed on to the records screen under
     * DATA_TIME_TAG, so it must be set before the first refresh, as must contractUid.
     */
    var time: Long = 0
    /**
     * Appended in parentheses to the toolbar title in initView, so it must be set before the view
     * is built.
     */
    var name = ""
    var contractUid = ""

    /**
     * The overlay is added on every resume because onPause removes it. When isDataDirty reports
     * stale data, starting the refresh animation runs the begin-refreshing callback set in
     * initView, which calls refreshContractFields; otherwise the cached bean, if any, is shown
     * again.
     */
    override fun onResume() {
        super.onResume()
        map.overlayManager.add(contractFieldOverlay)
        val dirty = isDataDirty()
        if (dirty) {
            requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).beginRefreshing()
        } else {
            dayWorkContractField?.let {
                showData(it)
            }
        }
        mapHelper.onResume()
        // The tile source is set again here as well as in initView.
        map.setTileSource(SatelliteTileSource())
    }

    override fun onPause() {
        super.onPause()
        map.overlayManager.remove(contractFieldOverlay)
        mapHelper.onPause()
    }

    /**
     * The request runs synchronously inside Task.singleTask, and both outcomes return to the UI
     * thread through postUI. updateDataRefreshTime is reached only after getData succeeds, so a
     * failed fetch leaves the data dirty for the next resume.
     */
    internal fun refreshContractFields() {
        Task.singleTask {
            val response =
                RecordApiManager.recordAPI.getDayWorkContractField(
                    UserProfile.getAccessToken(), time, contractUid
                ).execute()
            val responseBody = response.requireBody()
            // An error status or a reply without data throws, and the error branch handles it.
            val field = responseBody.getData()
            updateDataRefreshTime()
            return@singleTask field
        }.success {
            postUI {
                // The view may be destroyed while the request is in flight; returning early keeps
                // requireView from throwing.
                if (view == null) return@postUI
                this.requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout)
                    .endRefreshing()
                // Cached before display so that a later onResume can redraw it without fetching.
                dayWorkContractField = it
                zoomToLand(it.lands)
                showData(it)
            }
        }.error {
            postUI {
                // The trace is printed before the view check, so the failure is logged even when
                // the view is gone.
                it.printStackTrace()
                if (view == null) return@postUI
                this.requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout)
                    .endRefreshing()
                // On an auth failure the whole refresh is retried from the reLogin callback; any
                // other error becomes a toast with a readable message.
                if (it is AuthApiException) {
                    reLogin {
                        refreshContractFields()
                    }
                } else {
                    val message = ExceptionMessage.getMessage(it)
                    kit.showToast(message)
                }
            }
        }.start()
    }

    /**
     * Every boundary vertex of every land goes into one list so the camera fits all of them with a
     * 50 dp margin; for example, two lands with four corners each give eight points.
     */
    private fun zoomToLand(lands: List<DayWorkContractFieldBean.Land>) {
        val positions = ArrayList<LatLng>()
        val field = lands
        field.forEach {
            it.bound.forEach { pos ->
                positions.add(LatLng(pos.lat, pos.lng))
            }
        }
        map.camera.zoomToBounds(positions, uiHelper.dp2px(50f))
    }

    /**
     * Same fit as above for a single land, used when a row is tapped.
     */
    private fun zoomToLand(land: DayWorkContractFieldBean.Land) {
        val positions = ArrayList<LatLng>()
        land.bound.forEach { pos ->
            positions.add(LatLng(pos.lat, pos.lng))
        }
        map.camera.zoomToBounds(positions, uiHelper.dp2px(50f))
    }

    /**
     * The count reads as the land count followed by the piece unit string, and the count label
     * hidden in initView is revealed here. The adapter and the overlay get the same list, so a row
     * position and an overlay model refer to the same land, which the map-tap handler relies on
     * through indexOf.
     */
    internal fun showData(data: DayWorkContractFieldBean) {
        requireView().findViewById<TextView>(R.id.tv_work_info).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.land_num_tv).text =
            "${data.lands.size}${resources.getString(R.string.operation_record_piece_unit)}"
        requireView().findViewById<TextView>(R.id.tv_land_num_key).visibility = View.VISIBLE
        adapter.setData(data.lands)
        contractFieldOverlay.setData(data.lands)
    }

    override fun initView(
        inflater: LayoutInflater,
        container: View,
        savedInstanceState: Bundle?,
    ) {
        requireView().findViewById<TextView>(R.id.toolbar_title).text =
            "${uiHelper.getString(R.string.operation_record_contract_field_title)}(${name})" //契约农田列表
        requireView().findViewById<ImageButton>(R.id.toolbar_back).setOnClickListener {
            this.parentFragmentManager.popBackStack()
        }
        requireView().findViewById<TextView>(R.id.tv_land_num_key).visibility = View.INVISIBLE
        requireView().findViewById<RecyclerView>(R.id.data_recycler).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.data_recycler).adapter = adapter
        val deviderItemDecoration = DividerItemDecoration(
            this.context,
            1,
            uiHelper.getColor(R.color.base_color_divider), false
        )
        requireView().findViewById<RecyclerView>(R.id.data_recycler)
            .addItemDecoration(deviderItemDecoration)
        val refreshLayoutConfig = RefreshLayoutConfig().onBeginRefreshing {
            refreshContractFields()
        }
        refreshLayoutConfig.config(requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout))
        // The map view is created from the container's context and placed in the map frame.
        val mapContext = container.context
        map = OsmMapImpl(mapContext)
        mapHelper = MapHelper(map)
        requireView().findViewById<FrameLayout>(R.id.fl_map_container).addView(map.view)
        map.setTileSource(SatelliteTileSource())
        adapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            // Flips this row's selection, copies the new state to the overlay by guid and zooms to
            // the land. notifyDataSetChanged re-runs fillData so the details button appears or
            // hides, and invalidate redraws the highlight.
            override fun onItemClick(view: View, position: Int) {
                val model = adapter.getItem(position)
                if (model != null) {
                    val selector = adapter.selector
                    selector.setSelected(position, !selector.isSelected(position))
                    if (selector.isSelected(position)) {
                        contractFieldOverlay.setSelected(model.guid, true)
                    } else {
                        contractFieldOverlay.setSelected(model.guid, false)
                    }
                    zoomToLand(model)
                    adapter.notifyDataSetChanged()
                    map.invalidate()
                }
            }

            override fun onItemChildClick(view: View, position: Int) {
                // The details button is visible only on selected rows. It opens the records screen
                // with the day time and the land guid in its arguments and the Land itself on its
                // field property.
                if (view.id == R.id.btn_details) {
                    val field = adapter.data[position]
                    val dayContractFieldRecordsFragment = DayContractFieldRecordsFragment()
                    val bundle = Bundle()
                    bundle.putLong("DATA_TIME_TAG", time)
                    bundle.putString("FIELD_UUID_TAG", field.guid)
                    dayContractFieldRecordsFragment.arguments = bundle
                    dayContractFieldRecordsFragment.field = field
                    fragmentKit.addFragmentToStack(
                        R.id.fl_second_content, dayContractFieldRecordsFragment
                    )
                }
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }
        })
        // On a map tap this callback only selects. It adds the tapped land to the selection
        // without clearing earlier ones, and it finds the row with indexOf, so it depends on the
        // overlay returning a model equal to the adapter's item. With no match, every selection is
        // cleared. With empty data, nothing happens.
        contractFieldOverlay = DayContractFieldOverlay(map).apply {
            setOnFileSelectAction { model ->
                val selector = adapter.selector
                val data = adapter.data
                if (!data.isNullOrEmpty()) {
                    val index = data.indexOf(model)
                    if (index > -1) {
                        selector.setSelected(index, true)
                        contractFieldOverlay.setSelected(model.guid, true)
                        selectIndex = index
                        requireView().findViewById<RecyclerView>(R.id.data_recycler)
                            .scrollToPosition(selectIndex)
                        adapter.notifyDataSetChanged()
                    } else {
                        selector.clearSelections()
                    }
                }
            }
        }
    }

    /**
     * Fills each row from a Land and falls back to defaults for a null model or missing fields.
     */
    class DayWorkContractFieldAdapter :
        XAdapter<DayWorkContractFieldBean.Land, RVHolder>(R.layout.operation_record_item_contract_field) {
        override fun fillData(
            rvHolder: RVHolder,
            position: Int,
            model: DayWorkContractFieldBean.Land?,
        ) {
            super.fillData(rvHolder, position, model)
            val ivLandType = rvHolder.findView<ImageView>(R.id.iv_land_type)
            // A missing model uses LandEnum.UNKNOWN's type, which leads to the unknown-land icon.
            ivLandType.setImageResource(getLandTypeImage(model?.type ?: LandEnum.UNKNOWN.type))
            val tvLandName = rvHolder.findView<TextView>(R.id.tv_land_name)
            val nameText = model?.name
                ?: tvLandName.context.resources.getString(R.string.operation_record_unknown_name)
            tvLandName.text = nameText
            // Shows -1 when the id is missing. Scale is rounded, so 42.6 shows as "43 %".
            rvHolder.findView<TextView>(R.id.tv_land_id).text = "#${model?.id ?: -1}"
            rvHolder.findView<TextView>(R.id.tv_percent).text = "${model?.scale?.roundToInt() ?: 0} %"
            // areaSize is taken as square metres and converted to mu before formatting; for
            // example, 2000 m² is about 3 mu.
            rvHolder.findView<TextView>(R.id.tv_area_size).text =
                AreaUnits.MU.format(AreaUnits.MU.convertFrom(model?.areaSize ?: 0.0, AreaUnits.M2))
            // Registers the details button as a child click target, which routes its taps to
            // onItemChildClick.
            rvHolder.addClickItemChild(R.id.btn_details)
            if (selector.isSelected(position)) {
                rvHolder.findView<TextView>(R.id.btn_details).visibility = View.VISIBLE
            } else {
                rvHolder.findView<TextView>(R.id.btn_details).visibility = View.GONE
            }
        }

        /**
         * Maps the three known land types to their icons; any other value gets the unknown-land
         * icon.
         */
        @DrawableRes
        private fun getLandTypeImage(type: Int): Int {
            return when (type) {
                LandEnum.STANDER.type -> R.drawable.operation_record_ic_stander_land
                LandEnum.SPOT.type -> R.drawable.operation_record_ic_spot_land
                LandEnum.CUSTOM.type -> R.drawable.operation_record_ic_custom_land
                else -> R.drawable.operation_record_ic_unknown_land
            }
        }
    }


}
