/*
 * Runs and displays a UAV firmware upgrade. While the fragment is resumed, a background task walks
 * the firmware list in the upgrade context and gets each image from a local file, an FC transfer
 * or a cloud download. It hands each image to an updater chosen by the firmware key, then waits or
 * delays as that entry's post action asks. The task reports through one shared UpgradeProgress
 * object, whose fields the onProgress callback copies into the layout's views. On success or
 * failure the hosting controller shows a result page, pausing cancels the task, and each resume
 * starts a new one over the same context.
 */
package com.ralranix.agri.operation.component.upgrade.v2.uav

import android.content.Context
import android.util.Log
import android.view.animation.Animation
import android.widget.ProgressBar
import android.widget.TextView
import com.xa.xdk.common.Res
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.component.uav.detail.module.fc.FcFirmwareUtils
import com.ralranix.agri.operation.component.upgrade.v2.FileUtils
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo
import com.ralranix.agri.operation.component.upgrade.v2.IFirmwareUpgradeController
import com.ralranix.agri.operation.component.upgrade.v2.UpgradeContext
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateException
import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.agri.operation.session.update.fc.FCFirmwareUpdater
import com.ralranix.agri.operation.session.update.fc.FCXLinkFirmwareUpdater
import com.ralranix.agri.operation.session.update.fc.HDLS2Updater
import com.ralranix.cloud.Cloud
import java.io.File
import java.util.concurrent.CancellationException

class UavUpgradeProgressFragment : BaseFragment() {
    /**
     * Set only in onAttach, and only when the host context implements IFirmwareUpgradeController,
     * so any other host makes onResume fail on first access.
     */
    private lateinit var controller: IFirmwareUpgradeController
    /**
     * Holds the task started in the latest onResume, so that onPause can cancel it.
     */
    private var task: SimpleTask<UpgradeProgress, Unit>? = null
    override fun getLayoutId(): Int {
        return R.layout.operation_firmware_upgrade_progress
    }

