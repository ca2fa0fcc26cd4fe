package com.ralranix.agri.navigation.model

import com.ralranix.agri.navigation.OnNavItemCallback

/**
 * One drawer entry. A module item (popup false) is a screen of its own that the drawer marks as the current
 * one; a popup item opens over the current module and leaves the mark where it is.
 */
class NavItem(
    val id: Int,
    val title: String,
    val popup: Boolean,
    val callback: OnNavItemCallback
)
