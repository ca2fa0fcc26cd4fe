/*
 * Runs on the main thread when a request starts and, if the fragment is still added, shows a toast
 * and speaks the cloud-open message.
 */
package com.ralranix.agri.mapping.ui.fragment

import com.ralranix.agri.mapping.R

class PreRequestTask(val listener: RoverRtcmListener) : Runnable {


    override fun run() {
        if (!listener.fragment.isAdded) return
        listener.fragment.kit.showToast(listener.fragment.getString(R.string.mapping_a2_cloud_is_open))
        listener.fragment.kit.speak(listener.fragment.getString(R.string.mapping_a2_cloud_is_open))
    }
}
