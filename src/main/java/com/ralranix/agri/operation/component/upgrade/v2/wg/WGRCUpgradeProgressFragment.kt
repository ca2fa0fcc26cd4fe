/*
 * Shows a firmware transfer screen that, while the fragment is resumed, runs a background task
 * over each selected firmware entry of the controller's upgrade context: it downloads the file
 * when needed, starts a protocol-specific updater on the local session, then runs a wait or delay
 * step. The task reports through one shared UpgradeProgress object, and the progress callback
 * copies that object into the views. The success or error callback asks the controller to show a
 * result page. The host activity must implement IFirmwareUpgradeController before onResume runs.
 * Pausing cancels the task and stops its current updater, and the next resume starts a new task
 * from the first entry.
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
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.session.RCSession
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateException
import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.agri.operation.session.update.wg.WGRCFirmwareUpdater
import com.ralranix.agri.operation.session.update.wg.WGXLinkFirmwareUpdater
import com.ralranix.agri.operation.session.update.wg.WGXLinkEndPointFirmwareUpdater
import com.ralranix.cloud.Cloud

import java.io.File
import java.util.concurrent.CancellationException

class WGRCUpgradeProgressFragment: BaseFragment() {
    /**
     * Held so onPause can cancel it; a new task replaces it on every resume.
     */
    private var task: SimpleTask<UpgradeProgress, Unit>? = null
    /**
     * Set only in onAttach when the host implements IFirmwareUpgradeController; otherwise the
     * first access in onResume throws UninitializedPropertyAccessException.
     */
    private lateinit var controller: IFirmwareUpgradeController

    override fun getLayoutId(): Int {
        return R.layout.operation_firmware_upgrade_progress
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is IFirmwareUpgradeController){
            controller = context
        }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return null
    }

    override fun onResume() {
        super.onResume()
        // Each callback first checks isAdded, because a result can arrive after the fragment is
        // detached, when requireView could throw.
        task = UpgradeTask(controller.getUpgradeContext()).onProgress(object : SimpleTask.Action<UpgradeProgress>{
            override fun call(p: UpgradeProgress) {
                if(!isAdded){
                    return
                }
                // Each update rereads all six fields from the same shared object, so text set in
                // an earlier stage stays visible until the task overwrites it.
                requireView().findViewById<TextView>(R.id.tv_firmware_title).text =p.name
                requireView().findViewById<TextView>(R.id.tv_firmware_version).text =p.versionString
                requireView().findViewById<TextView>(R.id.tv_firmware_desc).text = p.upgradeInfo?.description?:""
                requireView().findViewById<TextView>(R.id.tv_message).text =p.message
                requireView().findViewById<TextView>(R.id.tv_progress_info).text =p.progressMessage
                requireView().findViewById<ProgressBar>(R.id.pb_progress).progress =p.percent
            }
        })
            .onSuccess(object : SimpleTask.Action<Unit>{
                override fun call(p: Unit) {
                    if(!isAdded){
                        return
                    }
                    val context = controller.getUpgradeContext()
                    // A single selected entry with key 130 gets a result page with an empty detail
                    // message; any other selection gets the literal restart notice as its detail
                    // text.
                    val uLink = context.selected.size==1 && (context.selected.first().key==130 || context.selected.first().key==130)
                    if (uLink){
                        controller.showResultPage(
                            R.drawable.base_ic_status_success_large,
                            Res.getString(R.string.operation_firmware_update_transmission_completed),
                            ""
                        )
                    }else{
                        controller.showResultPage(
                            R.drawable.base_ic_status_success_large,
                            Res.getString(R.string.operation_firmware_update_transmission_completed),
                            "请重启背夹，背夹会自动进入固件升级状态，升级过程时间较长，请耐心等待，升级过程中切勿断电。"
                        )
                    }
                }
            })
            .onError(object : SimpleTask.Action<Throwable>{
                override fun call(p: Throwable) {
                    if(!isAdded){
                        return
                    }
                    p.printStackTrace()
                    val context = controller.getUpgradeContext()
                    // Counts entries, other than key 130, that the updater marked completed before
                    // the failure; with at least one, a partial-failure warning page is shown,
                    // otherwise the full error page.
                    var count = 0
                    context.selected .forEach{
                        if(it.key!=130 && it.key!=130 && it.completed){
                            ++count
                        }
                    }
                    if(count>0){
                        controller.showResultPage(
                            R.drawable.base_ic_status_warning_large,
                            "部分固件传输失败",
                            "已传输完毕的固件将会在背夹重启后升级，传输失败的固件将不会升级。\n" +
                                    "\n" +
                                    "请重启背夹，背夹会自动进入固件升级状态，升级过程时间较长，请耐心等待，升级过程中切勿断电。"
                        )
                    }else{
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
        // Only a running task is cancelled; its cancel clears the running flag and stops the
        // current updater.
        if(null != task && task?.isRunning == true){
            task?.cancel()
        }
    }
    /**
     * Mutable snapshot owned by one task; publishProgress receives the same instance each time, so
     * fields carry over across stages and entries, and percent is not reset when the next entry
     * begins.
     */
    class UpgradeProgress{
        var upgradeInfo: FirmwareUpgradeInfo?=null
        var name:String=""
        var versionString:String=""
        var message:String=""
        var progressMessage:String=""
        var percent:Int=0
    }
    /**
     * Inner class so it can call checkPostActionWaitCondition on the fragment.
     */
    inner class UpgradeTask(val upgradeContext:UpgradeContext) : SimpleTask<UpgradeProgress,Unit>(){
        var progress: UpgradeProgress = UpgradeProgress()


        /**
         * Processes entries strictly in order; any exception thrown here ends run, so later
         * entries are never transferred.
         */
        override fun run() {
            running = true
            var index = 0
            // forEach is inline, so the return here leaves run itself; once cancel clears running,
            // no further entry is started.
            upgradeContext.selected.forEach {upgradeInfo->
                if(!running){
                    return
                }
                progress.upgradeInfo = upgradeInfo
                // The title carries a one-based position, e.g. the second of three entries reads
                // "name (2/3)".
                progress.name =  upgradeInfo.name+ " (" + (++index) + "/" + upgradeContext.selected.size +")"
                progress.versionString = Res.getString(R.string.common_version).toString()+": "+upgradeInfo.serverVersionString
                publishProgress(progress)
                //下载文件
                if (upgradeInfo.useLocalFile){
                    // Entries flagged useLocalFile skip the download and use downloadSavePath as
                    // it stands.
                    Log.d("DEBUG","本地固件文件")
                }else{
                    progress.message =Res.getString(R.string.operation_firmware_update_download_firmware)
                    publishProgress(progress)
                    // Synchronous download on the task's thread; execute blocks until the response
                    // arrives.
                    val response = Cloud.FCFIRMWARE
                        .downloadFirmware(upgradeInfo.downloadFileUrl)
                        .execute()
                    if(response.isSuccessful){
                        // A false return and any exception from writing, including a null body
                        // hitting the non-null assertion, are both reported with the same
                        // localized write-failure message.
                        try {
                            if(!FileUtils.writeFileToSDCard(response.body()!!,upgradeInfo)){
                                throw RuntimeException()
                            }
                        }catch (e:Exception){
                            throw RuntimeException(Res.getString(R.string.operation_0320_2))
                        }
                    }else{
                        // A non-success HTTP response is reported with its status code appended,
                        // e.g. a 404 ends in " H404".
                        throw RuntimeException(Res.getString(R.string.operation_0320_1)+" H${response.code()}")
                    }
                }

                // Checked after the download, so a missing or closed session fails only once the
                // file is already on disk.
                val session = SessionManager.getLocalSession()
                if (session == null || !session.isOpened) {
                    throw RuntimeException(Res.getString(R.string.operation_0228_238))
                }

                // Maps updater events into the shared progress; UPDATE_OK sets completed, which
                // the fragment's error callback later counts, and every other handled status
                // throws.
                val listener = object : OnUpdateListener{
                    override fun onUpdateProgress(p: UpdateProgress) {
                        progress.message = Res.getString(R.string.operation_0228_239)
                        progress.progressMessage = p.percent.toString()+"%"
                        progress.percent = p.percent
                        publishProgress(progress)
                    }

                    override fun onUpdateStatusChanged(status: Int, err: Throwable?) {
                        when (status) {
                            IUpdater.Status.UPDATE_OK -> {
                                upgradeInfo.completed = true
                            }
                            IUpdater.Status.FAIL -> {
                                throw RuntimeException(Res.getString(R.string.operation_0320_4))
                            }
                            IUpdater.Status.ERROR -> {
                                when (err) {
                                    is UpdateException -> {
                                        throw RuntimeException(Res.getString(R.string.operation_0320_7)+"${err.code}")
                                    }
                                    else -> {
                                        throw RuntimeException(Res.getString(R.string.operation_0320_8))
                                    }
                                }
                            }
                            IUpdater.Status.CANCELLED -> {
                                throw CancellationException(Res.getString(R.string.operation_0320_9))
                            }
                        }
                    }

                }
                // Reset per entry so cancel never stops an updater left over from a previous
                // entry.
                updater = null
                // 1000000: backpack firmware via RC route; 1000001: XLink firmware
                if(upgradeInfo.key== 1000000){
                    // The cast requires the context to be a WGUpgradeContext, or it throws
                    // ClassCastException; keys other than the two handled leave updater null, so
                    // nothing is transferred but the post action still runs.
                    updater = WGRCFirmwareUpdater(1, session, (upgradeContext as WGUpgradeContext).endpoint,
                        File(upgradeInfo.downloadSavePath), listener)
                }else if(upgradeInfo.key==1000001){
                    // Key 1000001 picks the XLink updater by session type: an RCSession uses
                    // WGXLinkFirmwareUpdater, any other session uses WGXLinkEndPointFirmwareUpdater on
                    // the local endpoint.
                    if(session is RCSession){
                        updater = WGXLinkFirmwareUpdater(session, File(upgradeInfo.downloadSavePath), listener)
                    } else{
                        updater = WGXLinkEndPointFirmwareUpdater(session, XLinkEndPoint.local, File(upgradeInfo.downloadSavePath), listener)
                    }
                }
                // The post action below runs as soon as start returns.
                updater?.start()
                // 2: wait until the RC responds or the wait time runs out; 1: fixed delay
                when(upgradeInfo.postAction.type){
                    FirmwareUpgradeInfo.PostAction.TYPE_WAIT->{
                        // The deadline is fixed before the initial sleep, so waitTimeBefore counts
                        // against waitTime: with 30000 and 5000 ms, polling lasts at most about 25
                        // s.
                        val timeout = System.currentTimeMillis()+upgradeInfo.postAction.waitTime
                        progress.message = Res.getString(R.string.operation_0320_10)
                        progress.progressMessage = ""
                        publishProgress(progress)
                        Thread.sleep(upgradeInfo.postAction.waitTimeBefore)
                        while (timeout-System.currentTimeMillis()>0){
                            progress.message = Res.getString(R.string.operation_0320_10)
                            // Shows the remaining whole seconds, e.g. 12800 ms left displays "12".
                            progress.progressMessage = ((timeout-System.currentTimeMillis())/1000).toString()
                            publishProgress(progress)
                            // Polls about every half second, plus up to 500 ms for the probe's own
                            // timeout; a reply ends the wait early.
                            if(checkPostActionWaitCondition()){
                                break
                            }
                            Thread.sleep(500)
                        }
                    }
                    FirmwareUpgradeInfo.PostAction.TYPE_DELAY->{
                        // Rounds the delay up to whole seconds: 2500 ms gives 3.
                        val time = upgradeInfo.postAction.delayTime / 1000 + if((upgradeInfo.postAction.delayTime%1000)>0) 1 else 0
                        (0..time).forEach {
                            val  progessValue = if (time > 0) (it*100/time).toInt() else 100
                            progress.message = Res.getString(R.string.operation_0320_11)
                            progress.progressMessage = "$progessValue%"
                            progress.percent = progessValue
                            publishProgress(progress)
                            Thread.sleep(1000)
                        }
                    }
                }
            }
        }

        /**
         * Clears the flag first so run will not start another entry, then stops the current
         * updater.
         */
        override fun cancel() {
            running = false
            updater?.stop()
            super.cancel()
        }
        /**
         * Written by cancel and read by run, which may be on different threads; Volatile makes the
         * write visible to the reader.
         */
        @Volatile
        private var running  = false
        /**
         * Kept as a field so cancel can reach the updater of the entry in progress.
         */
        private var updater: IUpdater?=null
    }
    /**
     * Sends one status command with a 500 ms timeout and no retry; returns true when the call
     * completes without throwing, and false when there is no local session or the call throws. The
     * return inside let leaves this whole function because let is inline.
     */
    fun checkPostActionWaitCondition():Boolean{
        return SessionManager.getLocalSession()?.let {
            try {
                it.call(CommandManager.rcCommand
                    .status as ICommand<*>)
                    .timeout(500)
                    .retry(0)
                    .execute()
                return true
            }catch (e:Exception){
                println(e.message.toString())
            }
            return false
        }?:false
    }
}
