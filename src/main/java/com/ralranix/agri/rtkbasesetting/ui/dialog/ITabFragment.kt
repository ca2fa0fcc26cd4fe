package com.ralranix.agri.rtkbasesetting.ui.dialog

/**
 * A page of the station's detail tabs, shown under its icon.
 */
interface ITabFragment {
    val tabIcon: Int
}
