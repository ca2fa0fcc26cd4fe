/*
 * Runs the password sign-in form: an edit to either field re-checks both fields to enable or
 * disable the login button, and the eye button switches the password between masked and plain
 * text. The visiblePassword flag holds the masking state across taps. Other buttons open the
 * forgot-password dialog, call the listener that swaps sign-in modes, or pass both trimmed fields
 * to loginPresenter.loginByPassword. Setup runs in onViewCreated, because every step looks views
 * up through requireView(), which throws before the view exists.
 */
package com.ralranix.agri.auth.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton

import com.xa.xdk.R

class FragmentPasswordLogin : BaseLoginFragment() {
    /**
     * Starts false, so the first tap unmasks the password; each tap flips the flag, then sets the
     * mask and icon from its new value.
     */
    private var visiblePassword = false
    override fun getLayoutId() = R.layout.layout_login_password

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The watchers are attached before the click listeners, but the two steps do not depend on
        // each other.
        initEditText()
        initClickListener()
    }

    private fun initEditText() {
        // One watcher is shared by both fields, so each keystroke in either field re-checks both
        // fields, not just the one edited.
        val inputWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateLoginButton()
            }
        }
        requireView().findViewById<EditText>(R.id.auth_et_login_user_name)
            .addTextChangedListener(inputWatcher)

        requireView().findViewById<EditText>(R.id.auth_et_login_password)
            .addTextChangedListener(inputWatcher)

        // This form hides the button that switches to SMS-code sign-in.
        requireView().findViewById<Button>(R.id.btn_login_sms_code).visibility = View.GONE
    }

    private fun updateLoginButton() {
        val userName = requireView().findViewById<EditText>(R.id.auth_et_login_user_name)
            .text.toString().trim()

        val password = requireView().findViewById<EditText>(R.id.auth_et_login_password)
            .text.toString().trim()
        val loginButton = requireView().findViewById<Button>(R.id.btn_login)
        // Both trimmed values must be non-empty: user "bob" with password "   " trims to "bob" and
        // "", so the button is disabled.
        loginButton.isEnabled = userName.isNotEmpty() && password.isNotEmpty()

    }

    private fun initClickListener(){
        requireView().findViewById<ImageButton>(R.id.auth_cb_login_password_visible).setOnClickListener{
            visiblePassword = !visiblePassword
            if (visiblePassword) {
                // Shows the password as typed.
                requireView().findViewById<EditText>(R.id.auth_et_login_password)
                    .transformationMethod = HideReturnsTransformationMethod.getInstance()
                requireView().findViewById<ImageButton>(R.id.auth_cb_login_password_visible)
                    .setImageResource(R.drawable.ic_seen_normal)
            } else {
                // Masks each character again.
                requireView().findViewById<EditText>(R.id.auth_et_login_password)
                    .transformationMethod = PasswordTransformationMethod.getInstance()
                requireView().findViewById<ImageButton>(R.id.auth_cb_login_password_visible)
                    .setImageResource(R.drawable.ic_unseen_normal)
            }
        }

        requireView().findViewById<Button>(R.id.btn_login_sms_code).setOnClickListener{
            // The safe call does nothing when no listener is set; LoginV2Activity sets one that
            // swaps in the SMS-code fragment.
            mLoginWayListener?.invoke()
        }
        requireView().findViewById<Button>(R.id.btn_forget_password).setOnClickListener{
            // The dialog goes on the child fragment manager under the tag "FORGET", so it is tied
            // to this fragment.
            ForgetPasswordDialogFragment().show(childFragmentManager, "FORGET")
        }
        requireView().findViewById<Button>(R.id.btn_login).setOnClickListener{
            doLogin()
        }

    }

    private fun doLogin() {
        // The fields are read again at click time, so the latest text is used; " bob " is sent as
        // "bob".
        val userName = requireView().findViewById<EditText>(R.id.auth_et_login_user_name).text.toString().trim()
        val password = requireView().findViewById<EditText>(R.id.auth_et_login_password).text.toString().trim()
        loginPresenter.loginByPassword(userName, password)
    }
}
