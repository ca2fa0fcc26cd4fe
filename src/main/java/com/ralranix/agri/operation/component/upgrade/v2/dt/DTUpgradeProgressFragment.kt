/*
 * Runs a firmware upgrade for each entry the host activity selected and shows its progress on
 * screen. The host must implement IFirmwareUpgradeController. It is picked up in onAttach and
 * supplies the UpgradeContext and the result pages. onResume builds an UpgradeTask, and onPause
 * cancels it. For each entry the task downloads the file, writes it to storage and starts an
 * updater over the local session. It then optionally waits or delays, publishing one shared
 * UpgradeProgress object that the progress callback copies into the views.
 */
package com.ralranix.agri.operation.component.upgrade.v2.dt

import android.content.Context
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
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateException
import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.agri.operation.session.update.fc.FCFirmwareUpdater
import com.ralranix.agri.operation.session.update.fc.FCXLinkFirmwareUpdater
import com.ralranix.cloud.Cloud
import java.io.File
import java.util.concurrent.CancellationException

class DTUpgradeProgressFragment : BaseFragment() {
    /**
     * Null until the first onResume, then replaced with a fresh task on every resume.
     */
    private var task: SimpleTask<UpgradeProgress, Unit>? = null
    /**
     * Assigned only when the host context implements the controller; otherwise the first access in
     * onResume throws UninitializedPropertyAccessException.
     */
    private lateinit var controller: IFirmwareUpgradeController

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

