/*
 * Runs firmware transfers for each selected firmware entry on a background task and shows their
 * progress on screen. When the transfers finish or fail, it hands the outcome to the host's
 * controller as a result page. onResume builds an UpgradeTask from the controller's
 * UpgradeContext, wires progress, success and error callbacks to it, and starts it; onPause
 * cancels it. The task walks the selected entries in order. For each entry it downloads the file
 * unless it is local, picks an updater by the entry's key and the session type, starts it, then
 * runs the entry's post action. A single UpgradeProgress object is changed in place and
 * republished after each step.
 */
package com.ralranix.agri.operation.component.upgrade.v2.wg

import android.content.Context
import android.util.Log
import android.view.animation.Animation
import android.widget.ProgressBar
import android.widget.TextView
import com.xa.xdk.common.Res
import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.component.upgrade.v2.FileUtils
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo
import com.ralranix.agri.operation.component.upgrade.v2.IFirmwareUpgradeController
import com.ralranix.agri.operation.component.upgrade.v2.UpgradeContext
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.session.RCSession
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateException
import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.agri.operation.session.update.wg.WGFirmwareUpdater
import com.ralranix.agri.operation.session.update.wg.WGXLinkFirmwareUpdater
import com.ralranix.agri.operation.session.update.wg.WGXLinkEndPointFirmwareUpdater
import com.ralranix.cloud.Cloud
import java.io.File

/**
 * Needs a host that implements IFirmwareUpgradeController, which supplies the entries to upgrade
 * and shows the final result page.
 */
class WGUpgradeProgressFragment : BaseFragment() {

