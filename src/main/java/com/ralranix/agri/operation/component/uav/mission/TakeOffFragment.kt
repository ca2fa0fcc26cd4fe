/*
 * Runs the take-off dialog for one Uav. It samples aircraft readiness on a timer and shows battery
 * and radar status on UI refresh events. It enables the slide-to-unlock control only once the
 * no-fly result and every checker pass and the user has ticked the confirmation box. Each timer
 * tick feeds the Uav to every PeriodChecker and refreshes the no-fly verdict at most every five
 * seconds, and updateStartButton reads those results together with checkCount and userConfirm.
 * onResume registers on the Bus, starts the timer and zeroes checkCount, and onPause stops both,
 * so sampling only happens while the dialog is resumed.
 */
package com.ralranix.agri.operation.component.uav.mission

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat

import com.xa.xdk.common.Res
import com.ralranix.agri.common.executor.SimpleTimerTask
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.util.UavParams
import com.ralranix.agri.operation.base.session.task.ExpelAirTask
import com.ralranix.agri.operation.base.session.task.SetSearchLightTask
import com.ralranix.agri.operation.base.session.task.TakeOffTask
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.xsense.BatteryContentHelper
import com.ralranix.agri.operation.component.uav.util.UavOperationHelper
import com.ralranix.agri.operation.view.SlideToUnlockView
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment
import com.ralranix.nofly.NoFly
import com.dorravia.support.unit.LengthUnits

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TakeOffFragment : BaseDialogFragment() {

    /**
     * Must be assigned before the dialog is shown. While it is null the slider stays disabled, and
     * the timer body, radar scan and battery display do nothing.
     */
    var uav: Uav? = null

    private var unsafe:Boolean = false
    private var terrainTracking:Boolean = false
    private var autoObstacleAvoid:Boolean = false
    /**
     * Wall-clock milliseconds of the last no-fly lookup. Because it starts at zero, the first
     * timer tick always performs a lookup.
     */
    private var noFlyAreaCheckAt: Long = 0
    private var noflyOK: Boolean = false
    private var cb_confirm_1: AppCompatCheckBox? = null
    private var userConfirm: Boolean = false

    private var mOnUploadListener: OnUploadListener? = null
    /**
     * Starts true, so the first press of the light button sends false, the second sends true, and
     * so on.
     */
    private var lightUp:Boolean = true

    /**
     * Filled in onCreateView and sampled once per timer tick.
     */
    private var checkers:MutableList<PeriodChecker> = mutableListOf()

    /**
     * Turns a per-sample condition into a debounced verdict. Samples are grouped into windows of
     * CHECK_SAMPLE_TIMES, and at the end of each window the verdict is OK only if the condition
     * held on every sample in that window.
     */
    abstract class PeriodChecker: Checker() {
        private var checkCount: Int = 0
        private var checkOKCount: Int = 0
        private var checkOK:Boolean = false

        abstract fun getFailMessage(uav: Uav):String

        abstract fun condition(uav: Uav):Boolean

        // A failed sample zeroes checkOKCount. Example: pass, fail, pass gives counts 1, 0, 1, so
        // at the third sample checkOK becomes false. Pass, pass, pass reaches 3 and gives true.
        // isOK keeps the last window's verdict until the next window closes. Calls whose first
        // argument is not a Uav are ignored.
        override fun check(vararg args: Any?) {
            if(args.get(0) is Uav) {
                val uav = args.get(0) as Uav
                if(condition(uav)){
                    checkOKCount ++
                } else {
                    checkOKCount = 0
                }
                checkCount ++
                if(checkCount >= CHECK_SAMPLE_TIMES) {
                    // Same as checkOKCount >= CHECK_SAMPLE_TIMES.
                    checkOK = (checkOKCount < CHECK_SAMPLE_TIMES) == false
                    checkCount = 0
                    checkOKCount = 0
                }
            }
        }

        fun isOK(): Boolean {
            return checkOK
        }

        // Sets the verdict back to not OK and starts a fresh window.
        fun reset() {
            checkOK = false
            checkCount = 0
            checkOKCount = 0
        }

        companion object {

            const val CHECK_SAMPLE_TIMES: Int = 3
        }
    }

    abstract class Checker {

        /* vararg 修饰符，方法参数多变, 即参数个数不确定 */
        abstract fun check(vararg args:Any?)
    }
    /**
     * Runs once per timer period while resumed, and only when a Uav is set.
     */
    private val timer: SimpleTimerTask = SimpleTimerTask(500, Runnable {

            uav?.apply {
                // The no-fly lookup is throttled to once per 5000 ms. The checkers, by contrast,
                // sample on every tick.
                if ((System.currentTimeMillis() - noFlyAreaCheckAt)> 5*1000){
                    noflyOK = checkNoFlyArea()

                    noFlyAreaCheckAt = System.currentTimeMillis()
                }
                checkers.forEach {
                    it.check(this)
                }
                // Six counted ticks make two full checker windows of three samples, and
                // updateStartButton waits for exactly that.
                checkCount ++
            }
    })

    interface OnUploadListener{
        fun onSuccess()
        fun onFailure()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(R.id.ly_safe_check).visibility = View.GONE

        setTitle(Res.getString(R.string.mission_control_btn_takeoff))

        // When obstacle avoidance is unavailable, this row is hidden. The terrain switch below is
        // only disabled and stays visible.
        requireView().findViewById<LinearLayout>(R.id.layout_obstacle_avoid)
            .visibility = if (UavParams.isAutoObstacleAvoidAvailable(uav)) View.VISIBLE else View.GONE
        requireView().findViewById<SwitchCompat>(R.id.sw_auto_obstacle_avoid).isEnabled = UavParams.isAutoObstacleAvoidAvailable(uav)
        requireView().findViewById<SwitchCompat>(R.id.sw_auto_obstacle_avoid).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                autoObstacleAvoid = requireView().findViewById<SwitchCompat>(R.id.sw_auto_obstacle_avoid).isChecked
            }
        })

        requireView().findViewById<SwitchCompat>(R.id.sw_sonar).isEnabled = UavParams.isTerrainTracingAvailable(uav)
        requireView().findViewById<SwitchCompat>(R.id.sw_sonar).setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                terrainTracking = requireView().findViewById<SwitchCompat>(R.id.sw_sonar).isChecked
            }

        } )

        // userConfirm is the user's half of the unlock gate. Toggling the box re-runs
        // updateStartButton, so the slider reacts at once.
        cb_confirm_1 = view.findViewById(R.id.cb_confirm_1)
        cb_confirm_1!!.setOnCheckedChangeListener { _, isChecked ->
            userConfirm = isChecked
            updateStartButton()
        }


        // 排气
        val view1 = view.findViewById<View>(R.id.btn_expel_air)
        view1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The button stays disabled until the ExpelAirTask reports success or error, so
                // this button cannot start a second request while one is running.
                view1.setEnabled(false)

                ExpelAirTask().setUav(uav)
                    .onSuccess(object: AbstractTask.Action<Boolean> {
                        override fun call(t: Boolean?) {
                            // The task may finish after the dialog is detached. This check skips
                            // touching views in that case.
                            if(!isAdded) {
                                return
                            }
                            view1.setEnabled(true)
                            Log.d("DEBUG", "setOnSuccess")
                        }
                    })
                    .onError(object: AbstractTask.Action<Throwable> {
                        override fun call(t: Throwable?) {
                            if(!isAdded) {
                                return
                            }
                            view1.setEnabled(true)
                            Log.d("DEBUG", "onError")
                        }
                    })
                    .start()
            }
        })


        // 照明开关
        view.findViewById<View>(R.id.btn_light_up)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    lightUp = !lightUp
                    SetSearchLightTask().setUav(uav).setLightUp(lightUp).start()
                }
            })
        // Starts disabled; only updateStartButton enables it.
        requireView().findViewById<SlideToUnlockView>(R.id.unlock).isEnabled = false
        requireView().findViewById<SlideToUnlockView>(R.id.unlock).setOnUnlockListener(object :SlideToUnlockView.OnUnlockListener{
            override fun onUnlock() {
                // The flags come from the current switch states. On success the dialog dismisses,
                // and on error the slider resets so the user can slide again.
                TakeOffTask().setUav(uav)
                    .setAutoObstacleAvoid(autoObstacleAvoid)
                    .setTerrainTracking(terrainTracking)
                    .onSuccess(object :AbstractTask.Action<Int>{
                        override fun call(t: Int?) {
                            // The helper is called even if the dialog is detached; only dismiss is
                            // guarded.
                            UavOperationHelper.onOpSuccess(t, Res.getString(R.string.uav_op_takeoff))
                            if(isAdded){
                                dismiss()
                            }
                        }
                    })
                    .onError(object :AbstractTask.Action<Throwable>{
                        override fun call(t: Throwable?) {
                            UavOperationHelper.onOpError(t?.message)
                            if(isAdded){
                                requireView().findViewById<SlideToUnlockView>(R.id.unlock).reset()
                            }
                        }

                    })
                    .start()
            }

        })

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base dialog's onCreateView must return a view; otherwise the !! throws.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        setContentView(inflater, R.layout.uav_takeoff)
        setCancelable(true)

        //配置飞行检查项
        checkers.add(BatteryChecker())
        // Each onCreateView call appends these five checkers in this order. Satellites comes last.
        checkers.add(RTKDiffChecker())
        checkers.add(RTKModeChecker())
        checkers.add(HeadingChecker())
        checkers.add(SatellitesChecker())

        return view
    }
    /**
     * Order matters here. The radar scan and no-fly result are refreshed immediately. checkCount
     * is zeroed so the slider waits for six fresh ticks, and the uav != null short-circuit keeps
     * checkNoFlyArea from throwing.
     */
    override fun onResume() {
        super.onResume()
        Bus.register(this)
        /*周期执行检查检测任务*/
        timer.start()
        /*障碍物检测*/
        unsafeCheck()

        /*禁飞区检测*/
        noflyOK = uav != null && checkNoFlyArea()
        checkCount = 0

        updateStartButton()
    }

    /**
     * Checker verdicts survive a pause. The reset of checkCount in onResume still forces six new
     * ticks before the slider can enable.
     */
    override fun onPause() {
        super.onPause()
        timer.stop()
        Bus.unregister(this)
    }

    //* 监听Thread是接收消息的线程（订阅者函数执行的线程）
    //* mode：（配置函数将在哪些线程中运行）
    //* ThreadMode.MAIN: 将在 UI 线程中执行对事件的处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIUpdated(event: UIUpdateEvent){

        // Guards the requireView calls below, which throw when the fragment is not attached.
        if (!isAdded) {
            return
        }
        uav?.let {
            unsafeCheck()
        /*电池SOC显示*/
        requireView().findViewById<TextView>(R.id.tv_battery_soc).text = BatteryContentHelper.formatSOC(it.batteryData.soc)
        // Below 50 shows red, otherwise green. For example, 49 is red and 50 is green.
        if(it.batteryData.soc < 50){
            requireView().findViewById<TextView>(R.id.tv_battery_soc).setTextColor(OperationRes.getColor(R.color.operation_color_red))
        } else {
            requireView().findViewById<TextView>(R.id.tv_battery_soc).setTextColor(OperationRes.getColor(R.color.operation_color_green))
        }

        // The timer never calls updateStartButton. The gate is re-evaluated only here, in onResume
        // and when the checkbox changes.
        updateStartButton()
        }
    }

    fun setOnUploadListener(onUploadListener: OnUploadListener){
        mOnUploadListener = onUploadListener
    }

    private inner class RTKModeChecker: PeriodChecker() {

        override fun getFailMessage(uav: Uav): String {
            return Res.getString(R.string.gnss_status_0002)
        }
        /*
        * RTK定位状态检测
        * */
        override fun condition(uav: Uav): Boolean {
            // Only the fix mode is compared, against 6, which the inline comment marks as RTK.
            return uav.fcData.fixMode == 6/*RTK*/
        }

    }
    private inner class RTKDiffChecker: PeriodChecker() {

        /**
         * Both conditions must hold. A diff age of 10 passes and 11 fails, and a non-RTK fix fails
         * both this check and RTKModeChecker.
         */
        override fun condition(uav: Uav): Boolean {
            return uav.fcData.let { fcData ->
                (fcData.fixMode == 6/*RTK*/)
                        && fcData.rtkDiffAge <= 10
            }
        }

        override fun getFailMessage(uav: Uav): String {
            return Res.getString(R.string.operation_0228_355)
        }
    }

    private inner class BatteryChecker: PeriodChecker() {
        override fun getFailMessage(uav: Uav): String {
            return Res.getString(R.string.operation_0228_353)
        }
        /*电量检测*/
        override fun condition(uav: Uav): Boolean {
            // The bound is strict: 51 passes and 50 fails.
            return uav.batteryData.soc > 50
        }
    }

    private inner class HeadingChecker: PeriodChecker() {
        override fun getFailMessage(uav: Uav): String {
            return Res.getString(R.string.operation_0228_354)
        }
        /*指南针检测*/
        override fun condition(uav: Uav): Boolean {
            // The bound is strict: 2.4 passes and 2.5 fails.
            return uav.fcData.headingAccuracy < 2.5
        }
    }

    private inner class SatellitesChecker: PeriodChecker() {
        override fun condition(uav: Uav): Boolean {
            // Eight satellites pass and seven fail.
            return uav.fcData.satelliteNumber >= 8
        }

        override fun getFailMessage(uav: Uav): String {
            return Res.getString(R.string.operation_0228_363)
        }
    }

    /**
     * Incremented by the timer, zeroed in onResume and compared against 6 in updateStartButton.
     */
    private var checkCount:Int = 0

    /**
     * Checks the current fcData latitude and longitude with the NoFly manager and returns its safe
     * flag. It also stamps noFlyAreaCheckAt. It throws when uav is null, so every caller guards
     * against that first.
     */
    private fun checkNoFlyArea(): Boolean{
        val uav = uav
            ?: throw RuntimeException("没有无人机信息")
        val lat = uav.fcData.latitude;
        val lon = uav.fcData.longitude;
        val result = NoFly.getManager().checkPoint(lat, lon);
        noFlyAreaCheckAt = System.currentTimeMillis()
        return result.safe

    }


    /**
     * Returns the string for the lowest set bit among the four lowest bits. Example: flags 6
     * (radars 1 and 2) matches 0x02 first. Flags with only higher bits set return an empty string.
     */
    private fun radarString(flags:Int):String{
        if((flags and 0x01) == 0x01) {
            return Res.getString(R.string.operation_0228_356)
        }
        if((flags and 0x02) == 0x02) {
            return Res.getString(R.string.operation_0228_357)
        }
        if((flags and 0x04) == 0x04) {
            return Res.getString(R.string.operation_0228_358)
        }
        if((flags and 0x08) == 0x08) {
            return Res.getString(R.string.operation_0228_359)
        }
        return ""
    }

    /**
     * Shows the height with one decimal followed by the default length unit symbol. Null views and
     * non-TextView views are ignored.
     */
    private fun setHeightTextView(view: View?, height: Double) {
        if(view == null) {
            return
        }
        if(view !is TextView) {
            return
        }

        view.setText("${FloatFormat.f1(height)}${LengthUnits.getDefault().symbol}")
    }
    /**
     * When sonar is true it shows the terrain height mode in green; otherwise it shows the RTK
     * mode in the enabled text colour.
     */
    private fun setSonarTextView(view: View?, sonar: Boolean) {
        if(view == null) {
            return
        }
        if(view !is TextView) {
            return
        }

        val text:Int = if(sonar) {
            R.string.uav_height_mode_terrain
        } else {
            R.string.uav_height_mode_rtk
        }
        val color:Int = if(sonar) {
            R.color.operation_color_green
        } else {
            R.color.operation_color_text_enabled
        }

        view.setText(Res.getString(text))
        view.setTextColor(OperationRes.getColor(color))
    }



    /**
     * Null hides the error layout. Any other string replaces the previous message, so only the
     * latest call's text remains.
     */
    private fun showErrorMessage(errorMessage:String?) {
        if(errorMessage == null) {
            requireView().findViewById<View>(R.id.layout_error).visibility = View.GONE
            return
        }

        (requireView().findViewById<View>(R.id.layout_error).findViewById<View>(R.id.tv_message) as TextView).text = errorMessage
        requireView().findViewById<View>(R.id.layout_error).visibility = View.VISIBLE
    }
    /*雷达障碍物检测*/
    private fun unsafeCheck() {
        uav?.apply {
            var unsafeStore = 0
            val radars = radarData.radars
            for (index in radars.indices) {
                val radar = radars[index]
                if(!radar.exist) {
                    continue
                }
                val distance = radar.distance
                if(distance > 0 && distance < 10000) {
                    if(distance < 500) {
                        // Each index is visited once, so adding the shifted bit equals OR-ing it.
                        unsafeStore += (0x01 shl index)
                        Log.d("DEBUG", "unsafe index: $index, distance=$distance")
                    }
                }
            }
            Log.d("DEBUG", "unsafeStore: $unsafeStore")
            if(unsafeStore > 0){
                requireView().findViewById<TextView>(R.id.tv_unsafe).setTextColor(OperationRes.getColor(R.color.base_color_red))
                requireView().findViewById<TextView>(R.id.tv_unsafe).text = radarString(unsafeStore) + Res.getString(R.string.operation_0228_361)
            } else {
                requireView().findViewById<TextView>(R.id.tv_unsafe).setTextColor(OperationRes.getColor(R.color.base_color_text))
                requireView().findViewById<TextView>(R.id.tv_unsafe).text = Res.getString(R.string.operation_0228_360)
            }
            unsafe = unsafeStore > 0
        }
    }

    private fun updateStartButton() {

        // A missing Uav disables the slider without showing any message.
        if (uav == null) {
            requireView().findViewById<SlideToUnlockView>(R.id.unlock).isEnabled = false
            return
        }

        uav?.let {

            // 等待多轮检查完成
            if(checkCount < 6){
                showErrorMessage(Res.getString(R.string.routeStarter_confirm_checking))
                requireView().findViewById<SlideToUnlockView>(R.id.unlock).isEnabled = false
                return
            }

            // This local shadows the field of the same name. It combines only the no-fly result
            // with the checker verdicts.
            var unsafe:Boolean = (!noflyOK)
            if(!noflyOK){
                showErrorMessage(it.name + Res.getString(R.string.operation_0228_362))
            }

            // Every failing checker overwrites the message, so the last failing one in list order
            // is what the user sees. For example, if both battery and satellites fail, the
            // satellites message remains.
            checkers.forEach {
                if(!it.isOK()){
                    unsafe = true
                    showErrorMessage(it.getFailMessage(this.uav!!))
                }
            }


            if (unsafe == false)
                showErrorMessage(null)
            // The slider is enabled only when the no-fly check and every checker pass and the
            // confirmation box is ticked.
            requireView().findViewById<SlideToUnlockView>(R.id.unlock).isEnabled = unsafe == false && userConfirm
            }


    }


}
