/*
 * Previews an express route built from a stored path and uploads it to a UAV from a bottom sheet.
 * onCreate restores speed, height and altitude-mode options from preferences and creates the route
 * overlay. onStart and every option change rebuild the route on a background task; the result
 * fills the flight time and option rows and is drawn on the map. Sliding the start control uploads
 * the current route, showing progress in a loading dialog, then notifies the upload listener and
 * dismisses. The overlay is added to the map in onViewCreated and removed in onDestroyView, so it
 * lives exactly as long as the view.
 */
package com.ralranix.agri.operation.component.etc.express

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.xa.kit.widget.item.SwitchSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.common.Res
import com.xa.xdk.common.postUI
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.config.SPUtils
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.listener.OnFragmentCloseListener
import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.TimeFormat
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.route.builder.RouteFlightComputer
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.upload.CountDownEvent
import com.ralranix.agri.operation.component.route.upload.LogMessageEvent
import com.ralranix.agri.operation.component.route.upload.RouteUploadContext
import com.ralranix.agri.operation.component.route.upload.SpeakEvent
import com.ralranix.agri.operation.component.uav.detail.spray.DoubleValueAdapter
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.CommonBottomSheetDialog
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.IValueAdapter
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.view.SlideToUnlockView
import com.ralranix.agri.operation.view.TextNamedView
import com.dorravia.support.geo.GeoMath
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.LatLngAlt

/**
 * Callers must assign uav before the dialog is shown, because onViewCreated and onStart read it;
 * forward and title should also be set beforehand, since they are read when the view is built and
 * when each route is built.
 */
