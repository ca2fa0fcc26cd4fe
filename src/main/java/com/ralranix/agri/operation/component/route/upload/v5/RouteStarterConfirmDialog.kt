/*
 * Shows a bottom-sheet dialog that holds back a route upload until a list of checkers passes, then
 * runs the upload and reports its progress. initView builds the checker list and the progress
 * fragment. onResume starts a repeating timer that polls the periodic checkers and, after a
 * three-second grace period, refreshes the start slider and the status line. The confirmation
 * checkboxes set their UserChecker and refresh the slider. Sliding to unlock rejects a position
 * inside an obstacle polygon, then adds the progress fragment and calls uploadRoute, whose
 * callbacks update the fragment and notify mOnUploadListener.
 */
package com.ralranix.agri.operation.component.route.upload.v5

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.xa.xdk.common.Res
import com.xa.xdk.common.postUI
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.algorithm.GeometryUtil
import com.ralranix.agri.operation.base.base.BaseSheetDialog
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.exception.UploadException
import com.ralranix.agri.operation.base.exception.ValidateException
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.interfaces.land.IPoint
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.session.task.ExpelAirTask
import com.ralranix.agri.operation.base.session.task.SetSearchLightTask
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.executor.AbstractProgressTask
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.util.spread.SpreadUtil
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.upload.CountDownEvent
import com.ralranix.agri.operation.component.route.upload.LogMessageEvent
import com.ralranix.agri.operation.component.route.upload.ProgressMessageEvent
import com.ralranix.agri.operation.component.route.upload.RouteRecordHelper
import com.ralranix.agri.operation.component.route.upload.RouteStarterFragmentContentUpload
import com.ralranix.agri.operation.component.route.upload.RouteUploadContext
import com.ralranix.agri.operation.component.route.upload.SpeakEvent
import com.ralranix.agri.operation.component.route.upload.SuperUploadRouteTask
import com.ralranix.agri.operation.component.route.upload.v4.BatteryStateChecker
import com.ralranix.agri.operation.component.route.upload.v4.Checker
import com.ralranix.agri.operation.component.route.upload.v4.HeadingAccuracyChangeChecker
import com.ralranix.agri.operation.component.route.upload.v4.PeriodChecker
import com.ralranix.agri.operation.component.route.upload.v4.RtkChangeChecker
import com.ralranix.agri.operation.component.route.upload.v4.RtkTimeoutStateChecker
import com.ralranix.agri.operation.component.route.upload.v4.SatellitesChangeChecker
import com.ralranix.agri.operation.component.route.upload.v4.UserChecker
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.view.SlideToUnlockView
import com.ralranix.agri.operation.view.menu.BottomSheet
import com.ralranix.agri.operation.view.menu.BottomSheetItem
import com.ralranix.agri.operation.view.menu.TextBottomSheetItem
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.prescription.model.PrescriptionBean
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection

/**
 * 航线上传对话框
 */
class RouteStarterConfirmDialog : BaseSheetDialog() {

    /**
     * Must be assigned before the dialog is shown, because initView, addCheckers, the timer and
     * the listeners all read project.uav or project.route.
     */
    lateinit var project: RouteProject
    /**
     * Optional prescription data handed to the upload task through setBean just before it starts;
     * it stays null when no prescription applies.
     */
    var bean: PrescriptionBean? = null
    /**
     * Null until the first unlock; onPause and the cancel listener use it to stop a running
     * upload.
     */
    private var uploadTask: SuperUploadRouteTask? = null
    /**
     * Ordered list that gates the start slider: updateStartButton needs every entry to pass, and
     * getNoPassString reports the first failing periodic entry.
     */
    private val checkers = mutableListOf<Checker>()
    private lateinit var progressFragment: RouteStarterFragmentContentUpload
    var mOnUploadListener: OnUploadListener? = null
    /**
     * The three user checkers are fields so that the same instances sit in the checkers list and
     * are updated by the checkbox listeners in initListener.
     */
    private val userConfirmAutoAvoid = UserChecker()
    private val userConfirm1 = UserChecker()
    private val userConfirm2 = UserChecker()

    interface OnUploadListener {
        fun onSuccess()
        fun onFailure()
    }

    override fun getLayoutId(): Int = R.layout.operation_dialog_route_confirm
    /**
     * Current search-light state as this dialog last requested it; it starts true, so the first
     * menu tap sends false.
     */
    private var lightUp = true

    /**
     * Time of the latest onResume; the timer compares against it so results show only after three
     * seconds.
     */
    private var checkingTime: Long = 0L

    private var batteryChecker: BatteryStateChecker = BatteryStateChecker()

