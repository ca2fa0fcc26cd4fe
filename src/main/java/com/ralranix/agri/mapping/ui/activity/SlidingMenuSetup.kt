package com.ralranix.agri.mapping.ui.activity

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.navigation.config.NavItemConfig
import com.ralranix.agri.navigation.ui.SlidingMenuFragment

/**
 * 侧边栏配置：用户头像、用户名及当前模块
 */
val SlidingMenuSetup: SlidingMenuFragment.() -> Unit = {
    val user = AccountManager.getInstance().user
    setUserIcon(user.avatar)
    setUserName(user.name)
    setCurrentModule(NavItemConfig.navItems["地块"]?.id ?: -1)
}
