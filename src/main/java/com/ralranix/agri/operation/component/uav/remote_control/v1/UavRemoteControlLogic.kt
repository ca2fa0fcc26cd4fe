/*
 * Drives a UAV's first four RC channels from touch input by filling one shared SetRCData and
 * sending it to the current UAV's local endpoint with the flight-control setRC command. A tap
 * sends one fixed deflection. A long press runs a background loop that resends a growing
 * deflection every 50 ms until reset or cancel clears longTouchEnable. Reset and cancel send
 * channels 1–4 back to 1550. Channels 5–8 change only through the setChanne1x methods and go out
 * unchanged with every frame. Each action keeps its own SingleTask field, so a repeat call can be
 * detected or cancelled.
 */
package com.ralranix.agri.operation.component.uav.remote_control.v1

import android.util.Log
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetRCData
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min

class UavRemoteControlLogic {

    /**
     * Shared frame that every method and task writes. All eight channels start at 1550, the
     * neutral value that reset and cancel also restore on channels 1–4.
     */
    private val rcControlData: SetRCData = SetRCData(1550, 1550, 1550, 1550, 1550, 1550,1550,1550)
    private var longTouchControlTask: SingleTask<Boolean>? = null
    /**
     * Direction the running long-press loop was started with. A new press is compared with it to
     * decide whether to keep the current loop.
     */
    private var longTouchCurrentControlStatus: UavRemoteControlStatus? = null
    private var clickTouchControlTask: SingleTask<Boolean>? = null
    private var cancleControlTask: SingleTask<Boolean>? = null
    private var resetControlTask: SingleTask<Boolean>? = null
    /**
     * Loop guard for the long-press task. It is set true before each loop starts and set false by
     * reset and cancel, which is what ends the loop.
     */
    private var longTouchEnable: AtomicBoolean = AtomicBoolean(false)

    /**
     * Changes only channel 5 of the shared frame. The value goes out with the next setRC sent by
     * any control method.
     */
    fun setChanne15(channe15: Int) {
        rcControlData.setChannel5(channe15)
    }

    /**
     * Same as setChanne15, for channel 6.
     */
    fun setChanne16(channe16: Int) {
        rcControlData.setChannel6(channe16)
    }

    /**
     * Same as setChanne15, for channel 7.
     */
    fun setChanne17(channe17: Int) {
        rcControlData.setChannel7(channe17)
    }

    /**
     * Same as setChanne15, for channel 8.
     */
    fun setChanne18(channe18: Int) {
        rcControlData.setChannel8(channe18)
    }

    /**
     * Sends one setRC for a tap. It first cancels a tap task that is still running, then sets
     * channels 1–4 to 1550 and moves one channel for the chosen direction. In each direction pair
     * the first gets 1800 and the second 1300. HOVER, or any status outside the pairs, sends the
     * neutral frame.
     */
    fun clickTouchcontrolUav(controlStatus: UavRemoteControlStatus, error: (Throwable) -> Unit) {
        if (clickTouchControlTask != null && clickTouchControlTask!!.isRunning) {
            clickTouchControlTask!!.cancel()
        }
        clickTouchControlTask = Task.singleTask<Boolean> {
            // If the session, UAV or endpoint is missing, the task throws before the frame is
            // changed, so nothing is sent.
            val localSession = SessionManager.getLocalSession() ?: throw RuntimeException("")
            val uav = UavManager.currentUav ?: throw RuntimeException("")
            val endpoint = uav.localEndpoint ?: throw RuntimeException("")
            var thro = 1550
            var roll = 1550
            var pitch = 1550
            var yaw = 1550

            rcControlData.setChannel1(thro)
            rcControlData.setChannel2(roll)
            rcControlData.setChannel3(pitch)
            rcControlData.setChannel4(yaw)
            if (controlStatus == UavRemoteControlStatus.FRONT || controlStatus == UavRemoteControlStatus.AFTER) {
                // FRONT gives 1800. For AFTER, the 0 is replaced by 1300 on the next line, so the
                // 0 never reaches the frame.
                pitch = if (controlStatus == UavRemoteControlStatus.FRONT) min(1800,1950) else 0
                pitch = if (controlStatus == UavRemoteControlStatus.AFTER) max(1300,1150) else pitch
                rcControlData.setChannel2(pitch)
            } else if (controlStatus == UavRemoteControlStatus.LEFT || controlStatus == UavRemoteControlStatus.RIGHT) {
                roll = if (controlStatus == UavRemoteControlStatus.LEFT) min(1800,1950) else 0
                roll = if (controlStatus == UavRemoteControlStatus.RIGHT) max(1300,1150) else roll
                // LEFT gives 1800 and RIGHT 1300, written to channel 1.
                rcControlData.setChannel1(roll)
            } else if (controlStatus == UavRemoteControlStatus.CLIMB || controlStatus == UavRemoteControlStatus.DOWN) {
                thro = if (controlStatus == UavRemoteControlStatus.CLIMB) min(1800,1950) else 0
                thro = if (controlStatus == UavRemoteControlStatus.DOWN) max(1300,1150) else thro
                rcControlData.setChannel3(thro)
            } else if (controlStatus == UavRemoteControlStatus.LEFT_SPIN || controlStatus == UavRemoteControlStatus.RIGHT_SPIN) {
                yaw = if (controlStatus == UavRemoteControlStatus.LEFT_SPIN) min(1800,1950) else 0
                yaw = if (controlStatus == UavRemoteControlStatus.RIGHT_SPIN) max(1300,1150) else yaw
                rcControlData.setChannel4(yaw)
            }
            // Waits for the command result with retry 10 and timeout 100. A null result becomes
            // false, and that is the task's value.
            val flag = localSession.call(CommandManager.fcCommand.setRC(rcControlData)).setTo(endpoint)
                    .retry(10).timeout(100).execute().result ?: false
            flag
        }.error({
            error(it)
        }).start()

    }