    /**
     * Each resume resets the status to "checking" and restarts the grace period before the timer
     * begins polling again.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<TextView>(R.id.tv_check_status).setText(R.string.routeStarter_confirm_checking)
        requireView().findViewById<TextView>(R.id.tv_check_status).setTextColor(OperationRes.getColor(R.color.operation_color_orange))
        checkingTime = System.currentTimeMillis()
        timer.start()
    }

    /**
     * Stopping the timer keeps it from touching the view while paused; a running upload is
     * cancelled, so leaving the dialog aborts the upload.
     */
    override fun onPause() {
        super.onPause()
        timer.stop()
        if (uploadTask != null && uploadTask?.isRunning() == true) {
            uploadTask?.cancel()
        }
    }

    /**
     * Only PeriodChecker entries are polled here; user checkers change state only through their
     * checkbox listeners. UI work is posted to the main thread because this block runs on the
     * timer.
     */
    private val timer = Task.timerTask(10, 500) { task, tick ->
        val uav = project.uav
        checkers.forEach {
            if (it is PeriodChecker) {
                it.check(uav)
            }
        }
        // Give the periodic checkers a few seconds before reporting their state
        if (System.currentTimeMillis() - checkingTime > 3000) {
            // Within the first three seconds after resume, the slider stays in its earlier state
            // and the status keeps showing the checking text.
            postUI {
                updateStartButton()
                val noPass = getNoPassString()
                // Null means no periodic checker fails, so green pass text is shown; a failing
                // user checkbox still keeps the slider disabled without affecting this line.
                if (noPass == null) {
                    requireView().findViewById<TextView>(R.id.tv_check_status).setText(R.string.routeStarter_confirm_pass)
                    requireView().findViewById<TextView>(R.id.tv_check_status).setTextColor(OperationRes.getColor(R.color.operation_color_green))
                } else {
                    requireView().findViewById<TextView>(R.id.tv_check_status).text = noPass
                    requireView().findViewById<TextView>(R.id.tv_check_status).setTextColor(OperationRes.getColor(R.color.operation_color_red))
                }
            }
        }
    }

    /**
     * Checkers are added before any listener or timer reads them; each call appends to the list,
     * which is emptied only in onDestroy.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        addCheckers()
        val route = project.route
        requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.route_start_confirm_title)
        // The extra menu with the light and expel actions is hidden when SpreadUtil.hasSpread
        // returns true for this uav.
        if (SpreadUtil.hasSpread(project.uav)) {
            requireView().findViewById<ImageButton>(R.id.btn_more).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_check_status).text = ""
        if (route != null) {
            // The auto-avoid checkbox is shown under the same condition that makes addCheckers
            // include userConfirmAutoAvoid, so a hidden box never blocks starting.
            requireView().findViewById<LinearLayout>(R.id.layout_auto_avoid).visibility = if (route.option.autoObstacleAvoid) View.VISIBLE else View.GONE
        }

        progressFragment = RouteStarterFragmentContentUpload()
        // Cancel first sends the spray stop command, then cancels the upload, reports failure and
        // resets the slider so the user can slide again; close only hides the fragment and resets
        // the slider.
        progressFragment.setOnTaskCancelListener(object : RouteStarterFragmentContentUpload.OnTaskCancelListener {
            override fun onCancel() {
                cancelStart()
                uploadTask?.cancel()
                mOnUploadListener?.onFailure()
                progressFragment.close()
                requireView().findViewById<SlideToUnlockView>(R.id.btn_start)?.reset()
            }

            override fun onClose() {
                progressFragment.close()
                requireView().findViewById<SlideToUnlockView>(R.id.btn_start)?.reset()
            }
        })
    }

    /**
     * Runs only when module 25 is reported online and both a local session and a uav endpoint
     * exist; otherwise it does nothing.
     */
    private fun cancelStart() {
        val uav = project.uav
        if (uav.moduleManager.isOnline(25)) {
            SessionManager.getLocalSession()?.let { session ->
                uav.localEndpoint?.let { endPoint ->
                    object : SimpleTask<Boolean>() {
                        // Runs off the UI thread through SimpleTask, sending control value 0 on
                        // the spread command with up to 5 retries; a null result becomes false and
                        // nobody reads the outcome.
                        override fun run(): Boolean? {
                            return session
                                    .call(CommandManager.SPREAD_COMMAND_V_1.setControl(0))
                                    .setTo(endPoint)
                                    .retry(5)
                                    .execute()
                                    .result ?: false
                        }
                    }.start()
                }
            }
        }
    }

