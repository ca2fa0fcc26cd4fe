/*
 * When the land filter popup is dismissed, clears the activity's reference to it after a 500 ms
 * delay.
 */
package com.ralranix.agri.mapping.ui.activity

import android.widget.PopupWindow

class LandFilterDismissListener(private val activity: LandsActivity) : PopupWindow.OnDismissListener{

    override fun onDismiss() {
        activity.kit.runDelay(Runnable {
            activity.landFilterPopupWindow = null
        }, 500)
    }

}
