package com.ralranix.agri.auth.ui

import com.ralranix.agri.auth.domain.LoginPresenter
import com.ralranix.agri.base.fragment.BaseFragment

/**
 * One way of signing in on the login screen; all of them share the screen's presenter, and each can ask the
 * screen to switch to the other way.
 */
abstract class BaseLoginFragment : BaseFragment() {
    lateinit var loginPresenter: LoginPresenter
    protected var mLoginWayListener: (() -> Unit)? = null

    fun setOnChangedLoginWayListener(listener: () -> Unit) {
        mLoginWayListener = listener
    }
}
