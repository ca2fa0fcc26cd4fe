/*
 * Runs the selected firmware items one after another on a background SimpleTask and mirrors its
 * progress into the fragment's views. onResume builds an UpgradeTask from the host controller's
 * UpgradeContext, wires its progress, success and error callbacks to the text views, the progress
 * bar and the controller's result page, and starts it; onPause cancels it. For each item the task
 * downloads the file unless it is local and requires an opened local session. It then picks an
 * updater by the item's key, starts it, and runs the item's post action: either a timed countdown
 * or polling the device with a status command. One UpgradeProgress object is refilled and
 * published at every step, and the items the updater marked completed decide between the warning
 * and error pages on failure.
 */
package com.ralranix.agri.operation.component.upgrade.v2.rc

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
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack
import com.ralranix.agri.operation.session.session.RCSession
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateException
import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.agri.operation.session.update.rc.ACS2XRTKFirmwareUpdater
import com.ralranix.agri.operation.session.update.rc.RCFirmwareUpdater
import com.ralranix.agri.operation.session.update.rc.RCXLinkFirmwareUpdater
import com.ralranix.agri.operation.session.update.rc.RCXLinkEndPointFirmwareUpdater
import com.ralranix.cloud.Cloud
import java.io.File
import java.util.concurrent.CancellationException

class RCUpgradeProgressFragment : BaseFragment() {
    /**
     * Kept so onPause can cancel the task started by the latest onResume; it is replaced on every
     * resume.
     */
    private var task: SimpleTask<UpgradeProgress, Unit>? = null
    /**
     * Set only in onAttach, and only when the host context implements IFirmwareUpgradeController;
     * onResume reads it, so with any other host that access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var controller: IFirmwareUpgradeController

    override fun getLayoutId(): Int {
        return R.layout.operation_firmware_upgrade_progress
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IFirmwareUpgradeController) {
            controller = context;
        }
    }

    override fun onResume() {
        super.onResume()

        // A new task is built on every resume and walks the whole selected list from the first
        // item, so a pause followed by a resume starts the sequence over.
        val task = UpgradeTask(controller.getUpgradeContext())
            .onProgress {
                // Skips view updates once the fragment is no longer added, so requireView is not
                // reached for a detached fragment.
                if (!isAdded) return@onProgress
                requireView().findViewById<TextView>(R.id.tv_firmware_title).text = it.name
                requireView().findViewById<TextView>(R.id.tv_firmware_version).text = it.versionString
                val desc = it.upgradeInfo?.description ?: ""
                requireView().findViewById<TextView>(R.id.tv_firmware_desc).text = desc
                requireView().findViewById<TextView>(R.id.tv_message).text = it.message
                requireView().findViewById<TextView>(R.id.tv_progress_info).text = it.progressMessage
                val bar = requireView().findViewById<ProgressBar>(R.id.pb_progress)
                // The delay post action publishes values from 0 to 100; during a transfer the
                // updater's percent is passed through unchanged.
                bar.progress = it.percent
            }
            .onSuccess {
                if (!isAdded) return@onSuccess
                val upgradeContext  = controller.getUpgradeContext()

                // A single firmware of key 130 gets no follow-up hint
                if(upgradeContext.selected.size == 1 &&
                    upgradeContext.selected.first().key == 130){
                    controller.showResultPage(R.drawable.base_ic_status_success_large,
                        Res.getString(R.string.operation_firmware_update_transmission_completed),
                        "")
                }else{
                    // Any other selection, including several items of which one has key 130, gets
                    // the follow-up hint as the third argument.
                    controller.showResultPage(
                        R.drawable.base_ic_status_success_large,
                        Res.getString(R.string.operation_firmware_update_transmission_completed),
                        Res.getString(R.string.operation_0228_376)
                    )
                }
            }
            .onError {
                if (!isAdded) return@onError

                it.printStackTrace()

                // Counts the items the updater reported UPDATE_OK for before the failure, leaving
                // out key 130; with keys 130 and 131 selected and only 130 completed, the count is
                // 0 and the error page is shown.
                var completeCount = 0
                val upgradeContext  = controller.getUpgradeContext()
                for (upgradeInfo in upgradeContext.selected) {
                    if (upgradeInfo.key == 130) {
                        continue
                    }

                    if (upgradeInfo.completed) {
                        completeCount++
                    }
                }

                // At least one counted item done gives the warning page; none gives the error
                // page.
                if (completeCount > 0) {
                    controller.showResultPage(
                        R.drawable.base_ic_status_warning_large,
                        Res.getString(R.string.operation_0228_377),
                        Res.getString(R.string.operation_0228_379)
                    )
                } else {
                    controller.showResultPage(
                        R.drawable.base_ic_status_error_large,
                        Res.getString(R.string.operation_0228_378),
                        Res.getString(R.string.operation_0228_380)
                    )
                }
            }
        this.task = task
        task.start()
    }

    override fun onPause() {
        super.onPause()
        // Copied to a local val so the non-null check and the cancel call see the same task.
        val task = this.task
        if (task != null && task.isRunning) {
            // UpgradeTask.cancel clears running and stops the current updater before SimpleTask's
            // own cancel.
            task.cancel()
        }
    }

    /**
     * Sends a status command with a 500 ms timeout and no retry; returns true only when execute
     * returns without throwing, and false when there is no local session or the call fails. Called
     * from the wait post action in runUpgrade, where it blocks up to the timeout on each poll.
     */
    fun checkPostActionWaitCondition():Boolean {
        var passed: Boolean = false
        val session = SessionManager.getLocalSession();
        if (session != null) {
            try {
                session.call(CommandManager.rcCommand.status).timeout(500).retry(0).execute()
                passed = true
            } catch ( e: java.lang.Exception) {
                println(e.message.toString())
            }
        }
        return passed
    }

