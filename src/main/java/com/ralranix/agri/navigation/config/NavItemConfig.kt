package com.ralranix.agri.navigation.config

import com.ralranix.agri.navigation.model.NavItem

/**
 * The drawer's entries, filled at process start: the modules, then the second group (settings and the like),
 * each in the order they were put in.
 */
object NavItemConfig {
    val navItems: MutableMap<String, NavItem> = LinkedHashMap()
    val secondNavItems: MutableMap<String, NavItem> = LinkedHashMap()
}
