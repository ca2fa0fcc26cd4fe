package com.ralranix.agri.auth.ui

import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.auth.config.AuthConfig
import com.ralranix.agri.base.BaseActivity

/**
 * The launcher: a signed-in user (one whose access token is kept) goes home, anyone else to the login screen.
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance()
            .build(if (AccountManager.getInstance().isLogin) AuthConfig.homeNav else "/auth/login")
            .navigation(this)
        finish()
    }
}
