/*
 * Lets the operator change the speed and height of a route while the UAV is flying it. The host
 * must call setRoute before the view is built, because initView and updateItems read the route's
 * Options. The two input dialogs edit Options.Data values, and each edit decides again whether the
 * slide-to-unlock control is enabled. Unlocking starts DynamicOptionsUpdateTask, which sends a
 * height command and then a speed command for the rest of the route, followed by one more flight
 * command. On success it shows and speaks a message and closes the fragment; on failure it resets
 * the slider.
 */
package com.ralranix.agri.operation.component.uav.mission

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.UavFragment
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.util.UavParams
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.InputDialogs
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetRouteDynamicOptionData
import com.ralranix.agri.operation.view.SlideToUnlockView
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits

/**
 * Holds the route being flown and two editable values seeded from its option; nothing is sent to
 * the aircraft until the slider is unlocked.
 */
class RouteRuntimeModifyFragment : UavFragment() {
    private lateinit var route: Route<*>
    /**
     * Assigned only by setRoute, and only when the route option is a StandardRoute.Option or
     * VectorRoute.Option; for any other option type it stays unset and reading it throws.
     */
    private lateinit var options: Options

    override fun getLayoutId(): Int {
        return R.layout.operation_route_runtime_modify
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.route_info_btn_dynamic_option)
        // Fills the speed and height rows from options, so setRoute has to have run before the
        // view is created.
        updateItems()
    }

    override fun initListener() {
        // 速度
        requireView().findViewById<TextSaoItem>(R.id.item_speed).apply {
            setActionClickable(true)
            setOnClickAction {
                // The dialog opens at the current edited value and steps by 0.1; the upper speed
                // bound comes from the route option and the lower one from UavParams.
                InputDialogs.createDoubleInput()
                        .title(Res.getString(R.string.route_option_speed))
                        .unit(SpeedUnits.getDefault().symbol)
                        .max(UavParams.getMaxSpeed(route.option))
                        .min(UavParams.getMinSpeed())
                        .step(0.1)
                        .value(options.speed.value)
                        .onValueChanged{
                            options.speed.value = it
                            // Each change enables or disables the slider and redraws both rows.
                            onOptionChanged()
                        }
                        .build()
                        .show(fragmentManager)
            }
        }
        // 高度
        requireView().findViewById<TextSaoItem>(R.id.item_height).apply {
            setActionClickable(true)
            setOnClickAction {
                // The sonar flag is turned into 1 or 0 for the UavParams height limits, so the
                // allowed range follows whether sonar is in use when the dialog opens.
                val sonarUsed = if (uav.fcData.sonarUsed) 1 else 0
                InputDialogs.createDoubleInput()
                        .title(Res.getString(R.string.route_option_height))
                        .unit(LengthUnits.getDefault().symbol)
                        .max(UavParams.getMaxHeight(uav, sonarUsed))
                        .min(UavParams.getMinHeight(sonarUsed))
                        .step(0.1)
                        .value(options.height.value)
                        .onValueChanged{
                            options.height.value = it
                            onOptionChanged()
                        }
                        .build()
                        .show(fragmentManager)
            }
        }
        // close
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener { close() }
        // unlock
        requireView().findViewById<SlideToUnlockView>(R.id.unlock).apply {
            // Stays disabled until onOptionChanged finds at least one dirty value.
            isEnabled = false
            setOnUnlockListener(object : SlideToUnlockView.OnUnlockListener {
                override fun onUnlock() {
                    // The task gets the same Options instance the dialogs edit, so it sends
                    // whatever values are in place at unlock time.
                    DynamicOptionsUpdateTask(uav, route, options).onSuccess(object : AbstractTask.Action<Boolean> {
                        override fun call(t: Boolean?) {
                            safeUI {
                                Res.getString(R.string.main_uav_control_task_resume).apply {
                                    KitUtil.showToast(this)
                                    KitUtil.speak(this)
                                }
                            }
                            // close() runs after the message, outside the safeUI block.
                            close()
                        }
                    }).onError(object : AbstractTask.Action<Throwable> {
                        override fun call(t: Throwable?) {
                            t?.printStackTrace()
                            safeUI {
                                // Resetting the slider lets the operator try again, and the edited
                                // values are still dirty.
                                requireView().findViewById<SlideToUnlockView>(R.id.unlock).reset()
                                Res.getString(R.string.operation_common_op_fail).apply {
                                    KitUtil.showErrorToast(this)
                                    KitUtil.speak(this)
                                }
                            }
                        }
                    }).start()
                }
            })
        }
    }

    /**
     * Must be called before the fragment's view is created. It stores the route and seeds options
     * from the option's current height and speed, so both values start clean.
     */
    fun setRoute(route: Route<*>) {
        this.route = route
        if (route.option is StandardRoute.Option) {
            val option = route.option as StandardRoute.Option
            options = Options(option.height, option.speed)
        }
        if (route.option is VectorRoute.Option) {
            val option = route.option as VectorRoute.Option
            options = Options(option.height, option.speed)
        }
    }

    /**
     * True when either value differs from the value it was seeded with; setting a value back to
     * its seed makes it clean again.
     */
    private fun canUnlock(): Boolean {
        return options.speed.isDirty || options.height.isDirty
    }

    private fun updateItems() {
        requireView().findViewById<TextSaoItem>(R.id.item_speed).text = SpeedUnits.getDefault().format(options.speed.value)
        requireView().findViewById<TextSaoItem>(R.id.item_height).text = LengthUnits.getDefault().format(options.height.value)
    }

    /**
     * Sends the edited values for the remaining part of the route. run throws if route is null or
     * there is no local session, which ends up in the fragment's onError handler.
     */
    class DynamicOptionsUpdateTask(val uav: Uav, private val route: Route<*>?, private val options: Options) : SimpleTask<Boolean>() {
        override fun run(): Boolean {
            val session = SessionManager.getLocalSession() ?: throw NullPointerException("No Session")
            val uav = uav
            val route = route ?: throw NullPointerException("No Route")
            val options = options

            // Taken before the updates, so the follow-up command depends only on what was edited.
            val needResume = options.height.isDirty || options.speed.isDirty

            // Height is sent before speed; if the height update fails, run throws here, and
            // neither the speed command nor the follow-up is sent.
            try {
                if (options.height.isDirty) {
                    updateHeight(session, uav, route, options.height.value)
                }
            } catch (e: Exception) {
                // The caught exception is not attached, so onError receives only this message.
                throw RuntimeException("修改高度失败")
            }

            try {
                if (options.speed.isDirty) {
                    updateSpeed(session, uav, route, options.speed.value)
                }
            } catch (e: Exception) {
                throw RuntimeException("修改速度失败")
            }

            if (needResume) {
                try {
                    // Waits 400 ms after the option commands, then sends setFlight(8, 2) with up
                    // to five retries; any failure here still lets run return true.
                    Thread.sleep(400)
                    session.call(CommandManager.fcCommand.setFlight(8, 2)).setTo(uav.localEndpoint).retry(5).execute().result
                } catch (e: Exception) {
                    // resume failure is ignored
                }
            }

            return true
        }

        // 修改速度
        private fun updateSpeed(session: ISession, uav: Uav, route: Route<*>, newSpeed: Double) {
            // The range covers indices from uav.taskData.currentPoint to the end, skipping guide,
            // flag-start and flag-gohome waypoints. startIndex is the first kept index and
            // endIndex the last. Example: currentPoint 3, eight waypoints, index 7 a go-home flag,
            // so the range is 3 to 6. Skipped waypoints that lie between kept ones still fall
            // inside the range.
            try {

                var startIndex: Int = -1
                var endIndex: Int = -1

                // 查找修改范围
                var i = uav.taskData.currentPoint
                val size = route.wayPoints.size
                while (i < size) {
                    val wayPoint = route.wayPoints[i]
                    if (wayPoint.isRefType(WayPoint.REF_TYPE_GUIDE)
                            || wayPoint.isRefType(WayPoint.REF_TYPE_FLAG_START)
                            || wayPoint.isRefType(WayPoint.REF_TYPE_FLAG_GOHOME)) {
                        i++
                        continue
                    }
                    if (startIndex <= -1) {
                        startIndex = i
                        endIndex = startIndex
                    } else {
                        endIndex = i
                    }
                    i += 1
                }
                // Reached when no waypoint from currentPoint onward is kept, for example when only
                // the go-home flag remains.
                if (startIndex <= -1 || endIndex <= -1 || startIndex > endIndex) {
                    throw FailureException("更新数据计算失败")
                }

                val data = SetRouteDynamicOptionData(
                        2,
                        startIndex,
                        endIndex,
                        (10 * newSpeed).toInt())

                // Sent once to uav.localEndpoint with no retry, unlike the follow-up command in
                // run.
                val result = session.call(CommandManager.fcCommand.setRouteDynamicOption(data)).setTo(uav.localEndpoint).execute().result
                // A null or false reply counts as failure, the same as an exception.
                if (result == null || !result) {
                    throw FailureException("修改速度返回失败")
                }

                // 计算新数据
                if (route.option is StandardRoute.Option ) {
                    (route.option as StandardRoute.Option).speed = newSpeed
                }

            } catch (e: Exception) {
                // Every error above, including a failed reply, is rethrown with its cause. Only a
                // StandardRoute option gets the new speed written back, and only after the
                // aircraft accepted it.
                throw RuntimeException("更新飞行速度失败", e)
            }
        }

        // 修改高度
        private fun updateHeight(session: ISession, uav: Uav, route: Route<*>, newHeight: Double) {
            // Finds the same range as updateSpeed, and also takes the height type of the first
            // kept waypoint, which is sent along with the new height.
            try {
                // 修改范围
                var startIndex: Int = -1
                var endIndex: Int = -1
                var heightType: Int = -1

                // 查找修改范围
                var i = uav.taskData.currentPoint
                val size = route.wayPoints.size
                while (i < size) {
                    val wayPoint = route.wayPoints[i]
                    if (wayPoint.isRefType(WayPoint.REF_TYPE_GUIDE)
                            || wayPoint.isRefType(WayPoint.REF_TYPE_FLAG_START)
                            || wayPoint.isRefType(WayPoint.REF_TYPE_FLAG_GOHOME)) {
                        i++
                        continue
                    }
                    if (startIndex <= -1) {
                        // Only the first kept waypoint's height type is recorded.
                        heightType = wayPoint.heightType
                        startIndex = i
                        endIndex = startIndex
                    } else {
                        endIndex = i
                    }
                    i += 1
                }
                // Also fails when the first kept waypoint has a negative height type.
                if (startIndex <= -1 || endIndex <= -1 || startIndex > endIndex || heightType <= -1) {
                    throw FailureException("更新数据计算失败")
                }

                // endpoint
                val endPoint = uav.localEndpoint

                // Passes 1 as the first argument where updateSpeed passes 2. Height is sent in
                // tenths and truncated, so 3.47 becomes 34.
                val data = SetRouteDynamicOptionData(
                        1,
                        startIndex,
                        endIndex,
                        heightType,
                        (10 * newHeight).toInt())

                val result = session.call(CommandManager.fcCommand.setRouteDynamicOption(data)).setTo(endPoint).execute().result
                if (result == null || !result) {
                    throw FailureException("修改高度返回失败")
                }

                // 计算新数据
                if (route.option is StandardRoute.Option) {
                    (route.option as StandardRoute.Option).height = newHeight
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // As in updateSpeed, only a StandardRoute option gets the new height written back
                // after a true reply.
                throw RuntimeException("更新飞行高度失败", e)
            }
        }
    }

    /**
     * Sets whether the slider is enabled from canUnlock, then redraws both rows with the current
     * values.
     */
    fun onOptionChanged() {
        requireView().findViewById<SlideToUnlockView>(R.id.unlock).apply {
            isEnabled = canUnlock()
        }
        updateItems()
    }

    /**
     * Pairs height and speed, each remembering its seed so the fragment can tell whether anything
     * was edited.
     */
    class Options(height: Double, speed: Double) {
        val height = Data(height)
        val speed = Data(speed)

        inner class Data<T>(private val initValue: T) {
            var isDirty: Boolean = false
                private set
            var value: T = initValue
                set(value) {
                    field = value
                    // Dirty means the current value differs from the seed: with seed 3.0, setting
                    // 4.0 marks it dirty and setting 3.0 again clears it. A null seed never marks
                    // the value dirty.
                    isDirty = initValue != null && initValue != value
                }
        }
    }
}
