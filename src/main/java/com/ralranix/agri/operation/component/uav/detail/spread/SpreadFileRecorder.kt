/*
 * Records spreader status to a timestamped CSV file in external storage, polling the vehicle about
 * every 100 ms on a background task. start ends any earlier recording, then the task creates the
 * file, writes the header, subscribes to status results and sends status requests in a loop. The
 * loop runs until the shared recording flag is cleared or the thread is interrupted. Each received
 * result is appended as one row, and stop clears the flag and cancels the task.
 */
package com.ralranix.agri.operation.component.uav.detail.spread

import android.os.Environment
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.UnixTimeUtil
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.session.core.SubscribeCallback
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadStatusResultV2
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SpreadFileRecorder {

    private var task: SingleTask<*>? = null
    private var recording = false

    fun start(uav: Uav) {
        // Ends any recording already running before a new task is created.
        stop()
        task = Task.singleTask {
            val dirFile = File(Environment.getExternalStorageDirectory(), "/xag/debug/spread")
            if (!dirFile.exists()) {
                dirFile.mkdirs()
            }
            // The timestamp is multiplied by 1000 because Date takes milliseconds. Two starts
            // within the same second give the same name, so their rows append to one file.
            val recordName = "record_${
                SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
                    Date(
                        UnixTimeUtil.getNowTimestamp() * 1000
                    )
                )
            }.csv"
            val recordFile = File(dirFile, recordName)
            if (!recordFile.exists()) {
                recordFile.createNewFile()
            }

            // write head
            val head = StringBuilder()
            head.append("time").append(",")
            head.append("RollerStatus").append(",")
            head.append("MotorCurrentStatus").append(",")
            head.append("MotorCurrent").append(",")
            head.append("MotorRPM").append(",")
            head.append("MotorSpeedStatus").append(",")
            // The header and every row use this count, giving 6 leading columns, 8 fan columns and
            // FanStatus, 15 in all.
            val fanRecordMax = 8
            for (i in 0..<fanRecordMax) {
                head.append("FanSpeed$i").append(",")
            }
            head.append("FanStatus").appendLine()
            recordFile.appendText(head.toString())

            // The time column holds milliseconds elapsed since this point, not wall-clock time.
            val startTime = System.currentTimeMillis()

            // A missing local session makes the !! throw, ending the task before any polling.
            val call = SessionManager.getLocalSession()!!
                .call(CommandManager.SPREAD_COMMAND_V_2.getStatus())
            call.setTo(uav.localEndpoint)
            try {
                // Rows are written only in this callback, one per received result; the loop below
                // ignores execute's return value.
                call.subscribe(object : SubscribeCallback<SpreadStatusResultV2> {
                    override fun onReceived(result: SpreadStatusResultV2) {
                        val value = StringBuilder()
                        value.append(((System.currentTimeMillis() - startTime).toString()))
                            .append(",")
                        value.append(result.rollerStatus.toString()).append(",")
                        value.append(result.motorCurrentStatus.toString()).append(",")
                        value.append(result.motorCurrent.toString()).append(",")
                        value.append(result.motorRPM.toString()).append(",")
                        value.append(result.motorSpeedStatus.toString()).append(",")

                        for (i in 0..<fanRecordMax) {
                            value.append(result.fanSpeeds[i].toString()).append(",")
                        }
                        value.append(result.fanStatus.toString()).appendLine()
                        recordFile.appendText(value.toString())
                    }
                })
                recording = true
                while (recording) {
                    val s = System.currentTimeMillis()
                    try {
                        call.setTo(uav.localEndpoint).noWait(true).execute()
                    } catch (e: InterruptedException) {
                        // Only an interrupt ends the loop here; any other failure just skips that
                        // poll.
                        recording = false
                        break
                    } catch (e: Exception) {
                        // a failed poll is skipped; polling continues
                    }

                    // Sleeps out the rest of a 100 ms period. A 30 ms request is followed by a 70
                    // ms sleep, and a 120 ms one by no sleep at all.
                    val consume = System.currentTimeMillis() - s
                    if (consume < 100) {
                        Thread.sleep(100 - consume)
                    }
                }
            } finally {
                // Detaches the callback however the loop ends, including an interrupt thrown from
                // the sleep.
                call.unsubscribe()
            }
        }.start()
    }

    /**
     * Clearing the flag makes the loop exit at its next check. Nothing happens if no task exists.
     */
    fun stop() {
        task?.run {
            recording = false
            cancel()
        }
    }
}
