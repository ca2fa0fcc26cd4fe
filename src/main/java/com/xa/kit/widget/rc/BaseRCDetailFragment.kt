package com.xa.kit.widget.rc

import androidx.fragment.app.Fragment
import com.ralranix.agri.common.device.rc.RC
import com.ralranix.agri.common.executor.SimpleTimerTask
import com.ralranix.agri.operation.session.core.ISession
import com.xa.xdk.R
import com.xa.xdk.common.Res

/**
 * A page of the remote controller's detail dialog: it shows [rc], which the RC data looper keeps
 * filled, and redraws it every second while it is resumed. [session] is the link the controller's
 * commands go through.
 */
abstract class BaseRCDetailFragment : Fragment() {

    lateinit var session: ISession

    var rc: RC = RCManager.getCurrent()

    /**
     * The hotspot rows show their values only once the controller has given its hotspot name.
     */
    val hotspotLoaded: Boolean
        get() = rc.xlink.hotspotSSID.isNotEmpty()

    private val timer = SimpleTimerTask(1000, Runnable { if (view != null) onUIUpdated() })

    abstract fun onUIUpdated()

    override fun onResume() {
        super.onResume()
        timer.start()
    }

    override fun onPause() {
        super.onPause()
        timer.stop()
    }

    fun getDeviceTypeString(deviceType: Int): String {
        return when (deviceType) {
            1 -> "ACB"
            20 -> "ACS"
            21 -> "ACS2"
            30 -> "WG1"
            else -> Res.getString(R.string.unknown)
        }
    }

    /** The battery is reported in levels of 5. */
    fun getPowerString(power: Int): String = "$power/5"

    fun getVoiceString(level: Int): String = level.toString()

    fun getXLinkModeString(mode: Int): String = mode.toString()
}
