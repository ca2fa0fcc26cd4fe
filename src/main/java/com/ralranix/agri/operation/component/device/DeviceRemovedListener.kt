/*
 * Handles device removal with an empty callback, so removal triggers nothing.
 */
package com.ralranix.agri.operation.component.device

/**
 * 设备被删除监听器，不做任何处理
 */
class DeviceRemovedListener : AbstractDeviceSheetDialog.OnDeviceRemovedListener {
    override fun onDeviceRemoved() {
    }
}
