/*
 * Lets the user change a contract land's spray width and reference-line angle, preview the
 * regenerated routes, and then save them to the cloud or restore the land as it was before
 * editing. onViewCreated loads the land entity twice by guid: newLand receives each edit, and
 * oldLand supplies the content used by reset. Slider changes and thumb-board stop events update
 * sprayWidth or angle and call generateRoutes, which writes into gisData, serialises it into
 * newLand and passes a rebuilt ILand to the refresh callback. Save uploads gisData and stores
 * newLand, and reset rolls the cloud and database back only after a save has succeeded. The
 * delegate must be set before the view is created, or the thumb board is never wired.
 */
package com.ralranix.agri.operation.component.route.drawer

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import com.vividsolutions.jts.algorithm.MinimumBoundingCircle
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.event.map.LandLoadedEvent
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.RouteGeometryUtil
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.util.RouteUtil
import com.ralranix.agri.operation.component.task.contract.ContractManager
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.model.LandBean
import com.ralranix.thumbboard.ThumbBoardView
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

class EditLandFragment(var land: ILand) : BaseFragment() {

    private var refreshAction: ((ILand) -> Unit)? = null
    private var resetAction: ((ILand) -> Unit)? = null
    private var exitAction: (() -> Unit)? = null
    private lateinit var oldLand: LandEntity
    private lateinit var newLand: LandEntity
    /**
     * Set only after a successful save, and read by resetLand to decide whether the cloud and
     * database also need rolling back.
     */
    private var hadUpload: Boolean = false
    private var thumb_board_view: ThumbBoardView? = null
    private var gisData: LandBean? = null
    private var loadingDialog = LoadingDialog()
    private var dirty = false
    /**
     * Reference-line angle used by generateRoutes; the thumb-board stop action writes it on a
     * background task.
     */
    var angle :Float = 0f

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_land
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning here skips the thumb-board setup and leaves the lateinit entities unset, so
        // save and reset depend on this row existing.
        val land = PrivateDB.getDatabase().contractLandDao().queryByGuid(this.land.guid) ?: return
        newLand = land
        // The slider starts from the ILand passed to the constructor, not from the entity just
        // loaded.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_width).value = this.land.sprayWidth
        val old = PrivateDB.getDatabase().contractLandDao().queryByGuid(this.land.guid) ?: return
        oldLand = old
        gisData = JsonUtils.jsonToBean(newLand.content, LandBean::class.java)
        angle = RouteUtil.getRefLineAngle(this.land)
        thumb_board_view = viewDelegate?.getThumbBoardView()?.let {
            it.setAngle(angle)
            it.visibility = View.VISIBLE
            // The second argument is the new angle, and routes are regenerated off the main thread
            // while a loading dialog is shown.
            it.setStopAction { _, a ->
                val dialog = LoadingDialog()
                dialog.setMessage(Res.getString(R.string.operation_generate_new_route))
                dialog.show(childFragmentManager)
                Task.singleTask {
                    angle = a
                    generateRoutes()
                }.success {
                    dialog.dismiss()
                }.error {
                    dialog.dismiss()
                    KitUtil.showErrorToast(it.message)
                }.start()
            }
        }

    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Spray width ranges from 1 to 12 m in 0.1 m steps.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_width).max = 12.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_width).min = 1.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_width).step = 0.1
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_width).setUnitText(" m")
    }

    override fun initListener() {
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener { onExit();close() }
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_width).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener{
            // Only committed values regenerate routes, because onValueChanging does nothing while
            // the user drags.
            override fun onValueChanged(value: Double) {
                land.sprayWidth = value
                generateRoutes()
                dirty = true
            }

            override fun onTextFormat(value: Double): String {
                return FloatFormat.f1(value)
            }

            override fun onValueChanging(value: Double) {

            }
        })
        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener { updateAndSavedLand() }
        requireView().findViewById<Button>(R.id.btn_reset).setOnClickListener { resetLand() }
    }

    override fun onResume() {
        super.onResume()
        // Recomputed from the current land on each resume, so it follows any reset or regeneration
        // done earlier.
        angle = RouteUtil.getRefLineAngle(land)
        safeUI { moveAndScaleToCenter() }
    }

    fun setExitAction(action: () -> Unit) {
        exitAction = action
    }

    fun setResetAction(action: (ILand) -> Unit) {
        resetAction = action
    }

    fun setRefreshAction(action: (ILand) -> Unit) {
        refreshAction = action
    }

    private var viewDelegate: EditLandDelegate? = null
    fun setEditLandDelegate(delegate: EditLandDelegate) {
        viewDelegate = delegate
    }

    interface EditLandDelegate {
        fun getMap(): IMap?
        fun getThumbBoardView(): ThumbBoardView?
    }

    /**
     * Builds reference lines for the current land at the current angle and stores them, together
     * with the spray width, in gisData. It then writes the JSON into newLand.content and replaces
     * land with an ILand rebuilt from newLand.
     */
    internal fun generateRoutes() {
        val list = RouteUtil.getStandardRouteRefLine(land,angle.toDouble())
        gisData?.let {
            it.extends.reference_lines = list.toMutableList()
            it.extends.spray_width = land.sprayWidth
        }
        newLand.content = JsonUtils.gson.toJson(gisData)
        // Replacing land means later saves, resets and camera moves use the edited geometry.
        land = ILand.from(newLand).also {
            refreshAction?.invoke(it)
        }
    }

    private fun updateAndSavedLand() {
        loadingDialog.setMessage(Res.getString(R.string.operation_save_and_upload_route))
        loadingDialog.show(childFragmentManager)
        Task.singleTask {
            // The upload runs first, so if it throws, the local insert and cache update are
            // skipped and the error branch runs; gisData must have parsed successfully or the
            // non-null assertion fails.
            Cloud.AGRI.saveContractLand(AccountManager.getInstance().user.accessToken, land.contractUid, gisData!!).execute()
            PrivateDB.getDatabase().contractLandDao().insert(newLand)
            // Evicts the cached entry by guid and then requests it again.
            ContractManager.removeCacheLand(newLand.guid)
            ContractManager.getCacheLand(newLand.guid)
            ContractManager.landCache.print(1)
            newLand
        }.success {
            Bus.post(LandLoadedEvent(false))
            hadUpload = true
            loadingDialog.dismiss()
            // Exit runs after both success and failure, so a failed save still closes the editor.
            onExit()
        }.error {
            loadingDialog.dismiss()
            KitUtil.showErrorToast(it.message)
            onExit()
        }.start()
    }

    /**
     * 退出
     */
    private fun onExit() {
        thumb_board_view?.visibility = View.GONE
        exitAction?.invoke()
    }

    /**
     * 重置编辑前地块信息
     */
    private fun resetLand() {
        // The original JSON is parsed before the task starts; oldLand.content must not be null.
        val jsonData = JsonUtils.jsonToBean(oldLand.content!!, LandBean::class.java)
        Task.singleTask {
            // Without a prior upload, the cloud and database still hold the original, so only the
            // in-memory state is restored.
            if (hadUpload) {
                Cloud.AGRI.saveContractLand(AccountManager.getInstance().user.accessToken, land.contractUid, jsonData).execute()
                PrivateDB.getDatabase().contractLandDao().insert(oldLand)
                ContractManager.removeCacheLand(oldLand.guid)
            }
        }.success {
            // Restoring newLand and gisData makes the next generateRoutes start again from the
            // original content.
            newLand.content = oldLand.content
            gisData = jsonData
            land = ILand.from(oldLand).also {
                // The angle is read back from the restored land so the thumb board matches its
                // reference lines.
                angle = RouteUtil.getRefLineAngle(it)
                thumb_board_view?.setAngle(angle)
                resetAction?.invoke(it)
            }
        }.error {
            KitUtil.showErrorToast(Res.getString(R.string.operation_0228_116))
        }.start()
    }

    /**
     * Projects the first boundary ring to planar coordinates and compares its x-extent with the
     * diameter of its minimum bounding circle. For example, a width of 80 and a radius of 50 give
     * a diameter of 100 and a scale of 1.25, while a width of 100 or more gives 1.0. The map then
     * zooms to the boundary points, padded by the thumb board's offset for that scale plus 10 dp.
     */
    private fun moveAndScaleToCenter() {
        // Requires at least one boundary with at least one point.
        val latLngs = land.bounds[0].points.map { LatLng(it.latitude, it.longitude) }.toMutableList()
        val simpleProjection = SimpleProjection(land.bounds[0].points[0])
        val polygon = RouteGeometryUtil.toPolygon(simpleProjection, land.bounds[0].points)
        var minX = polygon.coordinates[0].x
        var maxX = polygon.coordinates[0].x
        var minY = polygon.coordinates[0].y
        var maxY = polygon.coordinates[0].y
        polygon.coordinates.forEach {
            minX = min(minX, it.x)
            maxX = max(maxX, it.x)
            minY = min(minY, it.y)
            maxY = max(maxY, it.y)
        }
        val polygonWidth = maxX - minX
        val circle = MinimumBoundingCircle(polygon)
        val diameter = circle.radius * 2

        val width = circle.radius * 2
        val height = circle.radius * 2
        val calcLength = sqrt(width.pow(2) + height.pow(2))

        // If every point shares one x, the width is 0 and the division gives Infinity, or NaN when
        // the diameter is also 0.
        val scale= if (polygonWidth >= diameter) 1.0 else diameter / polygonWidth
        thumb_board_view?.let {
            val viewOffset = it.getViewOffset(scale)
            viewDelegate?.let {
                it.getMap()?.camera?.zoomToBounds(latLngs, viewOffset + KitUtil.dp2px(10.0f))
            }
        }

    }

}
