package com.ralranix.agri.rtkbasesetting.logic

import com.ralranix.agri.common.interfaces.IKit

/**
 * The kit of the base-station screen that is open, through which the apply logics speak; null when none is.
 */
object KitSingle {
    var mainKit: IKit? = null
}
