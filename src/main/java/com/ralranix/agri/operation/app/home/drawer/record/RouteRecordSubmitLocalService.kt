/*
 * Runs a background loop that uploads locally stored route records, and later their logs, while a
 * client is bound. The binder hands this service object to the client, which calls startAutoUpload
 * to launch the loop thread and stopAutoUpload to end it; onUnbind also calls stopAutoUpload. When
 * the in-memory queue of route guids is empty, the loop refills it from the database. Otherwise it
 * takes one guid per pass and sends either the record or its logs. Success flags and times are
 * saved to the database only after a successful response.
 */
package com.ralranix.agri.operation.app.home.drawer.record

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import com.vividsolutions.jts.util.Stopwatch
import com.ralranix.agri.common.utils.NetworkUtil
import com.ralranix.agri.operation.base.constant.RouteState
import com.ralranix.agri.operation.base.db.db.record.RouteRecordDatabase
import com.ralranix.agri.operation.base.model.record.RouteRecordLogBean
import com.ralranix.agri.operation.base.model.record.RouteRecordLogPackBean
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.component.route.upload.RouteRecordHelper
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.cloud.Cloud
import java.util.concurrent.LinkedBlockingQueue

class RouteRecordSubmitLocalService : Service() {
    /**
     * This is the loop condition for the worker thread. stopAutoUpload clears it and also
     * interrupts the thread to cut short a sleep or take.
     */
    private var running = false
    /**
     * Holds the thread from the latest startAutoUpload, since each call starts a new one.
     */
    private var thread: Thread? = null

    inner class LocalBinder : Binder() {
        val service: RouteRecordSubmitLocalService
            get() = this@RouteRecordSubmitLocalService
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    private val binder = LocalBinder()
    /**
     * Holds route guids waiting for an upload attempt. Only the loop fills it, from the database,
     * and it is emptied by take and by stopAutoUpload.
     */
    private val queue = LinkedBlockingQueue<String>()

    private val autoCommitRunnable = Runnable {
        val gson = JsonUtils.gson
        val dao = RouteRecordDatabase.getInstance().routRecordM()
        val agri = Cloud.AGRI
        val stopwatch = Stopwatch()

        while (running) {
            try {

                if (NetworkUtil.isNetworkAvailable(applicationContext)) {
                    stopwatch.reset()
                    stopwatch.start()

                    // A pass that refills the queue only sleeps afterwards. Guids are taken
                    // starting from the next pass.
                    if (queue.isEmpty()) {
                        // Load local un post record from database
                        try {
                            // Query failures are swallowed, which leaves the queue empty and leads
                            // to the 5 s wait.
                            dao.getNoSubmitRecords(false, false, RouteState.UPLOADING).forEach {
                                queue.put(it.routeGuid)
                            }
                        } catch (e: Exception) {
                        }

                        // An empty result waits 5 s before trying again. Found work waits only 1 s
                        // before the next pass starts taking guids.
                        if (queue.isEmpty()) {
                            Thread.sleep(5_000)
                        } else {
                            Thread.sleep(1_000)
                        }
                    } else {
                        try {
                            // One guid is handled per pass, followed by a 3 s pause, so 10 queued
                            // guids take at least 30 s.
                            val guid = queue.take()
                            // get record by guid
                            val record = dao.findByRouteGuid(guid)
                            if (null != record) {

                                // A record that is not yet submitted and not in the UPLOADING
                                // state is sent on its own, and the logs branch is skipped. Its
                                // logs can go only when the guid is taken again on a later pass.
                                if ((!record.submitRecord) && (record.routeState != RouteState.UPLOADING)) {
                                    // submit record
                                    val r = record.`object`
                                    // The response body is ignored. An error status or a thrown
                                    // exception leaves the flag unset.
                                    if (!agri.submitRecord(r).execute().isSuccessful) {
                                        throw IllegalStateException("$guid record submit failed")
                                    }
                                    // The flag is set only after a successful response, so a
                                    // failed submit leaves the record unmarked.
                                    record.submitRecord = true
                                    record.submitRecordAt = UnixTime.utcNow()
                                    dao.update(record)
                                    Log.d("DEBUG", String.format("%s record submit successful", guid))
                                } else if (RouteRecordHelper.isRouteCompleted(record)
                                    || RouteRecordHelper.isRecordStateTimeout(record)
                                    || RouteRecordHelper.isNotActiveOnUav(record)
                                ) {
                                    // submit logs
                                    Log.d(
                                        "DEBUG",
                                        "$guid Submit record with logs, route_state=${record.routeState}"
                                    )
                                    // Logs are sent only when RouteRecordHelper reports the route
                                    // as completed, timed out or not active.
                                    val logs = dao.findWithLogsByRouteGuid(record.routeGuid).logs
                                    Log.d("DEBUG", String.format("get %d logs", logs.size))
                                    val packBean = RouteRecordLogPackBean()
                                    packBean.guid = record.routeGuid
                                    packBean.logs = ArrayList<RouteRecordLogBean>()
                                    // Each stored log's object JSON is parsed into a bean, and the
                                    // whole set goes out as one pack keyed by the route guid. For
                                    // example, 3 logs become one request with 3 entries.
                                    if (logs.size > 0) {
                                        for (i in 0 until logs.size) {
                                            packBean.logs.add(
                                                gson.fromJson(logs[i].`object`, RouteRecordLogBean::class.java)
                                            )
                                        }
                                        val json = gson.toJson(packBean)
                                        if (!agri.submitLogs(json).execute().isSuccessful) {
                                            throw IllegalStateException("$guid logs submit failed")
                                        }

                                        record.submitLogs = true
                                        record.submitLogsAt = UnixTime.utcNow()
                                        dao.update(record)

                                        Log.d(
                                            "DEBUG",
                                            String.format("%s record with logs submit successful", guid)
                                        )

                                    } else {
                                        Log.d("DEBUG", "no logs")
                                        // With no logs, no request is made, yet the logs are still
                                        // marked as submitted.
                                        record.submitLogs = true
                                        record.submitLogsAt = UnixTime.utcNow()
                                        dao.update(record)

                                    }
                                }
                            } else {
                                Log.d("DEBUG", "$guid record was not found")
                            }
                        } catch (e: Exception) {
                            // Any failure for this guid is only logged. The guid is already off
                            // the queue, so it returns only through a later database refill.
                            Log.d("DEBUG", "submit exception ${e.message}")
                        }
                        // This 3 s pause follows every guid, whether the attempt succeeded or not.
                        Thread.sleep(3_000)
                    }
                } else {
                    Thread.sleep(5_000)
                    Log.d("DEBUG", "no network")
                }
            } catch (e: InterruptedException) {
                // An interrupt that arrives during one of the outer sleeps ends the loop here. One
                // raised inside the inner try is caught there, and the loop then ends on the
                // running check.
                break
            } catch (e: Exception) {
                // Any other error is printed and the loop continues.
                e.printStackTrace()
            }
        }
        Log.d("DEBUG", "Exit Service Looper")
    }

    override fun onUnbind(intent: Intent): Boolean {
        // When the last client unbinds, the loop stops even if that client never called
        // stopAutoUpload.
        stopAutoUpload()
        return super.onUnbind(intent)
    }

    fun startAutoUpload() {
        running = true
        // A fresh thread is made on each call, because a finished Thread cannot be restarted.
        thread = Thread(autoCommitRunnable)
        thread?.start()

    }


    fun stopAutoUpload() {
        running = false
        thread?.interrupt()
        // Pending guids are dropped here, and the next running loop reloads them from the
        // database.
        queue.clear()
    }

}
