/*
 * Holds one process-wide binding to RouteRecordSubmitLocalService and ties its upload loop to that
 * connection. start binds with auto-create, and when the connection comes up the bound service
 * starts its upload thread. stop or a disconnect stops the thread. isBound records whether
 * bindService succeeded, so stop unbinds only what start bound.
 */
package com.ralranix.agri.operation.app.home.drawer.record

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

object RouteRecordSubmitHelper {

    private val serviceConnection = object : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName?) {
            boundService?.stopAutoUpload()
            boundService = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            boundService = (service as RouteRecordSubmitLocalService.LocalBinder).service
            boundService?.startAutoUpload()
        }
    }

    private var boundService: RouteRecordSubmitLocalService? = null

    private var isBound = false

    fun start(context: Context) {
        isBound = context.bindService(
            Intent(context, RouteRecordSubmitLocalService::class.java),
            serviceConnection, Context.BIND_AUTO_CREATE
        )
    }

    fun stop(context: Context) {
        // Unbinding happens only while a binding made by start is held.
        if (isBound) {
            // The loop is stopped here directly because unbindService does not trigger
            // onServiceDisconnected.
            boundService?.stopAutoUpload()
            boundService = null
            isBound = false
            context.unbindService(serviceConnection)
        }
    }


}
