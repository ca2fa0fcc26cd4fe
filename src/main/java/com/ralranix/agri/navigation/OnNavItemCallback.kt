package com.ralranix.agri.navigation

import android.content.Context
import com.ralranix.agri.navigation.model.NavItem

/**
 * What a drawer item does when it is tapped.
 */
interface OnNavItemCallback {
    fun onClick(context: Context, navItem: NavItem)
}