    /**
     * Starts or keeps a loop that ramps one channel while a button is held. The loop keeps sending
     * until reset or cancel clears longTouchEnable.
     */
    fun longTouchControlUav(controlStatus: UavRemoteControlStatus, error: (Throwable) -> Unit) {
        Log.i("URCF","\ncontrolStatus.id"+controlStatus.statusId+"\n"+"longTouchCurrentControlStatus.id"+longTouchCurrentControlStatus?.statusId+"    ")
        // The same direction is already looping, so it is left running and holding the button does
        // not restart the ramp.
        if (longTouchControlTask != null && longTouchControlTask!!.isRunning && controlStatus == longTouchCurrentControlStatus) {
            return
        }
        if (longTouchControlTask != null && longTouchControlTask!!.isRunning) {
            longTouchControlTask!!.cancel()
        }
        // The status and flag are set before the task starts, so the first loop check sees
        // longTouchEnable as true.
        longTouchCurrentControlStatus = controlStatus
        longTouchEnable.set(true)
        longTouchControlTask = Task.singleTask<Boolean> {
            val localSession = SessionManager.getLocalSession() ?: throw RuntimeException("")
            val uav = UavManager.currentUav ?: throw RuntimeException("")
            val endpoint = uav.localEndpoint ?: throw RuntimeException("")
            var throttle: Int
            var pitch: Int
            var roll: Int
            var yaw: Int
            // Ramp counter that grows by 4 each pass. For FRONT, temp 100 gives 1650+33=1683. The
            // 1950 cap is reached at temp 900, which is 200 passes, or about 10 s of 50 ms sleeps.
            var temp: Int = 100
            while (true) {
                // Checked once per pass, so clearing the flag ends the loop after the current send
                // and sleep at most.
                if (!longTouchEnable.get()) break
                throttle = 1550
                roll = 1550
                pitch = 1550
                yaw = 1550
                // Channels 1–4 are reset on each pass, so only the active direction's channel
                // differs from 1550.
                rcControlData.setChannel1(1550)
                rcControlData.setChannel2(1550)
                rcControlData.setChannel3(1550)
                rcControlData.setChannel4(1550)

                if (controlStatus == UavRemoteControlStatus.FRONT || controlStatus == UavRemoteControlStatus.AFTER) {
                    pitch = 0;
                    if (controlStatus == UavRemoteControlStatus.FRONT) {
                        pitch = min(1650 + temp / 3, 1950)
                    }
                    if (controlStatus == UavRemoteControlStatus.AFTER) {
                        // AFTER starts at 1450-33=1417 and falls toward the 1150 floor at the same
                        // rate that FRONT rises.
                        pitch = max(1450 - temp / 3,1150)
                    }
                    rcControlData.setChannel2(pitch)
                } else if (controlStatus == UavRemoteControlStatus.LEFT || controlStatus == UavRemoteControlStatus.RIGHT) {
                    roll = 0;
                    if (controlStatus == UavRemoteControlStatus.LEFT) {
                        roll = min(1650 + temp / 3, 1950)
                    }
                    if (controlStatus == UavRemoteControlStatus.RIGHT) {
                        roll = max(1450 - temp / 3,1150)
                    }
                    rcControlData.setChannel1(roll)
                } else if (controlStatus == UavRemoteControlStatus.CLIMB || controlStatus == UavRemoteControlStatus.DOWN) {
                    throttle = 0;
                    if (controlStatus == UavRemoteControlStatus.CLIMB) {
                        throttle = min(1650 + temp / 3, 1950)
                    }
                    if (controlStatus == UavRemoteControlStatus.DOWN) {
                        throttle = max(1450 - temp / 3,1150)
                    }
                    rcControlData.setChannel3(throttle)

                } else if (controlStatus == UavRemoteControlStatus.LEFT_SPIN || controlStatus == UavRemoteControlStatus.RIGHT_SPIN) {
                    yaw = 0;
                    if (controlStatus == UavRemoteControlStatus.LEFT_SPIN) {
                        yaw = min(1650 + temp / 3, 1950)
                    }
                    if (controlStatus == UavRemoteControlStatus.RIGHT_SPIN) {
                        yaw = max(1450 - temp / 3,1150)
                    }
                    rcControlData.setChannel4(yaw)
                }else if (controlStatus == UavRemoteControlStatus.HOVER){
                    rcControlData.setChannel1(1550)
                    rcControlData.setChannel2(1550)
                    rcControlData.setChannel3(1550)
                    rcControlData.setChannel4(1550)
                }

                // Sent with noWait(true). The result is read into flag, but the loop continues
                // whatever it holds.
                val flag = localSession.call(CommandManager.fcCommand.setRC(rcControlData)).noWait(true).setTo(endpoint)
                        .retry(10).timeout(100).execute().result ?: false
                temp += 4
                // Paces the loop to about one frame every 50 ms plus send time.
                Thread.sleep(50)
            }
            true

        }.error({
            error(it)
        })
                .start()
        Log.i("URCF", "LONGTOUCH Task Start")
    }