    override fun initListener() {
        val uav = project.uav
        // Menu item ids 1 and 2 are matched in onClick below; any other id is ignored.
        requireView().findViewById<ImageButton>(R.id.btn_more).setOnClickListener {
            BottomSheet.ofMenu(context)
                    .addItem(TextBottomSheetItem(context, 1).setTitle(R.string.uav_op_light_up))
                    .addItem(TextBottomSheetItem(context, 2).setTitle(R.string.uav_op_expel))
                    .setOnItemClickListener(object : BottomSheetItem.OnClickListener {
                        override fun onClick(item: BottomSheetItem) {
                            when (item.id) {
                                1 -> {
                                    // The state flips before the task starts, so the requested
                                    // value is always the opposite of the previous request.
                                    lightUp = !lightUp
                                    SetSearchLightTask().setUav(uav).setLightUp(lightUp).start()
                                }
                                2 -> {
                                    // The loading dialog is dismissed on both success and error,
                                    // but only while this fragment is still added; otherwise the
                                    // callback returns early.
                                    val dialog2 = Dialogs.loading(R.string.operation_route_upload_spray_draining).show(parentFragmentManager)
                                    ExpelAirTask().setUav(uav).onSuccess(object : AbstractTask.Action<Boolean> {
                                        override fun call(t: Boolean?) {
                                            if (!isAdded)
                                                return
                                            dialog2.dismiss()
                                        }
                                    }).onError(object : AbstractTask.Action<Throwable> {
                                        override fun call(t: Throwable?) {
                                            if (!isAdded)
                                                return
                                            dialog2.dismiss()
                                        }
                                    }).start()
                                }
                            }
                        }
                    })
                    .show()
        }

        // Each checkbox mirrors its checked state into its UserChecker and refreshes the slider
        // right away, without waiting for the next timer tick.
        requireView().findViewById<AppCompatCheckBox>(R.id.cb_confirm_auto_avoid).setOnCheckedChangeListener { _, isChecked ->
            userConfirmAutoAvoid.setPass(isChecked)
            updateStartButton()
        }

        requireView().findViewById<AppCompatCheckBox>(R.id.cb_confirm_1).setOnCheckedChangeListener { _, isChecked ->
            userConfirm1.setPass(isChecked)
            updateStartButton()
        }

        requireView().findViewById<AppCompatCheckBox>(R.id.cb_confirm_2).setOnCheckedChangeListener { _, isChecked ->
            userConfirm2.setPass(isChecked)
            updateStartButton()
        }

        // The slider starts disabled, and only updateStartButton enables it once every checker
        // passes.
        requireView().findViewById<SlideToUnlockView>(R.id.btn_start).isEnabled = false
        requireView().findViewById<SlideToUnlockView>(R.id.btn_start).setOnUnlockListener(object : SlideToUnlockView.OnUnlockListener {
            override fun onUnlock() {
                val uav = project.uav
                val route = project.route
                // Uses the flight controller's current latitude and longitude; a position inside
                // any obstacle stops the start with a toast and speech, and no upload begins.
                if (checkDeviceInObstacles(project.uav.fcData.latitude, project.uav.fcData.longitude, project.lands)) {
                    val msg = Res.getString(R.string.route_create_error_in_the_nofly_area)
                    KitUtil.showErrorToast(msg)
                    KitUtil.speak(msg)
                    return
                }
                // When the project has no route, sliding does nothing further.
                if (route != null) {
                    childFragmentManager.beginTransaction()
                            .add(R.id.root, progressFragment)
                            .commit()
                    uploadRoute(uav, route)
                }
            }
        })
    }