    /**
     * Mutable snapshot that the task fills in and publishes; one instance per task is reused for
     * every publish, so a field such as percent keeps its last value from the previous firmware
     * until something overwrites it.
     */
    class UpgradeProgress {
        var percent = 0
        var upgradeInfo: FirmwareUpgradeInfo? = null
        var name: String = ""
        var versionString: String = ""
        var message: String = ""
        var progressMessage: String = ""
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IFirmwareUpgradeController) {
            controller = context
        }
    }

    override fun onResume() {
        super.onResume()
        // A new UpgradeTask is built on every resume, so returning after a pause restarts from the
        // first selected firmware rather than resuming mid-list.
        task = UpgradeTask(controller.getUpgradeContext())
            .onProgress(SimpleTask.Action { progress ->
                if (!isAdded) {
                    return@Action
                }
                requireView().findViewById<TextView>(R.id.tv_firmware_title).text = progress.name
                requireView().findViewById<TextView>(R.id.tv_firmware_version).text = progress.versionString
                requireView().findViewById<TextView>(R.id.tv_firmware_desc).text = progress.upgradeInfo?.description ?: ""


                requireView().findViewById<TextView>(R.id.tv_message).text = progress.message
                requireView().findViewById<TextView>(R.id.tv_progress_info).text = progress.progressMessage
                requireView().findViewById<ProgressBar>(R.id.pb_progress).progress = progress.percent
            })
            .onSuccess(SimpleTask.Action { _ ->
                if (!isAdded) {
                    return@Action
                }
                val context = controller.getUpgradeContext()
                // A run whose only selected firmware has key 257 gets the completed page with an
                // empty second line; every other selection adds operation_0310_2 as the second
                // line.
                if (context.selected.size == 1 && context.selected.first().key == 257) {
                    controller.showResultPage(
                        R.drawable.base_ic_status_success_large,
                        Res.getString(R.string.operation_firmware_update_transmission_completed),
                        ""
                    )

                } else {
                    controller.showResultPage(
                        R.drawable.base_ic_status_success_large,
                        Res.getString(R.string.operation_firmware_update_transmission_completed),
                        Res.getString(R.string.operation_0310_2)
                    )
                }
            })
            .onError(SimpleTask.Action { ex ->
                if (!isAdded) {
                    return@Action
                }
                // Every error leads to the same error result page, whatever stage it came from.
                ex.printStackTrace()
                for (firmware in controller.getUpgradeContext().selected) {
                    if (firmware.key != 257) {
                        if (!firmware.completed) {
                            continue
                        }
                    }
                }
                controller.showResultPage(
                    R.drawable.base_ic_status_error_large,
                    Res.getString(R.string.operation_0228_378),
                    Res.getString(R.string.operation_0310_1)
                )
            })
        task?.start()
    }

    override fun onPause() {
        super.onPause()
        // Cancelling stops the updater and makes the task skip the remaining firmware, so leaving
        // the screen abandons the upgrade rather than continuing in the background.
        if (task?.isRunning() == true) {
            task?.cancel()
        }
    }

    /**
     * 检查飞机是否响应XLink配置命令
     */
    fun waitXLink(): Boolean {
        // Assumes the upgrade context is a UavUpgradeContext, as UpgradeTask.run does; any other
        // type throws ClassCastException here.
        val uav = (controller.getUpgradeContext() as UavUpgradeContext).uav
        var localSession = SessionManager.getLocalSession()
        localSession?.let { session ->
            val dest = uav.localEndpoint
            try {
                // Sends the DLS XLink config command to the aircraft's local endpoint with one
                // retry; a non-null result means it answered, and any exception, including a null
                // result from notNullResult, yields false.
                session.call(CommandManager.getOtherCommand().getDLSXLinkConfig())
                    .setTo(dest)
                    .retry(1)
                    .execute().notNullResult
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        // With no local session there is nothing to ask, so the answer is false.
        return false
    }


    /**
     * Processes upgradeContext.selected in order, one firmware at a time; any thrown exception
     * ends the whole run and reaches the onError callback.
     */
    inner class UpgradeTask(val upgradeContext: UpgradeContext) : SimpleTask<UpgradeProgress, Unit>() {
        /**
         * Written by cancel and read by the loop in run, which may be on different threads;
         * volatile makes the false write visible to the loop.
         */
        @Volatile
        private var running: Boolean = false
        /**
         * Holds the current firmware's updater so that cancel can stop it.
         */
        private var updater: IUpdater? = null
        var progress = UpgradeProgress()
        override fun run() {
            running = true
            val uav = (upgradeContext as UavUpgradeContext).uav
            val dest = uav.localEndpoint
            // Without a local endpoint no updater can be addressed, so the run fails before any
            // firmware is touched.
            if (dest == null) {
                throw RuntimeException("endpoint不存在")
            }
            var index = 0
            for (firmwareInfo in upgradeContext.selected) {
                // Cancellation is checked only between firmware entries; the current entry's
                // download and waits are not interrupted by this flag.
                if (!running) {
                    return
                }
                progress.upgradeInfo = firmwareInfo
                // Builds a counter label, e.g. the second of three entries shows "Name (2/3)".
                progress.name = "${firmwareInfo.name} (${++index}/${upgradeContext.selected.size})"
                progress.versionString = Res.getString(R.string.common_version) + ": " + firmwareInfo.serverVersionString
                publishProgress(progress)
                //1.下载固件
                if (firmwareInfo.useLocalFile) {//本地固件，
                    Log.d("UavUpgrade", "本地固件文件")
                } else {
                    // Key 1 is copied with FcFirmwareUtils to downloadSavePath instead of being
                    // downloaded, and nothing is done if its firmware object is null.
                    if(firmwareInfo.key==1){
                        firmwareInfo.firmware?.let {
                            FcFirmwareUtils.transferFcFirmware(it,firmwareInfo.downloadSavePath)
                        }
                    }else {
                        progress.message = Res.getString(R.string.operation_firmware_update_download_firmware)
                        publishProgress(progress)
                        val response = Cloud.FCFIRMWARE.downloadFirmware(firmwareInfo.downloadFileUrl).execute()
                        if (!response.isSuccessful) {
                            // The HTTP status is appended after "H", so a 404 response gives the
                            // message ending in " H404".
                            throw RuntimeException(Res.getString(R.string.operation_0320_1) + " H" + response.code())
                        }
                        // A false return, a null body or any write exception all become the same
                        // operation_0320_2 error, so the original cause is not kept.
                        try {
                            if (!FileUtils.writeFileToSDCard(response.body()!!, firmwareInfo)) {
                                throw RuntimeException()
                            }
                        } catch (e: Exception) {
                            throw RuntimeException(Res.getString(R.string.operation_0320_2))
                        }
                    }


                }
                //2.升级固件
                val session = SessionManager.getLocalSession()
                // The updater needs an open local session; otherwise this entry fails with
                // operation_0228_238.
                if (session != null && session.isOpened) {
                    val listener = object : OnUpdateListener {
                        // Here the parameter named progress is the updater's report, so the task's
                        // own object must be reached through this@UpgradeTask.
                        override fun onUpdateProgress(progress: UpdateProgress) {
                            this@UpgradeTask.progress.message = Res.getString(R.string.operation_0320_3)
                            this@UpgradeTask.progress.progressMessage = "${progress.percent}%"
                            this@UpgradeTask.progress.percent = progress.percent
                            publishProgress(this@UpgradeTask.progress)
                        }

                        override fun onUpdateStatusChanged(status: Int, throwable: Throwable?) {
                            if (status == IUpdater.Status.UPDATE_OK) {
                                // Only UPDATE_OK marks the entry completed; TRANSFER_OK and
                                // UPDATING just change the status text.
                                firmwareInfo.completed = true
                            } else if (status == IUpdater.Status.FAIL) {
                                throw RuntimeException(Res.getString(R.string.operation_0320_4))
                            } else if (status == IUpdater.Status.TRANSFER_OK) {
                                progress.message = Res.getString(R.string.operation_0320_5)
                                progress.progressMessage = ""
                                publishProgress(progress)
                            } else if (status == IUpdater.Status.UPDATING) {
                                progress.message = Res.getString(R.string.operation_0320_6)
                                progress.progressMessage = ""
                                publishProgress(progress)
                            } else if (status == IUpdater.Status.ERROR) {
                                if (throwable is UpdateException) {
                                    throw RuntimeException(Res.getString(R.string.operation_0320_7) + throwable.code)
                                } else {
                                    throw RuntimeException(Res.getString(R.string.operation_0320_8))
                                }
                            } else if (status == IUpdater.Status.CANCELLED) {
                                throw CancellationException(Res.getString(R.string.operation_0320_9))
                            }
                        }
                    }
                    // Keys 260 and 177 use the same HDLS2Updater setup: an XLink endpoint at the
                    // aircraft's address with hardware port (2,2) and from/to port 2.
                    if (firmwareInfo.key == 260) {
                        val xlinkDest = XLinkEndPoint(dest.address)
                        xlinkDest.localPort = 0
                        xlinkDest.hwPort = XLinkHSPack.hwPort(2, 2)
                        xlinkDest.fromPort = 2
                        xlinkDest.toPort = 2
                        // The flag is 1 only when the installed version is strictly newer than
                        // 5.0.14; an equal version gives 0.
                        val v = if (firmwareInfo.localVersion > Version.from("5.0.14").toLong()) 1 else 0
                        updater = HDLS2Updater(session, xlinkDest, File(firmwareInfo.downloadSavePath), v, listener)
                    } else if (firmwareInfo.key == 177) {
                        val xlinkDest = XLinkEndPoint(dest.address)
                        xlinkDest.localPort = 0
                        xlinkDest.hwPort = XLinkHSPack.hwPort(2, 2)
                        xlinkDest.fromPort = 2
                        xlinkDest.toPort = 2
                        val v = if (firmwareInfo.localVersion > Version.from("5.0.14").toLong()) 1 else 0
                        updater = HDLS2Updater(session, xlinkDest, File(firmwareInfo.downloadSavePath), v, listener);
                    } else if (firmwareInfo.key == 257 || firmwareInfo.key == 259) {
                        val xlinkDest = XLinkEndPoint(dest.address)
                        xlinkDest.localPort = 0
                        xlinkDest.hwPort = XLinkHSPack.hwPort(2, 2)
                        xlinkDest.fromPort = 2
                        xlinkDest.toPort = 2
                        xlinkDest.packetType = 0x01
                        if (SessionManager.getLocalSession() is WiFiSession) {
                            val updaterFile = File(firmwareInfo.downloadSavePath)
                            updater = FCXLinkFirmwareUpdater(
                                session,
                                xlinkDest,
                                updaterFile,
                                listener
                            )
                        } else {
                            updater = FCXLinkFirmwareUpdater(
                                session,
                                dest,
                                File(firmwareInfo.downloadSavePath),
                                listener
                            )
                        }
                    } else {
                        // Any other key falls back to FCFirmwareUpdater, which also receives
                        // downloadSaveFile.
                        updater = FCFirmwareUpdater(session, dest, File(firmwareInfo.downloadSavePath), firmwareInfo.downloadSaveFile, listener)
                    }
                    updater?.start()
                } else {
                    throw RuntimeException(Res.getString(R.string.operation_0228_238))
                }
                // The post action runs after updater.start(), once for each firmware entry; types
                // other than WAIT and DELAY do nothing.
                when (firmwareInfo.postAction.type) {
                    FirmwareUpgradeInfo.PostAction.TYPE_WAIT -> {
                        val time = System.currentTimeMillis()
                        val endTime = time + firmwareInfo.postAction.waitTime
                        progress.message = Res.getString(R.string.operation_0320_10)
                        progress.progressMessage = ""
                        publishProgress(progress)
                        // Elapsed share of waitTime as a whole percent clamped to 0..100, counted
                        // from time. For example, 15000 ms elapsed of a 60000 ms wait gives 25,
                        // and a zero wait gives 0, which avoids dividing by zero.
                        val maxRate = { if (firmwareInfo.postAction.waitTime == 0L) {
                            0L
                        } else {
                            Math.max(Math.min((System.currentTimeMillis() - time) * 100 / firmwareInfo.postAction.waitTime, 100L), 0L)
                        } }

                        // endTime and time are fixed before this sleep, so waitTimeBefore uses up
                        // part of the wait window. With a 30000 ms wait and 10000 ms before, the
                        // loop runs about 20 s and starts near 33%.
                        Thread.sleep(firmwareInfo.postAction.waitTimeBefore)

                        while (endTime - System.currentTimeMillis() > 0) {
                            progress.message = Res.getString(R.string.operation_0320_10)
                            progress.progressMessage = ((endTime - System.currentTimeMillis()) / 1000).toString()
                            progress.percent = maxRate().toInt()
                            progress.progressMessage = ((System.currentTimeMillis() - time) / 1000).toString() + Res.getString(R.string.common_unit_second)
                            publishProgress(progress)
                            // For these keys the wait ends as soon as waitXLink reports that the
                            // aircraft answers; each probe can add its own command time to the 500
                            // ms poll.
                            if (firmwareInfo.key == 257 || firmwareInfo.key == 259 || firmwareInfo.key == 177) {
                                //飞机已能响应XLink命令时提前结束等待
                                if (waitXLink()) {
                                    break
                                }
                            }
                            Thread.sleep(500)
                        }
                        Log.d("UavUpgrade","升级完成！！！！！！！！！！！")
                    }

                    FirmwareUpgradeInfo.PostAction.TYPE_DELAY -> {
                        // A plain fixed pause: the message is republished every 500 ms until
                        // delayTime has passed, with no early exit.
                        val endTime = System.currentTimeMillis() + firmwareInfo.postAction.delayTime
                        while (System.currentTimeMillis() < endTime) {
                            progress.message = Res.getString(R.string.operation_0320_11)
                            progress.progressMessage = ""
                            publishProgress(progress)
                            Thread.sleep(500)
                        }
                    }
                }
            }
        }

        /**
         * Clearing running first stops the loop before the next firmware, and stop() ends the
         * current updater, before the base class's own cancellation runs.
         */
        override fun cancel() {
            running = false
            updater?.stop()
            super.cancel()
        }
    }

    /**
     * Supplies no Animation object of its own for any transit, enter or nextAnim value.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return null
    }
}
