/*
 * Collects caster credentials (server, port, user name, password) in a full-screen dialog,
 * prefilled from EasyStore and saved back to it, and drives a two-stage CORS login through
 * RTCMManger. Confirm validates the fields, checks that a rover session is connected, then logs in
 * with an empty mount point so that onRequestRTCMSource can deliver a source list shown as a menu.
 * Picking an entry logs in again through connectCors with that mount point. That second callback
 * writes the rover's RTK config and forwards RTCM frames to the rover through the same ISession
 * while the caster reports itself connected.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.xa.kit.widget.xrtk.cors.RTCMManger
import com.xa.kit.widget.xrtk.cors.interfaces.LoginCorsCallBack
import com.xa.kit.widget.xrtk.cors.exception.AuthorizeFailException
import com.xa.kit.widget.xrtk.cors.model.CorsUser
import com.xa.kit.widget.xrtk.cors.model.GGAInfo
import com.xa.kit.widget.xrtk.cors.util.NtripHelper
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.SimpleMenuItem
import com.ralranix.agri.mapping.rover.RoverDataLooper
import com.ralranix.agri.mapping.rover.SessionManager
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.utils.EasyStoreHelper
import com.ralranix.agri.operation.session.core.ISession

class ConnectCorsDialogFragment : BaseDialogFragment() {

    /**
     * The four views are lateinit and are only assigned in initView, so initListener and every
     * handler below depend on initView having run first.
     */
    private lateinit var serverTv: TextView
    private lateinit var portTv: TextView
    private lateinit var userNameTv: TextView
    private lateinit var passWordTv: TextView
    private lateinit var confirmBtn: Button

    /**
     * The four mapping_cors_* keys are shared by initView, which reads them, and saveCorsAccount,
     * which writes them; the port is kept as text, not as a number.
     */
    private val easyStore = EasyStoreHelper.easyStore

    override fun getLayoutId(): Int = R.layout.mapping_dialog_login_cors

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        fullScreen = true
        topBarShadowVisible = true
        setTitle(R.string.mapping_dialog_title_login_cors)
        topBar.setTitleTextColor(uiHelper.getColor(R.color.base_color_text))

        confirmBtn = container.findViewById(R.id.btn_login_cors_ok)
        serverTv = container.findViewById(R.id.et_login_cors_server)
        portTv = container.findViewById(R.id.et_login_cors_port)
        userNameTv = container.findViewById(R.id.et_login_cors_user_name)
        passWordTv = container.findViewById(R.id.et_login_cors_user_password)

        // Each key falls back to an empty string when nothing has been saved yet, which leaves the
        // field blank for checkLoginInfo to reject.
        serverTv.text = easyStore.getString("mapping_cors_server", "")
        portTv.text = easyStore.getString("mapping_cors_port", "")
        userNameTv.text = easyStore.getString("mapping_cors_user_name", "")
        passWordTv.text = easyStore.getString("mapping_cors_password", "")

        println("cors server name = ${serverTv.text}")
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        confirmBtn.setOnClickListener {
            if (checkLoginInfo()) {
                loginCross()
            }
        }
        (serverTv.parent as? View)?.setOnClickListener {
            onFillServer()
        }
        (portTv.parent as? View)?.setOnClickListener {
            onFillServerPort()
        }
        (userNameTv.parent as? View)?.setOnClickListener {
            onFillUsername()
        }
        (passWordTv.parent as? View)?.setOnClickListener {
            onFillPassword()
        }
    }

    /**
     * The editor opens with the current field text and on apply only replaces the field; nothing
     * is persisted until a login reports success.
     */
    private fun onFillServer() {
        EditTextDialog().apply {
            message = this@ConnectCorsDialogFragment.getString(R.string.mapping_cors_dialog_title_server_input)
            text = serverTv.text.toString()
            setOnApplyListener(object : EditTextDialog.OnApplyListener {
                override fun onApply(text: String) {
                    serverTv.text = text
                }
            })
        }.show(fragmentManager)
    }

    private fun onFillServerPort() {
        EditTextDialog().apply {
            message = this@ConnectCorsDialogFragment.getString(R.string.mapping_cors_dialog_title_port_input)
            text = portTv.text.toString()
            setOnApplyListener(object : EditTextDialog.OnApplyListener {
                override fun onApply(text: String) {
                    portTv.text = text
                }
            })
        }.show(fragmentManager)
    }

    private fun onFillUsername() {
        EditTextDialog().apply {
            message = this@ConnectCorsDialogFragment.getString(R.string.mapping_cors_dialog_title_user_name_input)
            text = userNameTv.text.toString()
            setOnApplyListener(object : EditTextDialog.OnApplyListener {
                override fun onApply(text: String) {
                    userNameTv.text = text
                }
            })
        }.show(fragmentManager)
    }

    /**
     * Unlike the other three editors, this one sets fillingPassword before handing over the
     * current password text.
     */
    private fun onFillPassword() {
        EditTextDialog().apply {
            message = this@ConnectCorsDialogFragment.getString(R.string.mapping_cors_dialog_title_password_input)
            fillingPassword = true
            text = passWordTv.text.toString()
            setOnApplyListener(object : EditTextDialog.OnApplyListener {
                override fun onApply(text: String) {
                    passWordTv.text = text
                }
            })
        }.show(fragmentManager)
    }

    /**
     * Stage one of the login. It stops with a toast when there is no session proxy or no connected
     * device, and stops silently when getSession returns null.
     */
    private fun loginCross() {
        val sessionProxy = SessionManager.sessionProxy
        if (sessionProxy == null || !sessionProxy.isDeviceConnected()) {
            kit.showToast(getString(R.string.mapping_rover_connect_not_connected))
            return
        }
        val session = sessionProxy.getSession() ?: return

        val server = serverTv.text.toString().trim()
        val port = portTv.text.toString().trim()
        val userName = userNameTv.text.toString().trim()
        val password = passWordTv.text.toString().trim()

        // The trimmed port must parse as an Int: " 2101 " becomes 2101, while "21a" gives null and
        // reuses the empty-port toast.
        val portNumber = port.toIntOrNull()
        if (portNumber == null) {
            kit.showToast(getString(R.string.mapping_cors_error_empty_port))
            return
        }

        val user = CorsUser().apply {
            username = userName
            this.password = password
            this.server = server
            // checkLoginInfo ensures the port is not empty, and a non-numeric port is rejected above.
            this.port = portNumber
            // The mount point starts empty; the one chosen from the parsed source list is later
            // written into this same user object.
            mountPoint = ""
        }
        // The loading dialog stays up until onRequestRTCMSource or onConnectError dismisses it;
        // context!! and fragmentManager!! throw if the fragment is already detached.
        val dialog = Dialogs.loading(R.string.mapping_cors_reading_source)
        dialog.indicatorColor = ContextCompat.getColor(context!!, R.color.mapping_primary)
        dialog.show(fragmentManager!!, "")
        RTCMManger.getRTCMManger().loginCross(user, object : LoginCorsCallBack {
            override fun onLoginSuccess() {
                // Credentials are saved as soon as this first login succeeds, taken from the
                // fields as they read at that moment.
                saveCorsAccount()
            }

            override fun onDisconnect() {

            }

            // The caster is given the rover's latest latitude and longitude from the shared device
            // status.
            override fun onRequiredGGA(): GGAInfo {
                val deviceStatus = DeviceDataRepo.instance.rtkStatusData.deviceStatus
                return GGAInfo(deviceStatus.latitude, deviceStatus.longitude)
            }

            // The callback may arrive on another thread, so UI work is posted to the main thread,
            // and nothing is done there once the fragment is no longer added.
            override fun onRequestRTCMSource(source: String) {
                kit.runOnMainThread {
                    if (!isAdded) {
                        return@runOnMainThread
                    }
                    dialog.dismiss()
                    val mountPoints = NtripHelper.parseSource(source)
                    // An empty parse result shows a read-failure toast and opens no menu.
                    if (mountPoints.size == 0) {
                        kit.showToast(getString(R.string.mapping_cors_fail_to_read_source))
                        return@runOnMainThread
                    }

                    val menuFragment = MenuDialogFragment()
                    for (mountPoint in mountPoints) {
                        menuFragment.addMenuItem(SimpleMenuItem(R.drawable.mapping_ic_blank, mountPoint))
                    }
                    menuFragment.onMenuItemClickListener = object : MenuDialogFragment.OnMenuItemClickListener {
                        override fun onMenuItemClick(menuItem: SimpleMenuItem) {
                            // Each menu item was built with a mount point as its title, so the
                            // title is the mount point; the captured user keeps the same
                            // credentials and port for the second login.
                            user.mountPoint = menuItem.title
                            connectCors(user, session)
                        }
                    }
                    menuFragment.show(fragmentManager!!, "")
                }
            }

            override fun onRequestRTCM(rtcmFrame: ByteArray) {

            }

            // An AuthorizeFailException gets its own message; any other error reuses the
            // source-read failure text. The loading dialog is dismissed in both cases.
            override fun onConnectError(error: Throwable) {
                if (isAdded) {
                    kit.runOnMainThread {
                        if (error is AuthorizeFailException) {
                            kit.showToast(getString(R.string.mapping_cors_error_authorize_fail))
                        } else {
                            kit.showToast(kit.uiHelper.getString(R.string.mapping_cors_fail_to_read_source))
                        }
                        dialog.dismiss()
                    }
                }
            }
        })
    }

    /**
     * The values are read again from the views rather than from a CorsUser, so whatever the fields
     * show when a login succeeds is what gets stored.
     */
    internal fun saveCorsAccount() {
        println("保存cors账号信息")
        val server = serverTv.text.toString().trim()
        val port = portTv.text.toString().trim()
        val userName = userNameTv.text.toString().trim()
        val password = passWordTv.text.toString().trim()
        easyStore.put("mapping_cors_server", server)
        easyStore.put("mapping_cors_port", port)
        easyStore.put("mapping_cors_user_name", userName)
        easyStore.put("mapping_cors_password", password)
    }

    /**
     * Stage two. This logs in with the chosen mount point and ties the login's RTCM stream to the
     * rover session passed in from loginCross.
     */
    internal fun connectCors(user: CorsUser, rtkSession: ISession?) {
        val rtcmManger = RTCMManger.getRTCMManger()
        rtcmManger.loginCross(user, object : LoginCorsCallBack {

            // This stays null until onLoginSuccess runs, so any frame that arrives earlier reaches
            // setRTCMToRover with a null session and is skipped.
            private var mRTKSession: ISession? = null

            override fun onLoginSuccess() {
                saveCorsAccount()
                mRTKSession = rtkSession
                val api = RoverDataLooper.api
                val endpoint = RoverDataLooper.endpoint
                try {
                    // This reads the rover's current RTK config synchronously. A null result logs
                    // out of the caster, shows a failure toast and returns before dismiss(), so
                    // this fragment stays open.
                    val rtkConfig = mRTKSession!!.call(api.rtkConfig).setTo(endpoint).execute().result
                    if (rtkConfig == null) {
                        rtcmManger.loginOutCross()
                        if (isAdded) {
                            kit.runOnMainThread {
                                kit.showToast(getString(R.string.mapping_cors_login_fail))
                            }
                        }
                        return
                    }
                    // Only these two fields of the config that was read are changed, and the whole
                    // object is written back with setRTKConfig; the write's result is not used.
                    rtkConfig.Req_type = 16
                    rtkConfig.remote_station_id = 0
                    rtkSession!!.call(api.setRTKConfig(rtkConfig)).setTo(endpoint)
                            .execute().result
                    if (isAdded) {
                        kit.runOnMainThread {
                            kit.showToast(getString(R.string.mapping_cors_login_success))
                        }
                    }
                } catch (e: Exception) {
                    // An exception from either call logs out of the caster, shows the failure
                    // toast, then falls through to dismiss() like the success path.
                    e.printStackTrace()
                    rtcmManger.loginOutCross()
                    if (isAdded) {
                        kit.runOnMainThread {
                            kit.showToast(getString(R.string.mapping_cors_login_fail))
                        }
                    }
                }

                dismiss()
            }

            override fun onDisconnect() {

            }

            override fun onRequiredGGA(): GGAInfo {
                val deviceStatus = DeviceDataRepo.instance.rtkStatusData.deviceStatus
                return GGAInfo(deviceStatus.latitude, deviceStatus.longitude)
            }

            override fun onRequestRTCMSource(source: String) {

            }

            override fun onRequestRTCM(rtcmFrame: ByteArray) {
                // Frames are forwarded only while rtcmManger.isCorsConnected is true; otherwise
                // they are dropped.
                if (rtcmManger.isCorsConnected) {
                    setRTCMToRover(mRTKSession, rtcmFrame)
                }
            }

            override fun onConnectError(error: Throwable) {
                if (isAdded) {
                    kit.runOnMainThread {
                        if (error is AuthorizeFailException) {
                            kit.showToast(getString(R.string.mapping_cors_error_authorize_fail))
                        } else {
                            kit.showToast(getString(R.string.mapping_cors_login_fail))
                        }
                    }
                }
            }
        })
    }

    /**
     * Sends one RTCM frame to the rover endpoint with noWait(true) and does not read the result; a
     * null session sends nothing.
     */
    internal fun setRTCMToRover(rtkSession: ISession?, bytes: ByteArray) {
        if (rtkSession != null) {
            try {
                val api = RoverDataLooper.api
                val endpoint = RoverDataLooper.endpoint
                rtkSession.call(api.sendRTCMFrame(bytes))
                        .setTo(endpoint).noWait(true).execute()
            } catch (ignore: Exception) {
                // drop the CORS login once the rover is no longer connected
                if (DeviceDataRepo.instance.rtkStatusData.deviceConnectStatus <= 0) {
                    RTCMManger.getRTCMManger().loginOutCross()
                }
            }

        }
    }

    /**
     * Fields are checked in order (server, port, user name, password), and the first one that is
     * empty after trimming shows its toast and returns false. With server "  " and an empty port,
     * only the server message appears. Whether the port is numeric is checked later, in
     * loginCross.
     */
    private fun checkLoginInfo(): Boolean {
        val server = serverTv.text.toString().trim()
        val port = portTv.text.toString().trim()
        val userName = userNameTv.text.toString().trim()
        val password = passWordTv.text.toString().trim()

        if (TextUtils.isEmpty(server)) {
            kit.showToast(getString(R.string.mapping_cors_error_empty_server))
            return false
        } else if (TextUtils.isEmpty(port)) {
            kit.showToast(getString(R.string.mapping_cors_error_empty_port))
            return false
        } else if (TextUtils.isEmpty(userName)) {
            kit.showToast(getString(R.string.mapping_cors_error_empty_user_name))
            return false
        } else if (TextUtils.isEmpty(password)) {
            kit.showToast(getString(R.string.mapping_cors_error_empty_password))
            return false
        }
        return true
    }
}
