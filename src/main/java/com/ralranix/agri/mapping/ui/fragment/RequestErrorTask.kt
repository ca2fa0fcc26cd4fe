package com.ralranix.agri.mapping.ui.fragment

import com.ralranix.agri.mapping.R

class RequestErrorTask(val listener: RoverRtcmListener) : Runnable {
    override fun run() {
        // The toast, speech and switch update only run while the fragment isAdded. The fragment
        // can be removed after the caller's check and before this runs.
        if (!listener.fragment.isAdded) return
        listener.fragment.kit.showToast(listener.fragment.getString(R.string.mapping_a2_cloud_is_disconnected))
        listener.fragment.kit.speak(listener.fragment.getString(R.string.mapping_a2_cloud_is_disconnected))
        if (listener.fragment.isAdded) {
            listener.fragment.openA2CloudSc.isChecked = false
        }
    }
}