    /**
     * Returns true only when the given position lies inside an obstacle polygon of some land; any
     * exception is printed and treated as not inside.
     */
    private fun checkDeviceInObstacles(lat: Double, lng: Double, lands: List<ILand>): Boolean {
        try {
            // Any land point serves as the projection origin
            var first: IPoint? = null
            // For each land, the first non-empty bound, then spiral, then obstacle ring each
            // overwrite first, so the origin ends up from the last land that has any point.
            for (land in lands) {
                val bound = land.bounds
                // The labelled run lets return@out leave only the forEach over this collection,
                // not the whole function.
                run out@{
                    bound.forEach { b ->
                        if (b.points.isNotEmpty()) {
                            first = b.points.first()
                            return@out
                        }
                    }
                }
                run out@{
                    land.spiralPoints.forEach { b ->
                        if (b.points.isNotEmpty()) {
                            first = b.points.first()
                            return@out
                        }
                    }
                }
                run out@{
                    land.obstacles.forEach { b ->
                        if (b.points.isNotEmpty()) {
                            first = b.points.first()
                            return@out
                        }
                    }
                }
            }
            // With no points in any land there is nothing to project against, so the position
            // counts as outside.
            if (first == null) {
                return false
            }
            // Obstacle rings and the device position are projected with the same origin so that
            // contains compares them in one planar frame.
            val projection = SimpleProjection(first!!)
            val point = GeometryUtil.toPoint(projection, LatLng(lat, lng))
            for (land in lands) {
                for (obstacle in land.obstacles) {
                    val poly = GeometryUtil.toPolygon(projection, obstacle.points)
                    if (poly.contains(point)) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Silent mode is switched on for the upload, and every exit path switches it back off: both
     * early returns and the success, error and cancelled callbacks.
     */
    private fun uploadRoute(uav: Uav, route: Route<*>) {
        SessionManager.setSilent(true)
        val session = SessionManager.getLocalSession()
        if (session == null) {
            SessionManager.setSilent(false)
            progressFragment.showError("No Session")
            return
        }
        val endPoint = uav.localEndpoint
        if (endPoint == null) {
            SessionManager.setSilent(false)
            progressFragment.showError("No Endpoint")
            return
        }
        // The context bundles the session, endpoint and project for SuperUploadRouteTask; the
        // callbacks are attached before start so no event is missed.
        val context = RouteUploadContext(session, endPoint, project)
        uploadTask = SuperUploadRouteTask(context)
                .onProgress(object : AbstractProgressTask.Action<Any> {
                    override fun call(msg: Any?) {
                        // Progress events after the dialog is detached are dropped, since the
                        // progress fragment would no longer be shown.
                        if (!isAdded)
                            return
                        if (msg == null)
                            return
                        when (msg) {
                            is ProgressMessageEvent -> {
                                Log.d("DEBUG", msg.toString())
                                // Adding 0.5 before truncating rounds to the nearest whole
                                // percent, for example 42.6 becomes 43.1 and then 43.
                                progressFragment.setProgress((msg.percent + .5).toInt())
                                progressFragment.setProgressText(FloatFormat.f0(msg.percent) + "%")
                                progressFragment.showProgress(msg.message)
                                progressFragment.setSummary(msg.summary)
                            }
                            is SpeakEvent -> {
                                progressFragment.showProgress(msg.message)
                                KitUtil.speak(msg.message, false)
                            }
                            is CountDownEvent -> {
                                // Elapsed share of the countdown, for example totalTime 10000 and
                                // remainingTime 2500 give 7500 * 100 / 10000 = 75; a zero total
                                // gives 0 to avoid dividing by zero.
                                progressFragment.setProgress(if (msg.totalTime != 0) ((msg.totalTime - msg.remainingTime) * 100 / msg.totalTime) else 0)
                                progressFragment.setProgressText(FloatFormat.f1(msg.remainingTime.toDouble() / 1000.0))
                                // The headline shows the total in whole seconds by integer
                                // division, so 1500 ms shows as 1.
                                progressFragment.showProgress(Res.getString(R.string.main_routeStarter_format_countdown, (msg.totalTime / 1000).toString()))
                                progressFragment.setSummary("")
                            }
                            is LogMessageEvent -> {
                                Log.d("Route Upload", msg.message)
                            }
                        }
                    }
                })

                .onSuccess(object : AbstractProgressTask.Action<Boolean> {
                    override fun call(result: Boolean?) {
                        SessionManager.setSilent(false)
                        mOnUploadListener?.onSuccess()

                    }
                })

                .onError(object : AbstractProgressTask.Action<Throwable> {
                    override fun call(e: Throwable?) {
                        SessionManager.setSilent(false)
                        // An InterruptedException is not printed, but it still goes through the
                        // failure reporting below.
                        if (e != null && e !is InterruptedException) {
                            e.printStackTrace()
                        }
                        var cause: Throwable? = null
                        // For an UploadException the spoken reason comes from the type of its
                        // cause; the first matching type in this order wins, and a
                        // ValidateException uses its own message when present.
                        if (e is UploadException) {
                            cause = e.cause
                            val text = if (TextUtils.isEmpty(e.message)) Res.getString(R.string.route_upload_error) else e.message
                            val reason =
                                    if (cause is CommandTimeoutException) {
                                        Res.getString(R.string.route_upload_cause_timeout)
                                    } else if (cause is FailureException) {
                                        Res.getString(R.string.route_upload_cause_fail)
                                    } else if (cause is CommandException) {
                                        Res.getString(R.string.route_upload_cause_error)
                                    } else if (cause is ValidateException) {
                                        if (cause.message != null) cause.message else Res.getString(R.string.route_upload_cause_error_validate)
                                    } else {
                                        Res.getString(R.string.route_upload_cause_error_unknown)
                                    }
                            KitUtil.speakAndSound("$text, $reason", 2)
                            // Speech always happens, but the error text and code are shown only
                            // while the fragment is still added.
                            if (isAdded) {
                                progressFragment.showError(reason + "\n(${Res.getString(R.string.common_error_code, e.code)})")
                            }
                        } else if (e != null) {
                            KitUtil.speakAndSound(Res.getString(R.string.route_upload_error), 2)
                            if (isAdded) {
                                progressFragment.showError(e.message ?: "")
                            }
                        }
                        // When the task allows it, the stored record for this route guid is
                        // removed from both the database and RouteRecordHelper, on error and on
                        // cancel alike.
                        if (uploadTask?.canDeleteRecord() == true) {
                            PrivateDB.getDatabase().routeDao().deleteRecordByKey(route.guid)
                            RouteRecordHelper.delete(route.guid)
                        }
                        // The listener hears of failure even if the dialog has already been
                        // detached.
                        mOnUploadListener?.onFailure()
                    }
                })
                .onCancelled(object : AbstractProgressTask.Action<Void> {
                    override fun call(data: Void?) {
                        SessionManager.setSilent(false)
                        KitUtil.speak(Res.getString(R.string.main_routeStarter_cancelled))
                        if (uploadTask?.canDeleteRecord() == true) {
                            PrivateDB.getDatabase().routeDao().deleteRecordByKey(route.guid)
                            RouteRecordHelper.delete(route.guid)
                        }
                    }
                }) as SuperUploadRouteTask
        // The bean is set before start so the task can read it during the upload.
        uploadTask?.setBean(bean)
        uploadTask?.start()
    }

    fun startDeviceInspector(checkers: List<Checker>, uav: Uav) {
    }

    /**
     * The five device checkers are always added; the user confirmations are added only when the
     * project has a route, and auto-avoid only if that route's option asks for it.
     */
    private fun addCheckers() {
        checkers.add(SatellitesChangeChecker())
        checkers.add(RtkChangeChecker())

        checkers.add(RtkTimeoutStateChecker())
        checkers.add(HeadingAccuracyChangeChecker())
        checkers.add(BatteryStateChecker())
        project.route?.also { route ->
            if (route.option.autoObstacleAvoid) {
                checkers.add(userConfirmAutoAvoid)
            }
            checkers.add(userConfirm1)
            checkers.add(userConfirm2)
        }
    }

    private fun startDeviceInspector() {
        val uav = project.uav
        startDeviceInspector(checkers, uav)
    }

    /**
     * The first checker that fails disables the slider and shows the waiting text; with all
     * passing, or an empty list, it is enabled with the start text.
     */
    internal fun updateStartButton() {
        for (checker in checkers) {
            if (checker.isPass().not()) {
                requireView().findViewById<SlideToUnlockView>(R.id.btn_start).isEnabled = false
                requireView().findViewById<SlideToUnlockView>(R.id.btn_start).setText(R.string.main_routeStarter_waiting)
                return
            }
        }
        requireView().findViewById<SlideToUnlockView>(R.id.btn_start).isEnabled = true
        requireView().findViewById<SlideToUnlockView>(R.id.btn_start).setText(R.string.main_routeStarter_start)
    }

    /**
     * Only PeriodChecker entries count, and the message of the first failing one in list order is
     * returned, so earlier checkers take precedence.
     */
    internal fun getNoPassString(): String? {
        for (checker in checkers) {
            if (checker is PeriodChecker && checker.isPass().not()) {
                return checker.noPassMessage
            }
        }
        return null
    }

    fun setOnUploadListener(onUploadListener: OnUploadListener) {
        this.mOnUploadListener = onUploadListener
    }

    /**
     * The unlock listener is detached so a late slide cannot start an upload after the view is
     * gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("DEBUG", "onDestroyView")
        requireView().findViewById<SlideToUnlockView>(R.id.btn_start)?.setOnUnlockListener(null)
    }

    /**
     * Clearing the list matches the appending in addCheckers, so a new instance starts without old
     * entries.
     */
    override fun onDestroy() {
        super.onDestroy()
        checkers.clear()
    }

    /**
     * Composite checker that forwards check to each added checker in insertion order; add returns
     * the group so calls can be chained.
     */
    class GroupChecker : Checker() {
        private var checkers: MutableList<Checker> = mutableListOf()

        override fun check(uav: Uav) {
            checkers.forEach {
                it.check(uav)
            }
        }

        fun add(checker: Checker): GroupChecker {
            checkers.add(checker)
            return this
        }
    }
}
