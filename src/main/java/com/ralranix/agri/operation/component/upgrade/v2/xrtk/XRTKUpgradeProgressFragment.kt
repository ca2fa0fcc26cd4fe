/*
 * Runs firmware upgrades for each selected item of an XRTK upgrade context on a background task,
 * and mirrors their progress into this fragment's views. onResume builds an UpgradeTask whose loop
 * does the following for each item: downloads the file unless a local one is used, requires an
 * open local session, picks an updater by the item's key, starts it, then calls the fragment's
 * postAction. The task and the views share one UpgradeProgress object: the task changes its fields
 * and publishes it, and onProgress copies them into the views. onPause cancels a running task, and
 * the task's outcome is routed to the controller's result page.
 */
package com.ralranix.agri.operation.component.upgrade.v2.xrtk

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
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolRetrofit
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateException
import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.agri.operation.session.update.xrtk.XRTKFirmwareUpdater
import com.ralranix.agri.operation.session.update.xrtk.XRTKXLinkFirmwareUpdater
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.cloud.Cloud

import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Requires the host activity to implement IFirmwareUpgradeController, because controller is
 * lateinit and is assigned only in onAttach.
 */
class XRTKUpgradeProgressFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.operation_firmware_upgrade_progress

    /**
     * Mutable holder that the worker thread writes and the progress callback reads; the same
     * instance is republished for every update rather than copied.
     */
    class UpgradeProgress {
        var upgradeInfo: FirmwareUpgradeInfo? = null
        var name = ""
        var percent = 0
        var message = ""
        var progressMessage = ""
        var versionString = ""

        /**
         * Lets code outside the task, such as the fragment's postAction, republish progress
         * through the task.
         */
        var updateAction: (() -> Unit)? = null

        fun update() {
            updateAction?.invoke()
        }
    }

    /**
     * Walks context.selected in order on the task's thread; any exception thrown in run ends the
     * whole batch, so later items are not attempted.
     */
    class UpgradeTask(
        val context: UpgradeContext,
        var progress: UpgradeProgress,
        var postAction: (FirmwareUpgradeInfo, UpgradeProgress) -> Unit
    ) : SimpleTask<UpgradeProgress, Unit>() {
        /**
         * Holds the current item's updater so that cancel can stop it from another thread.
         */
        private var updater: IUpdater? = null
        /**
         * Volatile because cancel writes this flag from a different thread than the one running
         * the loop.
         */
        @Volatile
        private var running = false

        @Throws(IOException::class, InterruptedException::class)
        override fun run() {
            running = true
            // Must be set before postAction calls progress.update(); otherwise those updates would
            // do nothing.
            progress.updateAction = { publishProgress(progress) }
            // The cast throws if the context is not an XRTKUpgradeContext, which fails the task
            // before any item starts.
            val ectx = context as XRTKUpgradeContext
            val ep = ectx.endpoint
            var index = 0
            for (ui: FirmwareUpgradeInfo in context.selected) {
                // The flag is checked only at the start of each item, so a cancel during an item
                // is handled by updater.stop rather than by this check.
                if (running) {
                    progress.upgradeInfo = ui

                    // Index is 1-based, so the second of three items is shown as "name (2/3)".
                    index++
                    progress.name =
                        "${ui.name} ($index/${context.selected.size})"

                    progress.versionString =
                        Res.getString(R.string.operation_0228_235) + ui.serverVersionString

                    if (ui.useLocalFile) {
                        progress.message = Res.getString(R.string.operation_0228_236)
                        publishProgress(progress)
                    } else {
                        progress.message =
                            Res.getString(
                                R.string.operation_firmware_update_download_firmware
                            )
                        publishProgress(progress)

                        // A synchronous call on the worker thread; the body is then written to
                        // disk by FileUtils.
                        val response = Cloud.FCFIRMWARE.downloadFirmware(ui.downloadFileUrl)
                            .execute()

                        if (response.isSuccessful) {
                            try {
                                // A false return and any exception thrown while writing both end
                                // up as the same single message.
                                if (!FileUtils.writeFileToSDCard(response.body(), ui)) {
                                    throw RuntimeException()
                                }
                            } catch (e: Exception) {
                                throw RuntimeException(Res.getString(R.string.operation_0228_237))
                            }
                        } else {
                            // A non-successful response fails the task, with the HTTP status code
                            // appended to the message.
                            throw RuntimeException(Res.getString(R.string.operation_0228_234) + response.code())
                        }
                    }

                    // The session is looked up again for every item, after the download, so a
                    // session lost mid-batch fails at this point.
                    val session: ISession
                    if (SessionManager.getLocalSession() != null) {
                        session = SessionManager.getLocalSession()!!
                    } else {
                        throw RuntimeException(Res.getString(R.string.operation_0228_238))
                    }

                    if (!session.isOpened) {
                        throw RuntimeException(Res.getString(R.string.operation_0228_238))
                    }

                    // Converts updater statuses into the task's outcome: UPDATE_OK marks the item
                    // completed, FAIL and ERROR throw messages (ERROR adds the UpdateException
                    // code when present), and CANCELLED throws CancellationException.
                    val listener = object : OnUpdateListener {
                        override fun onUpdateProgress(prog: UpdateProgress) {
                            progress.message = Res.getString(R.string.operation_0228_239)
                            progress.progressMessage = "${prog.percent}%"
                            progress.percent = prog.percent
                            publishProgress(progress)
                        }

                        override fun onUpdateStatusChanged(status: Int, e: Throwable?) {
                            if (status == IUpdater.Status.UPDATE_OK) {
                                ui.completed = true
                            } else if (status == IUpdater.Status.FAIL) {
                                throw RuntimeException(Res.getString(R.string.operation_0228_240))
                            } else if (status == IUpdater.Status.ERROR) {
                                if (e is UpdateException) {
                                    throw RuntimeException(Res.getString(R.string.operation_0228_243) + e.code)
                                } else {
                                    throw RuntimeException(Res.getString(R.string.operation_0228_241))
                                }
                            } else if (status == IUpdater.Status.CANCELLED) {
                                throw CancellationException(Res.getString(R.string.operation_0228_242))

                            }
                        }
                    }

                    // Key 116 uses the XLink updater. Over a WiFiSession it targets a new
                    // XLinkEndPoint with fixed port settings built from the context endpoint's
                    // address; otherwise it uses the context endpoint as is.
                    if (ui.key == 116) {
                        val endpoint: IEndPoint
                        if (SessionManager.getLocalSession() is WiFiSession) {
                            val point = XLinkEndPoint(ep.address)
                            point.localPort = 0
                            point.hwPort = XLinkHSPack.hwPort(2, 2)
                            point.fromPort = 2
                            point.toPort = 2
                            point.packetType = 1
                            endpoint = point
                        } else {
                            endpoint = ep
                        }
                        updater = XRTKXLinkFirmwareUpdater(
                            session,
                            endpoint,
                            File(ui.downloadSavePath),
                            listener
                        )

                    } else if (ui.key == 114) {
                        // Key 114 passes 2 as the first constructor argument, and every other key
                        // passes 0.
                        updater = XRTKFirmwareUpdater(
                            2,
                            session,
                            ep,
                            File(ui.downloadSavePath),
                            listener
                        )
                    } else {
                        updater = XRTKFirmwareUpdater(
                            0,
                            session,
                            ep,
                            File(ui.downloadSavePath),
                            listener
                        )
                    }

                    // postAction runs on this worker thread right after start returns, so its
                    // sleeps hold the task until that item's wait ends.
                    updater?.start()

                    postAction(ui, progress)

                } else {
                    break
                }
            }
        }

        /**
         * Clearing the flag first stops the next item from starting; then the current updater is
         * stopped before the base cancel.
         */
        override fun cancel() {
            running = false
            updater?.stop()
            super.cancel()
        }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return null
    }

    private lateinit var controller: IFirmwareUpgradeController

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement the interface, controller stays uninitialized and the
        // first access in onResume throws.
        if (context is IFirmwareUpgradeController) {
            controller = context
        }
    }

    private var task: SimpleTask<UpgradeProgress, Unit>? = null

    /**
     * Used only by waitXRTK to build the device-info probe.
     */
    private val api = XRTKProtocolRetrofit().create(XRTKProtocol::class.java)

    /**
     * A new task and a fresh UpgradeProgress are created on every resume, so resuming after a
     * pause runs the loop again from the first selected item.
     */
    override fun onResume() {
        super.onResume()
        task = UpgradeTask(controller.getUpgradeContext(), UpgradeProgress()) { t, p ->
            postAction(t, p)
        }
            .onProgress {
                // Callbacks can arrive after the fragment is detached; this guard keeps
                // requireView from throwing.
                if (!isAdded) {
                    return@onProgress
                }

                requireView().findViewById<TextView>(R.id.tv_firmware_title).text = it.name

                requireView().findViewById<TextView>(R.id.tv_firmware_version).text =
                    it.versionString

                // The description is shown as empty while no item has been set yet.
                requireView().findViewById<TextView>(R.id.tv_firmware_desc).text =
                    it.upgradeInfo?.description ?: ""

                requireView().findViewById<TextView>(R.id.tv_message).text = it.message

                requireView().findViewById<TextView>(R.id.tv_progress_info).text =
                    it.progressMessage

                requireView().findViewById<ProgressBar>(R.id.pb_progress).progress = it.percent
            }
            .onSuccess {
                if (!isAdded) {
                    return@onSuccess
                }
                val ctx = controller.getUpgradeContext()
                // A batch that holds only one item, with key 116, gets a different success text
                // from every other batch.
                if (ctx.selected.size == 1 && ctx.selected.first().key == 116) {
                    controller.showResultPage(
                        R.drawable.base_ic_status_success_large,
                        Res.getString(R.string.operation_firmware_update_transmission_completed),
                        ""
                    )
                } else {
                    controller.showResultPage(
                        R.drawable.base_ic_status_success_large,
                        Res.getString(R.string.operation_0228_228),
                        ""
                    )
                }
            }
            .onError {
                if (!isAdded) {
                    return@onError
                }
                // The error's own message is not shown; the result page always uses the same two
                // strings.
                controller.showResultPage(
                    R.drawable.base_ic_status_error_large,
                    Res.getString(R.string.operation_0228_229),
                    Res.getString(R.string.operation_0228_230)
                )
            }
        task?.start()
    }

    override fun onPause() {
        super.onPause()
        // Cancels only a running task, so pausing after completion does not cancel a finished
        // task.
        if (task?.isRunning == true) {
            task?.cancel()
        }
    }

    /**
     * Probes the device once by sending readRemoteConfig(36, 4, true) to an XLinkEndPoint with
     * localPort 3, using a 500 ms timeout and no retry. It returns true only if the call
     * completes, and false on any exception or when there is no local session.
     */
    fun waitXLink(): Boolean {
        SessionManager.getLocalSession()?.run {
            val ectx = controller.getUpgradeContext() as XRTKUpgradeContext
            val endpoint = ectx.endpoint

            try {
                val ep = XLinkEndPoint(endpoint.address)
                ep.localPort = 3
                val data = call(
                    XLinkHSCommands.readRemoteConfig(36, 4, true))
                    .setTo(ep)
                    .timeout(500)
                    .retry(0)
                    .execute()
                    .result
                println("data !!!!: !!!!!: ${HexString.valueOf(data?.buffer)}")
                return true
            } catch (e: Exception) {
                println("${e.message}")
                return false
            }
        }
        return false
    }

    /**
     * Same probe pattern as waitXLink, but it sends the device-info request to the context
     * endpoint itself: true if the call completes, false on any exception or when there is no
     * local session.
     */
    fun waitXRTK(): Boolean {
        SessionManager.getLocalSession()?.run {
            val ectx = controller.getUpgradeContext() as XRTKUpgradeContext
            val endpoint = ectx.endpoint

            try {
                call(api.deviceInfo)
                    .setTo(endpoint)
                    .timeout(500)
                    .retry(0)
                    .execute()
                return true
            } catch (e: Exception) {
                println("${e.message}")
                return false
            }
        }
        return false
    }

    /**
     * Called from UpgradeTask.run on the worker thread, so its Thread.sleep calls block the task
     * and not the UI.
     */
    fun postAction(task: FirmwareUpgradeInfo, progress: UpgradeProgress) {
        when (task.postAction.type) {
            // Shows elapsed time as a percentage, updated about every 500 ms. With a delayTime of
            // 0, endtime equals the start time and the loop is skipped.
            FirmwareUpgradeInfo.PostAction.TYPE_DELAY -> {
                val time = System.currentTimeMillis()
                val endtime = time + task.postAction.delayTime
                while (System.currentTimeMillis() < endtime) {
                    val p =
                        ((System.currentTimeMillis() - time) * 100 / task.postAction.delayTime).toInt()

                    progress.message = Res.getString(R.string.operation_0228_233)

                    progress.progressMessage = "$p%"

                    progress.percent = p
                    progress.update()
                    Thread.sleep(500)
                }

            }
            // Shows a message, sleeps for waitTimeBefore, then probes roughly every 500 ms until
            // waitTime runs out or the device is judged healthy.
            FirmwareUpgradeInfo.PostAction.TYPE_WAIT -> {
                val endtime =
                    System.currentTimeMillis() + task.postAction.waitTime

                progress.message = Res.getString(R.string.operation_0228_231)
                progress.progressMessage = ""
                progress.update()
                Thread.sleep(task.postAction.waitTimeBefore)

                // the device counts as healthy after five consecutive successful replies
                var ok = 0
                while (endtime - System.currentTimeMillis() > 0) {
                    progress.message = Res.getString(R.string.operation_0228_232)
                    progress.progressMessage =
                        ((endtime - System.currentTimeMillis()) / 1000).toString()
                    progress.update()
                    // Key 116 is probed over XLink, and every other key through the XRTK
                    // device-info call.
                    val healthy = if (task.key == 116)
                        waitXLink()
                    else
                        waitXRTK()
                    if (healthy) {
                        ok++
                    } else {
                        // Any failed probe resets the streak, so the five successes must come in a
                        // row.
                        ok = 0
                    }

                    // If time runs out before five successes, the loop simply ends without an
                    // error and the task goes on to the next item.
                    if (ok == 5) {
                        break
                    }

                    Thread.sleep(500)
                }
            }
            else -> {
            }
        }

    }
}
