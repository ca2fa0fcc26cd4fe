/*
 * Hosts sign-in: it builds one LoginPresenter and hands it to whichever sign-in fragment fills the
 * container, swapping the password and SMS-code fragments through their mode-change listeners. As
 * the ILoginState target, it shows a loading dialog and sets AccountManager's logging flag in
 * onLoading. onSuccess clears the flag, records the AMap privacy agreement, then dismisses the
 * dialog and opens the home route. onFail clears the flag and shows a toast. mLoadDialog is shared
 * by these callbacks. The screen also shows the app version, a terms-of-service dialog and a
 * register dialog.
 */
package com.ralranix.agri.auth.ui

import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.location.AMapLocationClient
import com.xa.xdk.R
import com.xa.xdk.util.LocalData
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.auth.config.AuthConfig
import com.ralranix.agri.auth.domain.ILoginState
import com.ralranix.agri.auth.domain.LoginPresenter
import com.ralranix.agri.base.BaseActivity
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.base.widget.dialog.OKDialog
import com.ralranix.agri.common.exception.message.ExceptionMessage

class LoginV2Activity : BaseActivity(), ILoginState {
    private var mLoadDialog: LoadingDialog? = null
    /**
     * Assigned in initView before any fragment receives it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mLoginPresenter: LoginPresenter

    override fun getLayoutId(): Int {
        return R.layout.auth_activity_login_v2
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before loginByPasswordUI, which hands this presenter to the new fragment.
        mLoginPresenter = LoginPresenter(this, this)
        initVersion()
        loginByPasswordUI()
        findViewById<TextView>(R.id.tv_terms_of_service).setOnClickListener {
            // Only a TextProvider with non-empty text opens the dialog; any other provider, or
            // empty text, makes the tap do nothing.
            val provider = LocalData.getProvider("terms_of_service")
            if (provider is LocalData.TextProvider) {
                val text = provider.text
                if (text.isNotEmpty()) {
                    // The terms name the location service: AMap's client works only once they were shown and accepted.
                    AMapLocationClient.updatePrivacyShow(this, true, true)
                    OKDialog()
                        .setTitle(R.string.common_terms_of_service)
                        .setMessage(text)
                        .setOnOkClick { AMapLocationClient.updatePrivacyAgree(this, true) }
                        .show(supportFragmentManager)
                }
            }
        }
    }

    private fun initVersion() {
        val packageManager: PackageManager = packageManager
        // Stays empty if the package lookup throws, so the label reads "V ".
        var versionName = ""
        try {
            versionName = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // A version name "1.2.0" is shown as "V 1.2.0".
        findViewById<TextView>(R.id.auth_tv_login_version).text = String.format("V %s", versionName)
    }

    private fun loginByPasswordUI() {
        // A new fragment is built on each switch, getting the shared presenter and a listener that
        // switches back to SMS-code sign-in.
        val passwordLogin = FragmentPasswordLogin().apply {
            loginPresenter = mLoginPresenter
            setOnChangedLoginWayListener {
                loginBySMSCodeUI()
            }
        }
        // replace drops the current fragment, and nothing is added to the back stack, so Back does
        // not return to the previous mode.
        supportFragmentManager.beginTransaction()
            .replace(R.id.layout_container, passwordLogin).commit()
    }

    private fun loginBySMSCodeUI() {
        val smsCodeLogin = FragmentSMSCodeLogin().apply {
            loginPresenter = mLoginPresenter
            setOnChangedLoginWayListener {
                loginByPasswordUI()
            }
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.layout_container, smsCodeLogin)
            .commit()
    }

    override fun initListener(savedInstanceState: Bundle?) {
        findViewById<Button>(R.id.btn_register).setOnClickListener{
            RegisterDialogFragment().show(supportFragmentManager, "REGISTER")
        }
    }

    /**
     * The logging flag is set before the dialog shows; the dialog is kept so onSuccess or onFail
     * can dismiss it.
     */
    override fun onLoading() {
        AccountManager.instance.setLogging(true)
        mLoadDialog = Dialogs.loading(getString(R.string.auth_logging)).show(supportFragmentManager)
    }

    override fun onSuccess() {
        AccountManager.instance.setLogging(false)
        // Signing in under the terms-of-service link accepts them.
        AMapLocationClient.updatePrivacyShow(this, true, true)
        AMapLocationClient.updatePrivacyAgree(this, true)
        // Dismissal and navigation are posted to the handler, so they run after this callback
        // returns, not inside it.
        uiHelper.handler.post {
            mLoadDialog?.dismiss()
            mLoadDialog = null
            enterHome()
        }
    }

    override fun onFail(e: Throwable) {
        e.printStackTrace()
        // Unlike onSuccess, the dialog is dismissed at once and the flag is cleared last.
        mLoadDialog?.dismiss()
        mLoadDialog = null
        // ExceptionMessage turns the exception into the toast's text.
        kit.showToast(ExceptionMessage.getMessage(e))
        AccountManager.instance.setLogging(false)
    }

    private fun enterHome() {
        ARouter.getInstance()
            .build(AuthConfig.homeNav)
            .navigation()
        // Finishing removes the login screen, so Back from home does not return to it.
        finish()
    }
}
