/*
 * On dismiss it reloads data, then reopens the session, then calls onSessionStarted. Each step
 * runs inside the previous step's callback.
 */
package com.ralranix.agri.operation.component.device

import com.ralranix.agri.operation.base.listener.OnDialogDismissListener

/**
 * WiFi 配对对话框关闭监听，关闭后重新加载数据并重新打开会话
 */
class WiFiPairingDismissListener(private val activity: DeviceActivity) :
    OnDialogDismissListener {
    override fun onDismiss() {
        activity.loadData {
            activity.reopenSession { activity.onSessionStarted() }
        }
    }
}
