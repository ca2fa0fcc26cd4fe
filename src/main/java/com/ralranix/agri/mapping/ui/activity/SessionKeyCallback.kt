/*
 * Turns remote-controller key presses into clicks on the activity's buttons, run on the UI thread:
 * key 10 clicks undo, key 12 clicks record and key 11 clicks new shape.
 */
package com.ralranix.agri.mapping.ui.activity

import com.ralranix.agri.operation.session.core.SubscribeCallback
import com.ralranix.agri.operation.session.protocol.rc.model.RCKeyStatus

class SessionKeyCallback(private val activity: MappingActivity) : SubscribeCallback<RCKeyStatus> {
    var lastKeyTime = 0L
    override fun onReceived(result: RCKeyStatus) {
        if (result.status != 1) return
        val currentTimeMillis = System.currentTimeMillis()
        // Only status 1 events count, and any that arrive within 200 ms of the last accepted one
        // are dropped; a press at 1150 ms after one accepted at 1000 ms is ignored and does not
        // reset the timer.
        if (currentTimeMillis - lastKeyTime < 200) {
            return
        }
        lastKeyTime = currentTimeMillis
        if (result.key == 10) {
            activity.runOnUiThread {
                activity.undoBtn.performClick()
            }
        }
        if (result.key == 12) {
            activity.runOnUiThread {
                activity.recordBtn.performClick()
            }
        }
        if (result.key == 11) {
            activity.runOnUiThread {
                activity.newShapeBtn.performClick()
            }
        }
    }
}