    /**
     * Returns the UAV to neutral. It ignores the call while a reset is still running, stops the
     * long-press loop, then sends 1550 on channels 1–4. A null or false result throws, so success
     * runs only when the command reports true.
     */
    fun resetControlUavData(error: (Throwable) -> Unit, success: () -> Unit) {
        if (resetControlTask != null && resetControlTask!!.isRunning) {
            return
        }
        // Clearing the flag ends the loop at its next check, and cancel is also requested on the
        // task.
        longTouchEnable.set(false)
        longTouchControlTask?.cancel()
        resetControlTask = Task.singleTask<Boolean> {
            val localSession = SessionManager.getLocalSession() ?: throw RuntimeException("")
            val uav = UavManager.currentUav ?: throw RuntimeException("")
            val endpoint = uav.localEndpoint ?: throw RuntimeException("")
            rcControlData.setChannel1(1550)
            rcControlData.setChannel2(1550)
            rcControlData.setChannel3(1550)
            rcControlData.setChannel4(1550)
            val rcCommand = localSession.call(CommandManager.fcCommand.setRC(rcControlData)).setTo(endpoint)
                    .retry(10).timeout(100).execute().result ?: throw RuntimeException("重置飞机状态指令异常")
            if (!rcCommand) {
                throw RuntimeException("飞机无法重置为安全状态")
            }
            rcCommand
        }.error({
            error(it)
        }).success({
            success()
        }).start()


    }


    /**
     * Does the same steps as resetControlUavData but is guarded by its own task field. A cancel
     * can therefore run while a reset is in progress, and both write the shared frame.
     */
    fun cancleControlUav(error: (Throwable) -> Unit, success: () -> Unit) {

        if (cancleControlTask != null && cancleControlTask!!.isRunning) {
            return
        }
        longTouchEnable.set(false)
        longTouchControlTask?.cancel()
        cancleControlTask = Task.singleTask<Boolean> {
            val localSession = SessionManager.getLocalSession() ?: throw RuntimeException("")
            val uav = UavManager.currentUav ?: throw RuntimeException("")
            val endpoint = uav.localEndpoint ?: throw RuntimeException("")
            rcControlData.setChannel1(1550)
            rcControlData.setChannel2(1550)
            rcControlData.setChannel3(1550)
            rcControlData.setChannel4(1550)
            val rcCommand = localSession.call(CommandManager.fcCommand.setRC(rcControlData)).setTo(endpoint)
                    .retry(10).timeout(100).execute().result ?: throw RuntimeException("重置飞机状态指令异常")
            if (!rcCommand) {
                throw RuntimeException("飞机无法重置为安全状态")
            }
            rcCommand
        }.error({
            error(it)
        }).success({
            success()
        }).start()


    }

}
