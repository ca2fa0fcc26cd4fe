package com.ralranix.agri.auth.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.xa.xdk.R

/**
 * Sign-in by a code sent by SMS. The sign-in server offers no SMS codes, so this way only says so and leads
 * back to the password.
 */
class FragmentSMSCodeLogin : BaseLoginFragment() {
    override fun getLayoutId() = R.layout.layout_login_sms_code

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_login_password).setOnClickListener {
            mLoginWayListener?.invoke()
        }
    }
}
