package com.ralranix.agri.navigation

import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.ralranix.agri.navigation.model.NavItem

/**
 * Opens the route at path: an Activity is started by ARouter; a DialogFragment that the route answers with
 * is shown over the activity whose drawer was tapped.
 */
class ARouterNavItemCallback(private val path: String) : OnNavItemCallback {
    override fun onClick(context: Context, navItem: NavItem) {
        val target = ARouter.getInstance().build(path).navigation(context)
        if (target is DialogFragment && context is FragmentActivity) {
            target.show(context.supportFragmentManager, path)
        }
    }
}