class ExpressRouteUploadDialog : BottomSheetDialogFragment() {
    private val TAG = "MAP_OVERLAY_EXPRESS"
    /**
     * Read for battery display, the takeoff point and link selection; accessing it before
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var uav: Uav
    lateinit var map: IMap
    lateinit var overlay: ExpressRouteOverlay
    /**
     * Called only from the upload success path, with the route that was uploaded, just before this
     * sheet dismisses itself.
     */
    var onRouteUploadListener: OnRouteUploadListener? = null
    private var onCloseListener: OnFragmentCloseListener? = null
    /**
     * These preference keys persist the three options, so the next dialog opens with the last
     * chosen values.
     */
    private val KEY_HEIGHT = "EXPRESS_HEIGHT"
    private val KEY_SPEED = "EXPRESS_SPEED"
    private val KEY_USE_ALTITUDE = "EXPRESS_USE_ALTITUDE"
    /**
     * Defaults match the preference fallbacks in onCreate; speed is picked in 1–10 m/s steps of
     * 0.5 and height in 3–30 m steps of 1.
     */
    private var optionSpeed = 5.0F
    private var optionHeight = 5.0F
    private var optionAltitude = false
    private val sp = SPUtils.getInstance(Res.context)
    /**
     * Stays null until the first background build succeeds; until then sliding the start control
     * uploads nothing.
     */
    private var currentRoute: Route<*>? = null
    /**
     * Chooses which path end is the start (see buildRoutes) and whether the route gets the FORWARD
     * tag.
     */
    var forward = true
    var title = "上传航线"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        map = Components.of(requireActivity()).require<IMap>("map") {
            "No Map"
        }
        optionSpeed = sp.getFloat(KEY_SPEED, 5f)
        optionHeight = sp.getFloat(KEY_HEIGHT, 5f)
        optionAltitude = sp.getBoolean(KEY_USE_ALTITUDE, false)
        // One overlay per fragment instance; it is attached to the map only once the view exists.
        overlay = ExpressRouteOverlay(map)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.operation_express_upload, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnTouchListener(null)
        map.overlayManager.add(overlay, "OVERLAY_EXPRESS_ROUTE")
        // keep the UAV overlays above the route
        map.overlayManager.overlays().filter {
            it.id.startsWith("OVERLAY_UAV_")
        }.forEach {
            map.overlayManager.bringToFront(it)
        }
        // This load only feeds the distance row; buildRoutes loads the path again on its own task.
        val points = ExpressUtil.loadPath()
        requireView().findViewById<TextView>(R.id.tv_title).text = title
        requireView().findViewById<TextNamedView>(R.id.tv_battery).setText(FloatFormat.f0(uav.batteryData.soc) + "%")
        requireView().findViewById<TextNamedView>(R.id.tv_time).setText("--")
        // Distance is shown only for a non-empty path, computed by GeoMath over the points
        // converted to LatLng and formatted with one decimal.
        if (points != null && !points.isEmpty()) {
            requireView().findViewById<TextNamedView>(R.id.tv_distance).setText(FloatFormat.f1(GeoMath.getDistances(points.points.map { LatLng(it) })) + "米")
        } else {
            requireView().findViewById<TextNamedView>(R.id.tv_distance).setText("--")
        }
        requireView().findViewById<SwitchSaoItem>(R.id.item_use_altitude).checked = optionAltitude
        // Toggling saves the choice and rebuilds, so the preview and any later upload use the new
        // altitude mode.
        requireView().findViewById<SwitchSaoItem>(R.id.item_use_altitude).setSwitchChangedAction {
            optionAltitude = it.checked
            sp.put(KEY_USE_ALTITUDE, it.checked)
            updateRoute()
        }
        requireView().findViewById<TextSaoItem>(R.id.item_speed).setOnClickAction {
            showSpeedOption()
        }
        requireView().findViewById<TextSaoItem>(R.id.item_height).setOnClickAction {
            showHeightOption()
        }
        requireView().findViewById<SlideToUnlockView>(R.id.btn_start)
            .setOnUnlockListener(object : SlideToUnlockView.OnUnlockListener {
                override fun onUnlock() {
                    // Resetting first lets the user slide again even when no route exists yet or
                    // the upload throws.
                    requireView().findViewById<SlideToUnlockView>(R.id.btn_start).reset()
                    currentRoute?.let {
                        try {
                            uploadRoute(title, it)
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                            KitUtil.showErrorToast("上传航线失败")
                        }
                    }
                }
            })
        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            dismiss()
            onCloseListener?.onClose()
        }
    }

    override fun onStart() {
        super.onStart()
        // Rebuilding on every start also picks up the UAV's current position as the takeoff point.
        updateRoute()
    }

    @SuppressLint("SetTextI18n")
    private fun updateItems() {
        // Compares the last waypoint with the chosen options and appends an abnormal-data marker
        // when they differ by 0.001 or more; e.g. height 5.0 against 5.0004 shows normally,
        // against 4.8 is flagged. last() throws if the route has no waypoints.
        currentRoute?.let { route ->
            val speed = route.option.speed
            val height = route.option.height
            val p = route.wayPoints.last()
            if (Math.abs(p.height - height) < 0.001) {
                requireView().findViewById<TextSaoItem>(R.id.item_height)
                    .setText(FloatFormat.f1(height) + "米")
            } else {
                requireView().findViewById<TextSaoItem>(R.id.item_height)
                    .setText(FloatFormat.f1(height) + "米 (数据异常)")
            }
            if (Math.abs(p.speed - speed) < 0.001) {
                requireView().findViewById<TextSaoItem>(R.id.item_speed)
                    .setText(FloatFormat.f1(speed) + "米/秒")
            } else {
                requireView().findViewById<TextSaoItem>(R.id.item_speed)
                    .setText(FloatFormat.f1(speed) + "米/秒 (数据异常)")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onCloseListener?.onClose()
        // Uses the same id the overlay was added under in onViewCreated.
        map.overlayManager.remove("OVERLAY_EXPRESS_ROUTE")
    }

    /**
     * Opens a picker for speed; only a completed change is saved and triggers a rebuild.
     */
    private fun showSpeedOption() {
        val adapter = DoubleValueAdapter()
        adapter.setMin(1.0)
        adapter.setMax(10.0)
        adapter.setStep(0.5)
        adapter.setValue(optionSpeed.toDouble())
        adapter.setValueFormatter(object : IValueAdapter.ValueFormatter<Double> {
            override fun formatValue(progress: Int, value: Double): String {
                return FloatFormat.f1(value)
            }
        })
        adapter.setOnValueChangedListener(object : OnValueChangedListener<Double> {
            override fun onValueChangeCompleted(progress: Int, value: Double?) {
                value?.let {
                    optionSpeed = it.toFloat()
                    sp.put(KEY_SPEED, it.toFloat())
                    updateRoute()
                }
            }
        })
        val dialog = CommonBottomSheetDialog()
        dialog.setTitle("速度")
        dialog.setUnit("米/秒")
        dialog.setAdapter(adapter)
        // Throws NullPointerException when the fragment has no fragment manager, e.g. after
        // detaching.
        dialog.show(fragmentManager ?: throw NullPointerException(), "option_dialog")
    }

    /**
     * Builds in the background and applies the result to the view; the null-view check drops
     * results that arrive after the view was destroyed.
     */
    private fun updateRoute() {
        buildRoutes(uav, forward) { route ->
            if (view == null) return@buildRoutes
            this@ExpressRouteUploadDialog.currentRoute = route
            println("=====================================")
            route.wayPoints.forEach {
                println(it)
            }
            println("=====================================")
            // Flight time comes from RouteFlightComputer, truncated to whole seconds by toLong
            // before formatting.
            requireView().findViewById<TextNamedView>(R.id.tv_time).setText(TimeFormat.formatSeconds(RouteFlightComputer().compute(route).toLong()) + "秒")
            updateItems()
            // The overlay is updated before invalidate so the redraw shows the new route.
            overlay.setRoute(route)
            map.invalidate()
        }
    }

    /**
     * Same flow as showSpeedOption, for height in the range 3–30 with step 1.
     */
    private fun showHeightOption() {
        val adapter = DoubleValueAdapter()
        adapter.setMin(3.0)
        adapter.setMax(30.0)
        adapter.setStep(1.0)
        adapter.setValue(optionHeight.toDouble())
        adapter.setValueFormatter(object : IValueAdapter.ValueFormatter<Double> {
            override fun formatValue(progress: Int, value: Double): String {
                return FloatFormat.f1(value)
            }
        })
        adapter.setOnValueChangedListener(object : OnValueChangedListener<Double> {
            override fun onValueChangeCompleted(progress: Int, value: Double?) {
                value?.let {
                    optionHeight = it.toFloat()
                    sp.put(KEY_HEIGHT, it.toFloat())
                    updateRoute()
                }
            }
        })
        val dialog = CommonBottomSheetDialog()
        dialog.setTitle("高度")
        dialog.setUnit("米")
        dialog.setAdapter(adapter)
        dialog.show(fragmentManager ?: throw NullPointerException(), "option_dialog")
    }

    /**
     * Runs the build on Task.singleTask and hands the route to action on success; a missing stored
     * path throws inside the task, which the error handler turns into a toast.
     */
    private fun buildRoutes(uav: Uav, forward: Boolean, action: (Route<*>) -> Unit) {
        Task.singleTask {
            val points = ExpressUtil.loadPath() ?: let {
                throw RuntimeException("没有航线信息，请先导入航线")
            }
            // Terrain following and radar are off; speed, height and altitude mode are read from
            // the fields at the moment the task runs.
            val option = VectorRoute.Option().apply {
                this.terrain.mode = RouteOption.TERRAIN_MODE_NONE
                this.terrain.radarEnabled = false
                this.speed = optionSpeed.toDouble()
                this.height = optionHeight.toDouble()
                this.useAltitude = optionAltitude
            }
            val builder = ExpressRouteBuilder()
            builder.setOption(option)
            builder.setPoints(points.points)
            // The takeoff point is the UAV's current flight-controller position.
            builder.setTakeOffPoint(LatLngAlt(uav.fcData.latitude, uav.fcData.longitude, uav.fcData.altitude))
            // Forward keeps the stored reversal flag and the other direction inverts it; e.g.
            // stored true gives reversed for forward and not reversed otherwise.
            builder.setReversed(if (forward) points.endPointReversed else !points.endPointReversed)
            val route = builder.build()
            // Each build gets a fresh id from the current UTC time and always sequence 1.
            route.id = UnixTime.utcNow()
            route.sequence = 1
            // Only forward routes are tagged; other routes keep whatever tag the builder set.
            if (forward) route.tag = "FORWARD"
            route
        }
            .success { action(it) }
            .error {
                it.printStackTrace()
                KitUtil.showErrorToast("航线生成出错")
            }.start()
    }

    /**
     * Wraps the route and UAV in a RouteProject and upload context, then runs ExpressRouteUploader
     * while a cancelable loading dialog shows its progress.
     */
    private fun uploadRoute(name: String, route: Route<*>) {
        val manager = activity?.supportFragmentManager
        val session: ISession
        val endpoint: IEndPoint
        // Link 1 being online selects the local session and endpoint, otherwise the remote pair. A
        // missing session or endpoint throws, and onUnlock reports it as an error.
        if (uav.getLinkStatus(1).isOnLine()) {
            session = SessionManager.getLocalSession() ?: throw NullPointerException("local session is null")
            endpoint = uav.localEndpoint ?: throw NullPointerException("local endpoint is null")
        } else {
            session = SessionManager.getRemoteSession() ?: throw NullPointerException("remote session is null")
            endpoint = uav.remoteEndpoint ?: throw NullPointerException("remote endpoint is null")
        }
        val project = RouteProject()
        project.uav = uav
        project.route = route
        project.option = route.option
        val context = RouteUploadContext(session, endpoint, project)
        val loading = Dialogs.loading("正在上传航线")
        val task = ExpressRouteUploader(context)
            .progress {
                // Progress events are posted to the UI thread because they update the dialog
                // message and trigger speech.
                postUI {
                    when (it) {
                        is SpeakEvent -> {
                            loading.message = it.message
                            KitUtil.speak(it.message)
                        }
                        is LogMessageEvent -> {
                            Log.d("XYQ", it.message)
                            loading.message = it.message
                        }
                        is CountDownEvent -> {
                            loading.message = (it.remainingTime / 1000).toString()
                        }
                    }
                }
            }
            .success {
                KitUtil.showSuccessToast("${name}开始")
                KitUtil.speak("${name}开始")
                loading.dismiss()
                // The listener is notified before this sheet dismisses itself.
                onRouteUploadListener?.onRouteUpload(route)
                this.dismiss()
            }
            .error {
                it.printStackTrace()
                KitUtil.showSuccessToast("上传航线失败")
                KitUtil.speak("上传航线取消")
                loading.dismiss()
            }.interrupted {
                KitUtil.showSuccessToast("取消上传航线")
                KitUtil.speak("取消上传航线")
            }
        // The dialog's cancel button cancels the running upload task.
        loading.setCancelVisible(true)
        loading.setOnCancelClick {
            task.cancel()
        }
        // The dialog is shown before the task starts, so progress events have a visible dialog to
        // update.
        loading.show(manager)
        task.start()
    }

    /**
     * Implemented by the host to learn which route was uploaded successfully.
     */
    interface OnRouteUploadListener {
        fun onRouteUpload(route: Route<*>)
    }
}
