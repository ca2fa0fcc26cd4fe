package com.ralranix.agri.operation.app.home

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.app.home.drawer.record.RouteRecordSubmitHelper
import com.ralranix.agri.operation.base.base.BaseActivity
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.delegate.IHomeDelegate
import com.ralranix.agri.operation.base.map.util.UavMapOverlayGroup
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.usb.UsbConnectionManager
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.base.xmodule.IComponentProvider
import com.ralranix.agri.operation.session.util.AppExecutors
import java.util.concurrent.FutureTask

/**
 * The operation home (/operation/home): loads the settings, hosts HomeFragment, keeps the components its
 * fragments share and the map overlays of each UAV, opens the sessions (the local link over USB, WiFi or the
 * emulator, and the remote one), watches USB attach and detach, and runs the background upload of route
 * records while it lives.
 */
class HomeActivity : BaseActivity(), IHomeDelegate, IComponentProvider {

    private val components = Components()

    override val uavMapOverlays: MutableMap<Uav, UavMapOverlayGroup> = LinkedHashMap()

    override fun getComponents(): Components = components

    override fun getLayoutId() = R.layout.operation_activity_home

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read on the disk thread after the settings writes queued there (Settings saves as it closes, while it
        // restarts home), so home never finds a file that a write has emptied
        FutureTask { AppConfig.load(this) }.also { AppExecutors.DISK_IO.execute(it) }.get()
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.operation_home_content, HomeFragment())
                .commit()
        }
        UsbConnectionManager.register(this)
        try {
            SessionManager.startSession()
        } catch (e: Exception) {
            Log.e("HomeActivity", "session not started", e)
        }
        RouteRecordSubmitHelper.start(this)
    }

    /** Screens on home start pickers from this activity (the land list's "add lands"): their results go to the fragments. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onDestroy() {
        RouteRecordSubmitHelper.stop(this)
        UsbConnectionManager.unregister(this)
        SessionManager.stopSession()
        super.onDestroy()
    }
}
