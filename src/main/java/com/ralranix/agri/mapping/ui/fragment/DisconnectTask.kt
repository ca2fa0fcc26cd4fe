/*
 * Runs on the main thread after a disconnect and unchecks the fragment's cloud switch if it is
 * still added.
 */
package com.ralranix.agri.mapping.ui.fragment

class DisconnectTask(val listener: RoverRtcmListener) : Runnable {

    override fun run() {
        if (listener.fragment.isAdded) {
            listener.fragment.openA2CloudSc.isChecked = false
        }
    }
}
