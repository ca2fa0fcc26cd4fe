/*
 * Lets the user send an airborne UAV to a point taken from the map center, limited to a radius
 * around the UAV's current position, by starting a TapAndGoTask. initView seeds the route option
 * from stored profile values and flight data, then creates the map overlay and wires the buttons.
 * Overlay drags, each UIUpdateEvent and each dispatch call updateModel, updateOverlay and
 * updateErrorView in that order, so the state computed from the map center drives both the overlay
 * and the error text. Bus events arrive only between onResume and onPause, and onPause also tears
 * down the overlay.
 */
package com.ralranix.agri.operation.component.uav.mission.tapandgo

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.xa.kit.util.VibrationUtils
import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.AppProfileConst
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.listener.OnCloseListener
import com.ralranix.agri.operation.base.listener.OnDialogDismissListener
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.ITapAndGoOverlay
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.util.UavParams
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.uav.task.TapAndGoTask
import com.ralranix.agri.operation.component.uav.util.UavOperationHelper
import com.ralranix.nofly.NoFly
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits

import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TapAndGoFragmentV2 : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_tap_and_go
    }

    private var onCloseListener: OnCloseListener? = null

    /**
     * Must be assigned before the view is created, because initView reads its flight data
     * immediately.
     */
    lateinit var uav: Uav
    private var distance = 0.0

    /**
     * Time of the last accepted dispatch; for 3000 ms afterwards onUIUpdate keeps edit mode off
     * and the Go button disabled.
     */
    private var dispatchTapAndGoTime = 0L

    /**
     * Compared with the spherical distance from the UAV to the target, and also given to the
     * overlay as its drawn safety radius.
     */
    private var MAX_DISTANCE = AppProfileConst.TAP_AND_GO_RADIUS

    private lateinit var map: IMap
    private var overlay: ITapAndGoOverlay? = null

    private val model = TapAndGoModel()
    private val obstacleInfo = ObstacleInfo()

    private var lastIsUseFlow = false

    /**
     * The same instance is handed to TapAndGoConfigDialog, so edits made there apply directly;
     * setValue redraws the labels when the dialog is dismissed.
     */
    internal val option = StandardRoute.Option()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The hosting Activity must provide a component registered under "map".
        map = Components.of(activity as Activity)
            .require<IMap>("map") { "No Map" }
    }

    override fun onResume() {
        super.onResume()
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
        // Runs on every pause, not only after the close button, so the listener and the overlay
        // removal follow the fragment's lifecycle.
        onCloseListener?.onClose()

        map.overlayManager.remove(ITapAndGoOverlay::class.java.simpleName)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The stored integer is in tenths, so the default of 10 becomes a speed of 1.0.
        option.speed = ProfileUtil.getInt("TAP_AND_GO", "0", "SPEED", 10) / 10.0
        // With sonar in use, the absolute height pairs with radar terrain mode; otherwise the
        // relative height is used with no terrain following.
        option.height = if (uav.fcData.sonarUsed) uav.fcData.absoluteHeight else uav.fcData.height
        option.terrain.mode = if (uav.fcData.sonarUsed) RouteOption.TERRAIN_MODE_RADAR else RouteOption.TERRAIN_MODE_NONE

        lastIsUseFlow = UavParams.isUseFlow(uav)

        setValue()

        initObstacles()

        overlay = MapFactory.getInstance().createOverlay<ITapAndGoOverlay>(
            map,
            ITapAndGoOverlay::class.java
        )
        // Start and target both sit on the UAV, so the distance begins at zero and the state is in
        // range.
        overlay?.setStartPoint(uav.fcData.latitude, uav.fcData.longitude)
        overlay?.setTargetPoint(uav.fcData.latitude, uav.fcData.longitude)
        overlay?.safetyRadius = MAX_DISTANCE
        overlay?.setListener(object : ITapAndGoOverlay.OnPositionListener {
            override fun onMove() {
                updateModel()
                updateOverlay()
                updateErrorView()
            }

            override fun onUp() {
                updateModel()
                updateOverlay()
                updateErrorView()
            }
        })
        // Obstacles exist only when initObstacles found a route and a land.
        if (!obstacleInfo.isEmpty()) {
            overlay?.setObstacles(obstacleInfo.displayObstacles)
        }
        overlay?.let {
            map.overlayManager.add(
                it,
                ITapAndGoOverlay::class.java.simpleName
            )
        }

        map.camera.setCenter(LatLng(uav.fcData.latitude, uav.fcData.longitude))

        // Zooms in only when the current zoom is below 14, so a closer zoom the user already chose
        // is kept.
        if (map.zoom < 14) {
            map.camera.zoomTo(20.0)
        }

        // Stays disabled until onUIUpdate sees the UAV hovering.
        requireView().findViewById<FrameLayout>(R.id.btn_go).isEnabled = false
        requireView().findViewById<FrameLayout>(R.id.btn_go).setOnClickListener {
            dispatchTapAndGo()
        }

        requireView().findViewById<TextView>(R.id.tv_error).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_error).isClickable = true

        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            close()
        }

        requireView().findViewById<LinearLayout>(R.id.btn_config).setOnClickListener {
            val dialog = TapAndGoConfigDialog()
            dialog.option = option
            dialog.uav = uav
            dialog.show(childFragmentManager)
            dialog.setOnDialogDismissListener(object : OnDialogDismissListener {
                override fun onDismiss() {
                    setValue()
                }
            })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIUpdate(event: UIUpdateEvent) {
        // Editing is allowed only when PTFStatus is not 2, the UAV is airborne, and at least 3000
        // ms have passed since the last dispatch. For example, an event 2000 ms after a dispatch
        // takes the else branch.
        if (uav.fcData.PTFStatus != 2 && uav.isOnTheAir() && System.currentTimeMillis() - dispatchTapAndGoTime >= 3000) {
            // The target snaps to the UAV only when edit mode is switched on, so later events keep
            // the point the user picked.
            if (overlay?.isEditMode == false) {
                overlay?.isEditMode = true
                overlay?.setTargetPoint(
                        uav.fcData.latitude,
                        uav.fcData.longitude
                )
            }
            // Go is enabled only while the flight status is HOVER.
            requireView().findViewById<FrameLayout>(R.id.btn_go).isEnabled =
                    uav.fcData.flightStatus == FlightStatus.HOVER
        } else {
            overlay?.isEditMode = false
            requireView().findViewById<FrameLayout>(R.id.btn_go).isEnabled = false
        }
        lastIsUseFlow = UavParams.isUseFlow(uav)
        updateModel()
        updateOverlay()
        updateErrorView()
    }

    fun setOnCloseListener(onCloseListener: OnCloseListener): TapAndGoFragmentV2 {
        this.onCloseListener = onCloseListener

        return this
    }

    private fun dispatchTapAndGo() {
        updateModel()
        updateOverlay()
        updateErrorView()
        // Only the out-of-range state stops the dispatch here. The toast shows the radius in the
        // user's length unit.
        if (model.state == -1) {
            KitUtil.showToast(
                String.format(
                    Locale.getDefault(), getString(R.string.tapandgo_warning),
                    LengthUnits.getDefault().formatFromStandard(MAX_DISTANCE.toDouble())
                )
            )
            return
        }

        val fcData = uav.fcData
        val target = model.target

        OperationGlobal.user.guid
        // The UAV's current position and the target are each checked against no-fly areas. Either
        // failure returns before the timestamp is set, so editing is not paused.
        if (!AppConfig.DEBUG.IGNORE_NOFLY_AREA){
            val result =
                NoFly.manager.checkPoint(fcData.latitude, fcData.longitude)
            if (!result.safe) {
                if (AppConfig.DEBUG.FOR_QA_TEST){
                    KitUtil.showToast("${uav.name}在电子围栏内，无法执行")
                    KitUtil.speak("${uav.name}在电子围栏内，无法执行")
                }else{
                    KitUtil.showToast(uav.name + " " + Res.getString(R.string.operation_uav_in_nolfy))
                }
                return
            }

            val resultTarget = NoFly.manager.checkPoint(target.latitude, target.longitude)
            if (!resultTarget.safe) {
                if (AppConfig.DEBUG.FOR_QA_TEST){
                    KitUtil.showToast("目的地在电子围栏内，无法执行")
                    KitUtil.speak("目的地在电子围栏内，无法执行")
                }else{
                    KitUtil.showToast(Res.getString(R.string.operation_0228_364))
                }
                return
            }
        }

        // Recording the time before the task starts opens the 3000 ms window that onUIUpdate
        // checks.
        dispatchTapAndGoTime = System.currentTimeMillis()

        // Type 2 is used normally and type 1 only when the QA test flag is set.
        val dispatchType = if (!AppConfig.DEBUG.FOR_QA_TEST) 2 else 1

        val task = TapAndGoTask(target, option, dispatchType)
        task.setUav(uav)
            .onSuccess {
                // On success the target marker returns to the UAV's position, so the next
                // selection starts from zero distance.
                overlay?.setTargetPoint(fcData.latitude, fcData.longitude)
                UavOperationHelper.onOpSuccess(it, Res.getString(R.string.tapandgo_success))
                context?.let { VibrationUtils.vibrate(it) }
            }
            .onError {
                UavOperationHelper.onOpError()
            }
            .start()
    }

    private fun initObstacles() {
        // Obstacle data is built only when the task has both a route and a land; otherwise
        // obstacleInfo stays empty and the obstacle steps are skipped.
        if (uav.taskData.route != null) {
            uav.taskData.land?.let {
                val land = ILand.from(it)
                obstacleInfo.init(land)
            }
        }
    }

    internal fun setValue() {
        // Speed is shown as stored, while height is converted from standard units into the default
        // length unit.
        requireView().findViewById<TextView>(R.id.tv_speed).text = FloatFormat.f1(option.speed) + SpeedUnits.getDefault().symbol
        requireView().findViewById<TextView>(R.id.tv_height).text = FloatFormat.f1(LengthUnits.getDefault().convertFromStandard(option.height)) + LengthUnits.getDefault().symbol
    }

    private fun updateErrorView() {
        // Guards against callers that run after the fragment has been detached, when requireView
        // would fail.
        if (!isAdded || requireView().findViewById<TextView>(R.id.tv_error) == null) {
            return
        }
        // State -1 means beyond the safety radius and -3 means the path hits an obstacle. Every
        // other state hides the message.
        when (model.state) {
            //超出安全半径范围
            -1 -> {
                requireView().findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_error).setText(R.string.common_out_of_range)
            }
            //节点落入障碍物范围内
            -3 -> {
                requireView().findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_error).text = "存在碰撞，无法往该方向移动"
            }
            1, 2 -> {
                requireView().findViewById<TextView>(R.id.tv_error).visibility = View.GONE
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tv_error).visibility = View.GONE
            }
        }
    }

    private fun updateModel() {
        val start = LatLng(uav.fcData.latitude, uav.fcData.longitude)
        // The target is always the current map center, not a tapped coordinate.
        val target = map.center
        val distance = SphericalUtil.computeDistanceBetween(start, target)

        model.start = start
        model.target = target

        // With a radius of 100 and a measured distance of 120, the state becomes -1.
        model.state = if (distance > MAX_DISTANCE) {
            -1
        } else {
            1
        }

        // Correction runs after the range check, so it sees that state and may replace it.
        if (!obstacleInfo.isEmpty()) {
            obstacleInfo.correct(model)
        }
    }

    private fun updateOverlay() {
        overlay?.let {
            // Recomputed from the model rather than the map center, so the displayed distance
            // matches the model after any obstacle correction.
            val distance = SphericalUtil.computeDistanceBetween(model.start, model.target)
            it.state = model.state
            it.setStartPoint(model.start.latitude, model.start.longitude)
            it.setTargetPoint(model.target.latitude, model.target.longitude)
            it.distance = distance
        }
    }
}
