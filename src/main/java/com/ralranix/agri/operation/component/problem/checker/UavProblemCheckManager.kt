/*
 * Keeps one list of checkers per UAV serial and runs it when a UavCheckEvent arrives on the bus or
 * when check() is called directly. start() registers an alarm broadcast receiver and the bus
 * subscription, and stop() undoes both. The receiver turns Alarm broadcasts into speech and
 * vibration. The per-serial lists are built on the first check for each serial and are discarded
 * by reset(), which stop() always calls.
 */
package com.ralranix.agri.operation.component.problem.checker

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Parcelable

import com.xa.kit.util.VibrationUtils
import com.ralranix.agri.operation.base.event.uav.UavCheckEvent
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.problem.model.Alarm

import org.greenrobot.eventbus.Subscribe

@SuppressLint("StaticFieldLeak")
object UavProblemCheckManager{

    private val alarmReceiver by lazy { AlarmBroadcastReceiver() }

    private var isStart: Boolean = false

    private val mCheckers = HashMap<String, List<Checker<Uav>>>()

    private val sync = Any()

    fun start(context: Context){
        // Stopping first keeps a repeated start from registering the receiver and the bus
        // subscriber twice, and it also drops the existing checkers.
        stop(context)
        val filter = IntentFilter("com.ralranix.operation.intent.action.ALARM")
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(alarmReceiver, filter)
        }
        isStart = true
        Bus.register(this)
    }

    fun stop(context: Context){
        reset()
        // reset has already run even when not started. If unregistering throws, isStart stays
        // true, but Bus.unregister still runs.
        if (!isStart) return
        try {
            context.unregisterReceiver(alarmReceiver)
            isStart = false
        }catch (e: Exception){
            e.printStackTrace()
        }
        Bus.unregister(this)
    }

    fun check(uav: Uav?) {
        if (uav == null)
            return
        // The lock covers both creating and running the checkers, so reset cannot clear the map
        // while a run is in progress. The sn!! throws if the serial is null.
        synchronized(sync){
            if (!mCheckers.containsKey(uav.sn)){
                //初始化检查器
                val context = KitUtil.app
                mCheckers[uav.sn!!] = arrayListOf(
                        FCChecker(context),
                        GNSSChecker(context),
                        BatteryChecker(context),
                        SprayDetector(context),
                        SpreadDetector(context),
                        PowerDetector(context),
                        XSenseChecker(context))
            }
            val checkers = mCheckers[uav.sn]!!
            for (i in checkers.indices){
                checkers[i].check(uav)
            }
        }
    }

    @Subscribe
    fun uavCheckEvent(event: UavCheckEvent){
        check(event.uav)
    }

    fun reset(){
        synchronized(sync){
            mCheckers.clear()
        }
    }

    class AlarmBroadcastReceiver: BroadcastReceiver(){
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            val alarm = intent.getParcelableExtra<Parcelable>("Alarm") as? Alarm ?: return
            // action is read as bit flags: bit 1 speaks the message and bit 2 vibrates, so action
            // 3 does both. An extra that is not an Alarm returns early.
            if ((alarm.action and 1) == 1){
                //语音播报
                alarm.message?.let { KitUtil.speak(it, false) }
            }
            if ((alarm.action and 2) == 2){
                //震动
                if (alarm.vibrate > 0)
                    VibrationUtils.vibrate(context)
            }
        }
    }
}
