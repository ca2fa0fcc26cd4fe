package com.xa.xdk.widget.menu

import android.content.Context
import com.ralranix.agri.operation.view.menu.BottomSheet
import com.ralranix.agri.operation.view.menu.BottomSheetMenu

/**
 * Builds the app's menus.
 */
object MenuUtil {
    /** A bottom sheet that lists the items added to it and reports the one clicked. */
    @JvmStatic
    fun bottomSheet(context: Context): BottomSheetMenu = BottomSheet.ofMenu(context)
}
