/*
 * Reads a file from the current UAV into dstFile through FCFileReader, showing progress and
 * offering cancel. onViewCreated schedules start on a worker thread, which checks the local RC
 * session and the UAV endpoint, builds the reader and runs it. The cancel button calls stop, then
 * dismisses. start and stop share stopped and updater under this dialog's lock, so a cancel at any
 * point either keeps the reader from starting or reaches it through updater.
 */
package com.ralranix.agri.operation.component.uav.read

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.session.session.RCSession
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.agri.operation.session.update.fc.FCFileReader
import com.ralranix.agri.operation.session.util.AppExecutors

class UavReadLogDialog : DialogFragment() {

    var updater: FCFileReader? = null
    /**
     * The worker thread passes this to the reader, so it must be set before the view is created.
     */
    var dstFile: String = "3.csv"

    /** Set by stop; guarded by this dialog's lock together with updater. */
    private var stopped = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Back press and outside taps do not close the dialog, so the user leaves through the
        // cancel button, which calls stop first.
        isCancelable = false
        return inflater.inflate(R.layout.operation_dialog_uav_read_log, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppExecutors.WORK_THREAD.execute { start() }
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            stop()
            dismiss()
        }
    }

    private fun start() {
        synchronized(this) {
            // Checked before silencing, so a cancel that already ran does not leave the session
            // manager silent after stop has cleared it.
            if (stopped) return
            SessionManager.setSilent(true)
        }
        // A failed check ends the worker with no reader and no progress shown; the user then
        // leaves through cancel.
        val session = SessionManager.getLocalSession() ?: return
        if (!session.isOpened) return
        if (session !is RCSession) return

        val currentUav = UavManager.currentUav ?: return
        val localEndpoint = currentUav.localEndpoint ?: return
        val reader = FCFileReader(
            session,
            localEndpoint,
            dstFile,
            object : OnUpdateListener {
                override fun onUpdateStatusChanged(status: Int, e: Throwable?) {
                    // Outcomes are only logged; the dialog stays open after the read ends.
                    when (status) {
                        IUpdater.Status.UPDATE_OK -> {
                            Log.d("Updater", "UPDATE SUCCESS")
                        }
                        IUpdater.Status.FAIL -> Log.d("Updater", "UPDATE FAIL")
                        IUpdater.Status.ERROR -> Log.e("Updater", "UPDATE ERROR", e)
                        IUpdater.Status.CANCELLED -> Log.d("Updater", "UPDATE CANCELLED")
                    }
                }

                override fun onUpdateProgress(progress: UpdateProgress) {
                    // Progress is reported off the main thread, so view updates are posted to it.
                    AppExecutors.MAIN_THREAD.execute {
                        // After dismiss the view is gone and the update is dropped.
                        if (view?.findViewById<ProgressBar>(R.id.progressBar) == null)
                            return@execute
                        requireView().findViewById<ProgressBar>(R.id.progressBar)
                            .progress = progress.percent
                        // Whole seconds since the read began; 12500 ms shows as 12 s.
                        val time = (System.currentTimeMillis() - progress.startTime) / 1000
                        requireView().findViewById<TextView>(R.id.tv_progress_info)
                            .text = "${progress.percent}%, ${progress.finishSize} / ${progress.totalSize}, ${time} s"
                    }
                }

            })
        synchronized(this) {
            // A stop that arrives while the reader is being built is caught here, and the reader
            // is never published or started.
            if (stopped) return
            updater = reader
        }
        // Runs the whole read; a stop from now on cancels it.
        reader.start()
    }

    private fun stop() {
        synchronized(this) {
            // Runs under the same lock as start's checks, so start either sees stopped or has
            // already published updater for the stop call below.
            stopped = true
            SessionManager.setSilent(false)
            updater?.stop()
        }
    }
}