    /**
     * Set only in onAttach when the host implements the interface; otherwise the first access in
     * onResume throws UninitializedPropertyAccessException.
     */
    private lateinit var controller: IFirmwareUpgradeController
    /**
     * Null until the first onResume; it is replaced by a fresh task on every resume.
     */
    private var task: SimpleTask<UpgradeProgress, Unit>? = null
    override fun getLayoutId(): Int {
        return R.layout.operation_firmware_upgrade_progress
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IFirmwareUpgradeController) {
            controller = context
        }
    }

    override fun onResume() {
        super.onResume()
        val context = controller.getUpgradeContext()
        // Because onPause cancels the task and this builds a new one, a resume starts again from
        // the first selected entry.
        task = UpgradeTask(context).onProgress(object : SimpleTask.Action<UpgradeProgress> {
            override fun call(progress: UpgradeProgress) {
                // Callbacks can arrive after the fragment is detached; without this check
                // requireView would throw.
                if (!isAdded) {
                    return
                }
                requireView().findViewById<TextView>(R.id.tv_firmware_title).setText(progress.name)
                requireView().findViewById<TextView>(R.id.tv_firmware_version)
                    .setText(progress.versionString)
                requireView().findViewById<TextView>(R.id.tv_firmware_desc)
                    .setText(progress.upgradeInfo?.description ?: "")
                requireView().findViewById<TextView>(R.id.tv_message).setText(progress.message)
                requireView().findViewById<TextView>(R.id.tv_progress_info)
                    .setText(progress.progressMessage)
                requireView().findViewById<ProgressBar>(R.id.pb_progress).progress =
                    progress.percent
            }
        }).onSuccess(object : SimpleTask.Action<Unit> {
            override fun call(result: Unit) {
                if (!isAdded) {
                    return
                }
                val context = controller.getUpgradeContext()
                // A single selected entry with key 0x82 gets the success page with an empty detail
                // text; every other selection gets the success page with a fixed restart
                // instruction.
                if (context.selected.size == 1 && (context.selected.first().key == 0x82 || context.selected.first().key == 0x82)) {
                    controller.showResultPage(
                        R.drawable.base_ic_status_success_large,
                        Res.getString(R.string.operation_firmware_update_transmission_completed),
                        ""
                    )
                } else {
                    controller.showResultPage(
                        R.drawable.base_ic_status_success_large,
                        Res.getString(R.string.operation_firmware_update_transmission_completed),
                        "请重启背夹，背夹会自动进入固件升级状态，升级过程时间较长，请耐心等待，升级过程中切勿断电。"
                    )
                }
            }
        }).onError(object : SimpleTask.Action<Throwable> {
            override fun call(error: Throwable) {
                if (!isAdded) {
                    return
                }
                error.printStackTrace()
                val context = controller.getUpgradeContext()
                var completeCount = 0
                // Counts entries that the update listener marked completed, ignoring key 0x82.
                // Example: three entries where the first finished and the second threw gives a
                // count of 1, so the warning page is shown.
                context.selected.forEach {
                    if (it.key != 0x82 && it.key != 0x82 && it.completed) {
                        completeCount++
                    }
                }
                // If at least one transfer finished, a partial-failure warning is shown; otherwise
                // the error page is shown.
                if (completeCount > 0) {
                    controller.showResultPage(
                        R.drawable.base_ic_status_warning_large,
                        "部分固件传输失败",
                        "已传输完毕的固件将会在背夹重启后升级，传输失败的固件将不会升级。\n\n请重启背夹，背夹会自动进入固件升级状态，升级过程时间较长，请耐心等待，升级过程中切勿断电。"
                    )
                } else {
                    controller.showResultPage(
                        R.drawable.base_ic_status_error_large,
                        Res.getString(R.string.operation_0228_378),
                        "请检查背夹开机状态，检查通信状态，确认正确通信后，再尝试固件升级。"
                    )
                }
            }
        })
        task?.start()
    }

    override fun onPause() {
        super.onPause()
        // Cancelling stops the loop between entries and stops the current updater.
        if (task != null && task?.isRunning == true) {
            task?.cancel()
        }
    }

    /**
     * An inner class, so it can call the fragment's checkPostActionWaitCondition while waiting.
     */
    inner class UpgradeTask(val upgradeContext: UpgradeContext) :
        SimpleTask<UpgradeProgress, Unit>() {
        @Volatile
        private var running = false
        /**
         * Kept as a field so cancel can stop whichever updater is active.
         */
        private var updater: IUpdater? = null

        override fun run() {
            runUpgrades()
        }

        /**
         * Any exception thrown here ends the run, so the remaining entries are not attempted.
         */
        protected fun runUpgrades() {
            running = true
            var index = 0
            for (upgradeFile in upgradeContext.selected) {
                // Checked only at the start of each entry, not during a download or a post action.
                if (!running)
                    break
                progress.upgradeInfo = upgradeFile
                // The index is 1-based, so the second of three entries is labelled "name (2/3)".
                index++
                progress.name =
                    upgradeFile.name + " (" + index + "/" + upgradeContext.selected.size + ")"
                progress.versionString =
                    Res.getString(R.string.common_version) + ": " + upgradeFile.serverVersionString
                publishProgress(progress)
                if (upgradeFile.useLocalFile) {
                    Log.d("DEBUG", "本地固件文件")
                } else {
                    progress.message =
                        Res.getString(R.string.operation_firmware_update_download_firmware)
                    publishProgress(progress)
                    // The download runs synchronously on the task's thread. A non-success response
                    // becomes a message ending in " H" plus the HTTP code, for example " H404".
                    val res = Cloud.FCFIRMWARE.downloadFirmware(upgradeFile.downloadFileUrl)
                    val result = res.execute()
                    if (!result.isSuccessful) {
                        throw RuntimeException(Res.getString(R.string.operation_0320_1) + " H" + result.code())
                    } else {
                        try {
                            // A false return and any exception while writing are both turned into
                            // the same message, so the underlying cause is not kept.
                            if (!FileUtils.writeFileToSDCard(result.body(), upgradeFile)) {
                                throw RuntimeException()
                            }
                        } catch (e: Exception) {
                            throw RuntimeException(Res.getString(R.string.operation_0320_2))
                        }
                    }
                }
                // A local session that is missing or not opened makes the else branch throw and
                // ends the run.
                val session = SessionManager.getLocalSession()
                if (session?.isOpened == true) {
                    val listener = object : OnUpdateListener {
                        override fun onUpdateProgress(progress: UpdateProgress) {
                            // This needs the qualified this@UpgradeTask because the parameter
                            // named progress hides the task's field.
                            this@UpgradeTask.progress.message =
                                Res.getString(R.string.operation_0228_239)
                            this@UpgradeTask.progress.progressMessage =
                                "${progress.percent}%"
                            this@UpgradeTask.progress.percent = progress.percent
                            publishProgress(this@UpgradeTask.progress)

                        }

                        // UPDATE_OK sets the completed flag that the error callback counts. FAIL,
                        // ERROR and CANCELLED throw from inside the callback, and ERROR with an
                        // UpdateException appends its code to the message.
                        override fun onUpdateStatusChanged(status: Int, throwable: Throwable?) {
                            if (status == IUpdater.Status.UPDATE_OK) {
                                upgradeFile.completed = true
                            } else if (status == IUpdater.Status.FAIL) {
                                throw RuntimeException(Res.getString(R.string.operation_0320_4))
                            } else if (status == IUpdater.Status.ERROR) {
                                if (throwable is UpdateException) {
                                    throw RuntimeException(
                                        Res.getString(
                                            R.string.operation_0320_7
                                        ) + "${throwable.code}"
                                    )
                                } else {
                                    throw RuntimeException(Res.getString(R.string.operation_0320_8))
                                }
                            } else if (status == IUpdater.Status.CANCELLED) {
                                throw java.util.concurrent.CancellationException(
                                    Res.getString(
                                        R.string.operation_0320_9
                                    )
                                )
                            }
                        }
                    }
                    // Cleared per entry, so a key that matches neither branch leaves it null;
                    // start is then skipped and cancel stops nothing.
                    updater = null
                    // Both branches cast upgradeContext to WGUpgradeContext; any other context
                    // type throws ClassCastException here.
                    if (upgradeFile.key == 0x0F4240) {
                        updater = WGFirmwareUpdater(
                            1,
                            session,
                            (upgradeContext as WGUpgradeContext).endpoint,
                            File(upgradeFile.downloadSavePath),
                            listener
                        )
                    } else if (upgradeFile.key == 0x0F4241) {
                        // An RCSession updates through the session alone. Any other session
                        // targets a DLSMeshEndPoint built from the context endpoint's address.
                        if (session is RCSession) {
                            Log.d("DEBUG", "RCSession updater is WGXLinkFirmwareUpdater")
                            updater =
                                WGXLinkFirmwareUpdater(
                                    session,
                                    File(upgradeFile.downloadSavePath),
                                    listener
                                )
                        } else {
                            Log.d("DEBUG", "UnRCSession updater is WGXLinkEndPointFirmwareUpdater")
                            val ep =
                                DLSMeshEndPoint((upgradeContext as WGUpgradeContext).endpoint.address)
                            Log.d("DEBUG", ep.toString())
                            updater =
                                WGXLinkEndPointFirmwareUpdater(
                                    session,
                                    ep,
                                    File(upgradeFile.downloadSavePath),
                                    listener
                                )
                        }
                    }
                    updater?.start()
                    // 1: count down a fixed delay; 2: poll the local session until it answers or the wait time runs out
                    when (upgradeFile.postAction.type) {
                        FirmwareUpgradeInfo.PostAction.TYPE_DELAY -> {
                            // Rounds the delay up to whole seconds: 2500 ms gives 2, and the 500
                            // ms remainder makes it 3.
                            var time = upgradeFile.postAction.delayTime / 1000
                            if (upgradeFile.postAction.delayTime % 1000 > 0) {
                                time++
                            }
                            // The inclusive range runs time+1 steps of one second each. With time
                            // 3 the percents are 0, 33, 66 and 100 by integer division, over about
                            // 4 s. With time 0 there is a single step at 100.
                            for (i in 0..time) {
                                val percent = if (time > 0) (i * 100 / time).toInt() else 100
                                progress.message =
                                    Res.getString(R.string.operation_0320_11)
                                progress.progressMessage = "$percent%"
                                progress.percent = percent
                                publishProgress(progress)
                                Thread.sleep(1000)
                            }
                        }
                        FirmwareUpgradeInfo.PostAction.TYPE_WAIT -> {
                            // The deadline is fixed before the waitTimeBefore sleep, so that sleep
                            // uses up part of waitTime. For example, waitTime 10000 and
                            // waitTimeBefore 3000 leave about 7 s of polling.
                            val timeout = System.currentTimeMillis() + upgradeFile.postAction.waitTime
                            progress.message = Res.getString(R.string.operation_0320_10)
                            progress.progressMessage = ""
                            publishProgress(progress)
                            Thread.sleep(upgradeFile.postAction.waitTimeBefore)
                            // Polls every 500 ms until a status call succeeds or the deadline
                            // passes. Reaching the deadline is not treated as an error.
                            while (timeout - System.currentTimeMillis() > 0) {
                                progress.message =
                                    Res.getString(R.string.operation_0320_10)
                                progress.progressMessage =
                                    ((timeout - System.currentTimeMillis()) / 1000).toString()
                                publishProgress(progress)
                                if (checkPostActionWaitCondition())
                                    break
                                Thread.sleep(500)
                            }
                        }
                    }
                } else {
                    throw RuntimeException(Res.getString(R.string.operation_0228_238))
                }
            }
        }

        /**
         * Clears the flag before stopping the updater and cancelling the base task, so the loop
         * will not begin another entry.
         */
        override fun cancel() {
            running = false
            updater?.stop()
            super.cancel()
        }

        /**
         * Shared by every publishProgress call. Fields set for one entry, such as percent, stay
         * until a later step overwrites them.
         */
        var progress = UpgradeProgress()
    }

    /**
     * Sends the status command with a 500 ms timeout and no retries. It returns true only if
     * execute completes without throwing, and false when there is no local session.
     */
    fun checkPostActionWaitCondition(): Boolean {
        SessionManager.getLocalSession()?.let {
            return try {
                it.call(CommandManager.rcCommand.status).timeout(500).retry(0).execute()
                true
            } catch (e: Exception) {
                println(e.message.toString())
                false
            }
        }
        return false
    }

    /**
     * Mutable holder whose fields the progress callback copies into the views.
     */
    class UpgradeProgress {
        var percent: Int = 0
        var upgradeInfo: FirmwareUpgradeInfo? = null
        var name: String = ""
        var versionString: String = ""
        var message: String = ""
        var progressMessage: String = ""
    }

    /**
     * Returning null means this fragment supplies no Animation for its transitions.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return null
    }
}