    /**
     * Mutable progress snapshot; UpgradeTask reuses one instance, so a field set in an earlier
     * step, such as progressMessage, stays until overwritten.
     */
    class UpgradeProgress {
        var upgradeInfo: FirmwareUpgradeInfo? = null
        var name: String = ""
        var versionString: String = ""
        var message: String = ""
        var progressMessage: String = ""
        var percent: Int = 0
    }

    /**
     * Inner so it can call the fragment's checkPostActionWaitCondition.
     */
    inner class UpgradeTask(val upgradeContext: UpgradeContext) :
        SimpleTask<UpgradeProgress, Unit>() {
        var progress: UpgradeProgress = UpgradeProgress()
        /**
         * Volatile because cancel may run on a different thread from run; it is checked only at
         * the top of each item, so the item in progress is interrupted only through updater.stop.
         */
        @Volatile
        private var running: Boolean = false
        /**
         * The updater for the item in progress, kept so cancel can stop it; set to null for keys
         * that match no updater.
         */
        private var updater: IUpdater? = null
        override fun run() {
            runUpgrade()
        }

        private fun runUpgrade() {
            val upgradeContext = this.upgradeContext
            running = true
            var i = 0
            for (upgradeInfo in upgradeContext.selected) {
                if (!running) {
                    break
                }
                progress.upgradeInfo = upgradeInfo
                // The pre-increment makes the counter 1-based: the second of three items named X
                // shows X (2/3).
                progress.name = "${upgradeInfo.name} (${++i}/${upgradeContext.selected.size})"
                progress.versionString =
                    Res.getString(R.string.operation_0228_235) + "${upgradeInfo.serverVersionString}"
                publishProgress(progress)
                // Local items skip the download, so the updaters below rely on downloadSavePath
                // already being set for them.
                if (upgradeInfo.useLocalFile) {
                    Log.d("DEBUG", "本地固件文件")
                }else{
                    progress.message = Res.getString(R.string.operation_firmware_update_download_firmware)
                    this@UpgradeTask.publishProgress(progress)
                    // Blocking call on the task thread; downloadFileUrl must be non-null for
                    // non-local items or the !! throws.
                    val response = Cloud.FCFIRMWARE.downloadFirmware(upgradeInfo.downloadFileUrl!!).execute()
                    if (response.isSuccessful) {
                        try {
                            // A false result is turned into an exception, so it and any exception
                            // from the write are both reported with the same message.
                            if (!FileUtils.writeFileToSDCard(response.body()!!, upgradeInfo)) {
                                throw java.lang.RuntimeException()
                            }
                        } catch (e: Exception) {
                            throw java.lang.RuntimeException(Res.getString(R.string.operation_0228_237))
                        }

                    } else {
                        // The HTTP status code is appended to the message, so a 404 response ends
                        // in 404.
                        throw java.lang.RuntimeException(Res.getString(R.string.operation_0228_234) + response.code())
                    }
                }
                val localSession = SessionManager.getLocalSession()
                // Checked after the download, so the session must be open when the transfer
                // starts; otherwise the run stops and later items are not attempted.
                if (localSession == null || !localSession.isOpened) {
                    throw java.lang.RuntimeException(Res.getString(R.string.operation_0228_238))
                }
                // Built per item so that UPDATE_OK marks this loop's upgradeInfo as completed, the
                // flag the error callback counts.
                val listener = object : OnUpdateListener {
                    override fun onUpdateProgress(progress: UpdateProgress) {
                        this@UpgradeTask.progress.message =
                            Res.getString(R.string.operation_0228_239)
                        this@UpgradeTask.progress.progressMessage = "${progress.percent}%"
                        this@UpgradeTask.progress.percent = progress.percent
                        this@UpgradeTask.publishProgress(this@UpgradeTask.progress)
                    }

                    override fun onUpdateStatusChanged(status: Int, error: Throwable?) {
                        when (status) {
                            IUpdater.Status.UPDATE_OK -> {
                                upgradeInfo.completed = true
                            }
                            // Failure statuses become exceptions carrying a localized message;
                            // ERROR appends the UpdateException code when one is given.
                            IUpdater.Status.FAIL -> {
                                throw java.lang.RuntimeException(Res.getString(R.string.operation_0228_240))
                            }
                            IUpdater.Status.ERROR -> {
                                if (error is UpdateException) {
                                    throw java.lang.RuntimeException(Res.getString(R.string.operation_0228_243) + error.code)
                                }
                                throw java.lang.RuntimeException(Res.getString(R.string.operation_0228_241))
                            }
                            IUpdater.Status.CANCELLED -> {
                                // Cancellation is thrown as CancellationException, a type distinct
                                // from the RuntimeException of the failure cases.
                                throw CancellationException(Res.getString(R.string.operation_0228_242))
                            }
                        }

                    }

                }
                // Pick the updater by firmware key; unknown keys leave no updater
                when (upgradeInfo.key) {
                    // These three keys share RCFirmwareUpdater with first argument 1; the next
                    // three use the same class with 6.
                    131,
                    133,
                    137 -> {
                        updater = RCFirmwareUpdater(
                            1,
                            localSession,
                            File(upgradeInfo.downloadSavePath!!),
                            listener
                        )
                    }
                    132,
                    134,
                    138 -> {
                        updater = RCFirmwareUpdater(
                            6,
                            localSession,
                            File(upgradeInfo.downloadSavePath!!),
                            listener
                        )
                    }
                    140 -> {
                        // The local endpoint gets fixed hardware, target, source and local ports
                        // before it is passed to the updater.
                        val port = XLinkEndPoint.getLocal().apply {
                            this.hwPort = XLinkHSPack.hwPort(2, 8)
                            this.toPort = 8
                            this.fromPort = 2
                            this.localPort = 0
                        }

                        this.updater = ACS2XRTKFirmwareUpdater(
                            0,
                            localSession,
                            port,
                            File(upgradeInfo.downloadSavePath!!),
                            listener
                        )
                    }

                    130,
                    141 -> {
                        // An RCSession gets the updater that takes only the session; any other
                        // session type gets one addressed through a local endpoint with packet
                        // type and local port set.
                        if (localSession is RCSession) {
                            updater = RCXLinkFirmwareUpdater(
                                localSession,
                                File(upgradeInfo.downloadSavePath!!),
                                listener
                            )
                        } else{
                            val port = XLinkEndPoint.getLocal().apply {
                                this.packetType = 0x01
                                this.localPort = 0x02
                            }

                            updater = RCXLinkEndPointFirmwareUpdater(
                                localSession,
                                port,
                                File(upgradeInfo.downloadSavePath!!),
                                listener
                            )
                        }
                    }
                    else -> updater = null
                }
                // Null when the item's key matched no known key; such an item is then
                // not transferred, yet its post-action still runs.
                updater?.start()
                // The post action runs after start returns, whether or not an updater was created.
                if (upgradeInfo.postAction.type == FirmwareUpgradeInfo.PostAction.TYPE_DELAY) {
                    // 后续延迟操作。
                    val duration = upgradeInfo.postAction.delayTime
                    // Milliseconds are rounded up to whole seconds: a delayTime of 2500 gives
                    // total 3.
                    var total = duration / 1000
                    if (duration % 1000 > 0) {
                        total++
                    }

                    // The range is inclusive, so total+1 steps run: with total 3 the percents are
                    // 0, 33, 66 and 100 over four seconds of sleep; a delayTime of 0 gives one
                    // step at 100.
                    for (i in 0..total) {
                        val progress = if (total > 0) (i * 100 / total).toInt() else 100
                        this@UpgradeTask.progress.message =
                            Res.getString(R.string.operation_0228_233)
                        this@UpgradeTask.progress.progressMessage = "$progress%"
                        this@UpgradeTask.progress.percent = progress
                        this@UpgradeTask.publishProgress(this@UpgradeTask.progress)
                        Thread.sleep(1000)
                    }
                } else if (upgradeInfo.postAction.type == FirmwareUpgradeInfo.PostAction.TYPE_WAIT) {
                    // Wait until the device answers again or the wait time runs out
                    var cc = System.currentTimeMillis()+upgradeInfo.postAction.waitTime
                    this@UpgradeTask.progress.message =
                        Res.getString(R.string.operation_0228_390)
                    this@UpgradeTask.progress.progressMessage = ""
                    this@UpgradeTask.publishProgress(this@UpgradeTask.progress)
                    Thread.sleep(upgradeInfo.postAction.waitTimeBefore)
                    while( cc-System.currentTimeMillis()>0){
                        this@UpgradeTask.progress.message =
                            Res.getString(R.string.operation_0228_390)
                        // Remaining time in whole seconds, truncated: 7400 ms left shows 7.
                        this@UpgradeTask.progress.progressMessage = "${(cc-System.currentTimeMillis())/1000}"
                        this@UpgradeTask.publishProgress(this@UpgradeTask.progress)
                        // Each poll can take up to the 500 ms command timeout plus the 500 ms
                        // sleep; a reply ends the wait early, otherwise the loop ends at the
                        // deadline without raising an error.
                        var connected = checkPostActionWaitCondition()
                         if ( connected ){
                             break;
                         }
                        Thread.sleep(500)
                    }
                }
            }
        }

        override fun cancel() {
            // Cleared first so the loop starts no further item once the current updater is
            // stopped.
            this.running = false
            updater?.stop()
            super.cancel()
        }
    }

    /**
     * Returning null gives this fragment no custom transition animation from this hook.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return null
    }
}
