/*
 * A full-screen dialog that asks the emulator for the selected drone's status each time it
 * resumes, by sending a "uav_get_status" DebugRPC as JSON through AppEmulatorManager. It listens
 * on the Bus only between onResume and onPause. Nothing in the class assigns uav, so the caller
 * must set it before the dialog resumes.
 */
package com.ralranix.agri.operation.app.home.drawer.emulator

import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.xa.xdk.emu.core.AppEmulatorManager
import com.xa.xdk.emu.core.control.DebugRPC
import com.ralranix.agri.base.widget.dialog.ActionBarFullScreenDialog
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.util.JsonUtils

/**
 * 用户选项
 */
class UserEmulatorOptionFragment : ActionBarFullScreenDialog() {
    lateinit var uav: Uav

    override fun getLayoutId(): Int {
        return R.layout.main_emulator_user_option
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation {
        return if (enter) {
            AnimationUtils.loadAnimation(context, R.anim.operation_anim_slide_up)
        } else {
            AnimationUtils.loadAnimation(context, R.anim.operation_anim_slide_down)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        Bus.register(this)

        // Unlike the position commands, this request has no params, only the method and the
        // drone's endpoint as target.
        val rpc = DebugRPC().also {
            it.method = "uav_get_status"
            it.target =
                XLinkEndPoint(uav.localEndpoint!!.address).toString()
        }
        AppEmulatorManager.callRPC(JsonUtils.gson.toJson(rpc))
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }
}
