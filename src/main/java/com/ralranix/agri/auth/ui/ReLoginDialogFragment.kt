/*
 * Shows the kept username and reads a password, then drives a LoginPresenter with itself as the
 * ILoginState. The login button is disabled while a sign-in runs and enabled again on failure. On
 * success or cancel, the dialog closes before the callback is told.
 */
package com.ralranix.agri.auth.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dorravia.support.design.dialog.XDialogFragment
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.intefaces.IReLoginCallBack
import com.ralranix.agri.auth.domain.ILoginState
import com.ralranix.agri.auth.domain.LoginPresenter
import com.xa.xdk.R

/**
 * Asks the signed-in user for the password again when the server no longer takes the kept token, and signs
 * in anew with it; the callback hears whether that worked or was cancelled.
 */
class ReLoginDialogFragment : XDialogFragment(), ILoginState {

    /**
     * Set by the caller before showing. When it is null, the outcome reaches only the dialog
     * itself.
     */
    var reLoginCallBack: IReLoginCallBack? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setContentView(inflater, R.layout.auth_dialog_relogin)
        setTitle(R.string.auth_relogin_title)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The name is read once and reused for each attempt, so every retry signs in as the
        // account already kept.
        val userName = AccountManager.getInstance().user.username
        view.findViewById<TextView>(R.id.auth_tv_relogin_user_name).text = userName
        view.findViewById<Button>(R.id.auth_btn_relogin_cancel).setOnClickListener {
            dismiss()
            reLoginCallBack?.onCancelled()
        }
        view.findViewById<Button>(R.id.auth_btn_relogin).setOnClickListener {
            val password = view.findViewById<EditText>(R.id.auth_et_relogin_password).text.toString().trim()
            // A new presenter is made for each tap. The password is trimmed, so leading and
            // trailing spaces are never sent.
            LoginPresenter(requireContext(), this).loginByPassword(userName, password)
        }
    }

    override fun onLoading() {
        // view is null once the dialog's view is gone, so the call is then skipped.
        view?.findViewById<Button>(R.id.auth_btn_relogin)?.isEnabled = false
    }

    override fun onSuccess() {
        // The result can come after the activity has saved its state. There, dismiss would throw
        // IllegalStateException, and this call does not.
        dismissAllowingStateLoss()
        reLoginCallBack?.onSuccess()
    }

    override fun onFail(e: Throwable) {
        // The dialog stays open for another try, and the callback still hears each failure.
        view?.findViewById<Button>(R.id.auth_btn_relogin)?.isEnabled = true
        reLoginCallBack?.onError(e)
    }
}
