package com.ralranix.agri.operation.app.home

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
import com.ralranix.agri.operation.base.util.UIUpdateLooper
import com.ralranix.agri.operation.base.util.usb.UsbConnectionManager
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.base.xmodule.IComponentProvider

/**
 * The operation home (/operation/home): loads the settings, hosts HomeFragment, keeps the components its
 * fragments share and the map overlays of each UAV, opens the sessions (the local link over USB, WiFi or the
 * emulator, and the remote one), watches USB attach and detach, and runs the background upload of route
 * records while it lives. While it is in front, its screens get a UIUpdateEvent each second.
 */
class HomeActivity : BaseActivity(), IHomeDelegate, IComponentProvider {

    private val components = Components()

    override val uavMapOverlays: MutableMap<Uav, UavMapOverlayGroup> = LinkedHashMap()

    override fun getComponents(): Components = components

    override fun getLayoutId() = R.layout.operation_activity_home

    override fun onCreate(savedInstanceState: Bundle?) {
        AppConfig.load(this)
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

    private val uiLooper = UIUpdateLooper(1000)

    override fun onResume() {
        super.onResume()
        uiLooper.start()
    }

    override fun onPause() {
        uiLooper.stop()
        super.onPause()
    }

    override fun onDestroy() {
        RouteRecordSubmitHelper.stop(this)
        UsbConnectionManager.unregister(this)
        SessionManager.stopSession()
        super.onDestroy()
    }
}