        // The task is rebuilt on each resume, and the previous one was cancelled in onPause, so
        // returning to the screen restarts from the first selected entry.
        task = UpgradeTask(controller.getUpgradeContext())
                .onProgress(object : SimpleTask.Action<UpgradeProgress> {
                    override fun call(value: UpgradeProgress) {
                        // The task can report after the fragment is detached; without this guard
                        // the view!! calls below would throw.
                        if (!isAdded) return
                        view!!.findViewById<TextView>(R.id.tv_firmware_title).text = value.name
                        view!!.findViewById<TextView>(R.id.tv_firmware_version).text = value.versionString
                        view!!.findViewById<TextView>(R.id.tv_firmware_desc).text = value.upgradeInfo?.description
                                ?: ""
                        view!!.findViewById<TextView>(R.id.tv_message).text = value.message
                        view!!.findViewById<TextView>(R.id.tv_progress_info).text = value.progressMessage
                        // Only onUpdateProgress changes percent, so the bar keeps the last entry's
                        // value until the next transfer reports.
                        view!!.findViewById<ProgressBar>(R.id.pb_progress).progress = value.percent
                    }
                })
                .onSuccess(object : SimpleTask.Action<Unit> {
                    override fun call(value: Unit) {
                        if (!isAdded) return

                        val uc = controller.getUpgradeContext()
                        if (uc.selected.size == 1 && uc.selected.first().key == 136) {
                            controller.showResultPage(R.drawable.base_ic_status_success_large, Res.getString(R.string.operation_firmware_update_transmission_completed), "")
                        } else {
                            controller.showResultPage(R.drawable.base_ic_status_success_large, Res.getString(R.string.operation_firmware_update_transmission_completed), "")
                        }
                    }
                })
                .onError(object : SimpleTask.Action<Throwable> {
                    override fun call(value: Throwable) {
                        if (!isAdded) return

                        value.printStackTrace()

                        controller.getUpgradeContext().selected.forEach {
                            if (it.key != 136 && it.completed)
                                return@forEach
                        }

                        // Any throwable that reaches onError, including the exceptions built in
                        // run, ends on this error page.
                        controller.showResultPage(R.drawable.base_ic_status_error_large, Res.getString(R.string.operation_0228_378), "")
                    }
                })
        task!!.start()
    }

    override fun onPause() {
        super.onPause()

        // cancel clears the loop flag and stops the active updater before the base cancel.
        if (task != null && task!!.isRunning) {
            task?.cancel()
        }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return null
    }

    /**
     * Each task creates a single instance of this class, mutates it and republishes it. Fields are
     * never reset between entries, so progressMessage and percent carry over until overwritten.
     */
    class UpgradeProgress {
        var upgradeInfo: FirmwareUpgradeInfo? = null
        var name = ""
        var versionString = ""

        var message = ""
        /**
         * Holds either the transfer percentage, such as "42%", or the remaining seconds of a wait.
         */
        var progressMessage = ""
        var percent = 0
    }

    inner class UpgradeTask(val upgradeContext: UpgradeContext) : SimpleTask<UpgradeProgress, Unit>() {
        private var updater: IUpdater? = null
        /**
         * Volatile so that the false written by cancel on another thread is seen by the loop in
         * run.
         */
        @Volatile
        private var running = false
        private var progress: UpgradeProgress
                = UpgradeProgress()

        override fun run() {
            running = true

            // Throws ClassCastException if the context is not a DTUpgradeContext, and
            // RuntimeException if it has no endpoint, before any entry is touched.
            val endpoint = (upgradeContext as DTUpgradeContext).endpoint ?: throw RuntimeException("endpoint不存在")

            var idx = 0
            // The check inside forEach only skips the body of each entry, so after cancel the loop
            // still walks the remaining entries but does no work on them.
            upgradeContext.selected.forEach { fi ->
                if (!running) return@forEach
                idx++

                progress.upgradeInfo = fi
                // For the third of five entries this reads "<name> (3/5)".
                progress.name = "${fi.name} ($idx/${upgradeContext.selected.size})"
                progress.versionString = "${Res.getString(R.string.common_version)}: ${fi.serverVersionString}"
                publishProgress(progress)

                progress.message = Res.getString(R.string.operation_firmware_update_download_firmware)
                publishProgress(progress)

                // execute() runs the download synchronously on the task's thread. A non-successful
                // response becomes an exception whose message ends in "H" plus the HTTP code, e.g.
                // "H404".
                val response = Cloud.FCFIRMWARE.downloadFirmware(fi.downloadFileUrl).execute()
                if (response.isSuccessful) {
                    try {
                        // A false return and any exception thrown while writing both end in the
                        // same message; the underlying exception is not kept.
                        if (!FileUtils.writeFileToSDCard(response.body()!!, fi)) {
                            throw  RuntimeException()
                        }
                    } catch (e: Exception) {
                        throw  RuntimeException(Res.getString(R.string.operation_0320_2))
                    }
                } else {
                    throw RuntimeException("${Res.getString(R.string.operation_0320_1)} H${response.code()}")
                }

                // The session is checked only after the download, so a closed session fails the
                // entry after its file has already been fetched.
                val session = SessionManager.getLocalSession()
                if (session == null || !session.isOpened) {
                    throw RuntimeException(Res.getString(R.string.operation_0228_238))
                }
                // UPDATE_OK marks the entry completed, which onError later reads. FAIL, ERROR and
                // CANCELLED throw from inside this callback, and ERROR appends the UpdateException
                // code when there is one.
                val listener = object : OnUpdateListener {
                    override fun onUpdateStatusChanged(status: Int, e: Throwable?) {
                        if (status == IUpdater.Status.UPDATE_OK) {
                            fi.completed = true
                        } else if (status == IUpdater.Status.FAIL) {
                            throw RuntimeException(Res.getString(R.string.operation_0320_4))
                        } else if (status == IUpdater.Status.ERROR) {
                            if (e is UpdateException) {
                                throw RuntimeException("${Res.getString(R.string.operation_0320_7)}${e.code}")
                            } else {
                                throw RuntimeException(Res.getString(R.string.operation_0320_8))
                            }
                        } else if (status == IUpdater.Status.CANCELLED) {
                            throw CancellationException(Res.getString(R.string.operation_0320_9))
                        }
                    }

                    override fun onUpdateProgress(progress: UpdateProgress) {
                        // The parameter named progress shadows the task field, hence the qualified
                        // receiver.
                        this@UpgradeTask.progress.message = Res.getString(R.string.operation_0228_239)
                        this@UpgradeTask.progress.progressMessage = "${progress.percent}%"
                        this@UpgradeTask.progress.percent = progress.percent
                        publishProgress(this@UpgradeTask.progress)
                    }
                }

                // Entries with key 136 use FCXLinkFirmwareUpdater. Over a WiFiSession it gets a
                // new endpoint at the same address, with local port 0, from/to ports 2 and packet
                // type 1; otherwise it gets the context endpoint unchanged. Every other key uses
                // FCFirmwareUpdater, which also receives downloadSaveFile.
                if (fi.key == 136) {
                    if (SessionManager.getLocalSession() is WiFiSession) {
                        var epRemote = XLinkEndPoint(endpoint.address)
                        epRemote.localPort = 0
                        epRemote.hwPort = XLinkHSPack.hwPort(2, 2)
                        epRemote.fromPort = 2
                        epRemote.toPort = 2
                        epRemote.packetType = 1

                        updater = FCXLinkFirmwareUpdater(session, epRemote, File(fi.downloadSavePath), listener)
                    } else {
                        updater = FCXLinkFirmwareUpdater(session, endpoint, File(fi.downloadSavePath), listener)
                    }
                } else {
                    updater = FCFirmwareUpdater(session, endpoint, File(fi.downloadSavePath), fi.downloadSaveFile, listener)
                }

                updater?.start()

                // Any other post-action type moves straight on to the next entry.
                when (fi.postAction.type) {
                    FirmwareUpgradeInfo.PostAction.TYPE_WAIT -> {
                        // The deadline is fixed before the waitTimeBefore sleep, so that sleep is
                        // part of waitTime. With waitTime 60000 and waitTimeBefore 10000, the
                        // countdown starts near 50 seconds. Integer division shows 49999 ms as
                        // "49".
                        val time = System.currentTimeMillis() + fi.postAction.waitTime
                        progress.message = Res.getString(R.string.operation_0320_10)
                        progress.progressMessage = ""
                        publishProgress(progress)

                        Thread.sleep(fi.postAction.waitTimeBefore)

                        while (time - System.currentTimeMillis() > 0) {
                            progress.message = Res.getString(R.string.operation_0320_10)
                            progress.progressMessage = "${(time - System.currentTimeMillis()) / 1000}"
                            publishProgress(progress)

                            // Entries with key 136 probe the remote on each tick and leave the
                            // wait as soon as it answers. The probe's own 500 ms timeout adds to
                            // each tick.
                            if (fi.key == 136) {
                                if (waitXLink()) {
                                    break
                                }
                            }

                            Thread.sleep(500)
                        }
                    }
                    FirmwareUpgradeInfo.PostAction.TYPE_DELAY -> {
                        val time = System.currentTimeMillis() + fi.postAction.delayTime
                        // Republishes the same message every 500 ms until delayTime has passed;
                        // unlike the wait branch, it shows no countdown.
                        while (System.currentTimeMillis() < time) {
                            progress.message = Res.getString(R.string.operation_0320_11)
                            progress.progressMessage = ""
                            publishProgress(progress)

                            Thread.sleep(500)
                        }
                    }
                }
            }
        }

        override fun cancel() {
            // Clearing the flag first means the loop skips later entries even if the updater's
            // stop returns early.
            running = false
            updater?.stop()

            super.cancel()
        }
    }

    // Probes the remote over XLink; true once it answers.
    fun waitXLink(): Boolean {
        // The session is looked up again on each call, so a session that has closed since the
        // upgrade started yields false rather than an exception.
        val session = SessionManager.getLocalSession()
        if (session != null) {
            val endpoint = (controller.getUpgradeContext() as DTUpgradeContext).endpoint.address

            val epRemote = XLinkEndPoint(endpoint)

            try {
                // A single attempt with a 500 ms timeout and no retry. Reading result forces the
                // call to complete, but its value is ignored, so any reply counts as an answer and
                // any exception, timeout included, returns false.
                session.call(XLinkHSCommands.readRemoteConfig(0x24, 0x04, true))
                        .setTo(epRemote).timeout(500).retry(0).execute().result

                return true
            } catch (e: Exception) {
                println(e.message.toString())
                return false
            }
        } else {
            return false
        }
    }
}
