/*
 * Fragment for editing an express route that is stored as an ExpressPath and drawn by a map
 * overlay. onCreate fetches the map component and loads the saved path. onStart reloads the path,
 * then refreshes the items, refreshes the overlay and centers the camera on it. Taps on path
 * points and land imports both change currentPath and pass through onOptionChanged, which saves
 * the path before redrawing. onDestroyView takes the overlay out of edit mode.
 */
package com.ralranix.agri.operation.component.etc.express

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.reflect.TypeToken
import com.xa.kit.widget.item.ButtonSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.provider.ILandProvider
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.model.LatLngBounds
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.listener.OnFragmentCloseListener
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.session.util.JsonUtils
import com.dorravia.support.geo.GeoMath
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.LatLngAlt

class ExpressRouteEditor : BaseFragment() {

    lateinit var map: IMap
    lateinit var currentPath: ExpressPath
    /**
     * Overlay id for every lookup; if no overlay with this id is an ExpressRouteEditorOverlay, the
     * safe casts below make all overlay updates do nothing.
     */
    val TAG = "MAP_OVERLAY_EXPRESS"
    private var route: VectorRoute? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        map = Components.of(requireActivity()).require("map") {
            "No Map"
        }
        // With no saved path, editing starts from an empty ExpressPath.
        currentPath = ExpressUtil.loadPath() ?: ExpressPath()
    }

    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_route_option_express
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnTouchListener(null)
        (map.overlayManager.getOverlay(TAG) as? ExpressRouteEditorOverlay)?.run {
            setData(currentPath)
            setEditMode(true)
            setOnPointClickListener(object : ExpressRouteEditorOverlay.OnPointClickListener {
                override fun onPointClick(index: Int) {
                    // Tapping the point at index 0 sets endPointReversed to true and any other
                    // index sets it to false; the change is then saved and redrawn.
                    currentPath.endPointReversed = index == 0
                    onOptionChanged()
                }
            })
        }
        // Keep the UAV overlays above the route being edited
        map.overlayManager.overlays().toList().forEach {
            if (it.id.startsWith("OVERLAY_UAV_")) {
                map.overlayManager.bringToFront(it)
            }
        }
        // An empty click handler makes the root consume taps so they are not passed on to the
        // views behind it.
        requireView().findViewById<ConstraintLayout>(R.id.vg_root).setOnClickListener { }
        requireView().findViewById<ButtonSaoItem>(R.id.item_import).setClickAction {
            // The picker's result arrives in onActivityResult, which reads a JSON list of land ids
            // from the "choose_land" extra.
            ARouter.getInstance()
                .build("/mapping/choose/lands")
                .withString("TITLE", "导入线路")
                .navigation(activity, 0x29A)
        }
        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            close()
            onCloseListener?.onClose()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onCloseListener?.onClose()
        (map.overlayManager.getOverlay(TAG) as? ExpressRouteEditorOverlay)?.run {
            setEditMode(false)
            setOnPointClickListener(null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val lands = data?.getStringExtra("choose_land")
        // A missing or empty extra, or an empty id list, returns with the path unchanged.
        if (TextUtils.isEmpty(lands)) return
        val ids = JsonUtils.gson.fromJson(lands, object : TypeToken<List<String>>() {}.type)
            as List<String>
        if (ids.isEmpty()) return
        // The lookup runs as a Task; a missing provider or land, a land whose type is not 3, or
        // one with no records all throw, so the error branch shows a toast and the path stays as
        // it was.
        Task.singleTask {
            val provider = ARouter.getInstance()
                .build("/mapping/getLand")
                .navigation() as? ILandProvider
            (provider?.getLand(ids.first()) ?: throw RuntimeException("没找到地块数据")).also {
                require(it.type == 3) {
                    "必须为自由航线地块"
                }
                require(it.records.isNotEmpty()) {
                    "地块没有航线测绘数据"
                }
            }
        }.success {
            // Only the first id and that land's first record are used; every point keeps its
            // altitude as LatLngAlt.
            val points = it.records.first()
            currentPath.points = points.points.map { point ->
                LatLngAlt(point.lat, point.lng, point.alt)
            }
            currentPath.sourceName = it.name
            onOptionChanged()
            focusPath()
        }.error {
            it.printStackTrace()
            KitUtil.showErrorToast("导入失败")
        }.start()
    }

    override fun onStart() {
        super.onStart()
        // Reloading on each start picks up a path saved while the fragment was stopped; if none is
        // saved, the current one is kept.
        ExpressUtil.loadPath()?.let {
            currentPath = it
        }
        updateItems()
        updateOverlay()
        focusPath()
    }

    private fun onOptionChanged() {
        // Saving comes first so that the stored path matches what the items and overlay then show.
        ExpressUtil.savePath(currentPath)
        updateItems()
        updateOverlay()
    }

    private fun updateItems() {
        requireView().findViewById<ButtonSaoItem>(R.id.item_import).setTitle(currentPath.sourceName)
        // The total is computed by GeoMath.getDistances over the points reduced to 2D LatLng,
        // formatted by FloatFormat.f1 and given a 米 suffix.
        requireView().findViewById<TextSaoItem>(R.id.item_distance).setText("${
            FloatFormat.f1(
                GeoMath.getDistances(currentPath.points.map { LatLng(it) })
            )
        }米")
    }

    private fun updateOverlay() {
        (map.overlayManager.getOverlay(TAG) as? ExpressRouteEditorOverlay)?.run {
            setData(currentPath)
            // Invalidating the map makes the overlay draw the new data.
            map.invalidate()
        }
    }

    private fun focusPath() {
        if (!currentPath.isEmpty()) {
            // Centers on the middle of the points' bounding box; an empty path leaves the camera
            // where it is.
            map.camera.center = LatLngBounds.fromPoints(currentPath.points.map { LatLng(it) }).center
        }
    }

    private var onCloseListener: OnFragmentCloseListener? = null
}
