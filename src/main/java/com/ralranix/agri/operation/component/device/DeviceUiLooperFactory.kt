/*
 * Each call returns a new UIUpdateLooper built with the fixed period 1000; no instance is shared.
 */
package com.ralranix.agri.operation.component.device

import com.ralranix.agri.operation.base.util.UIUpdateLooper

class DeviceUiLooperFactory : () -> UIUpdateLooper {
    override fun invoke(): UIUpdateLooper {
        return UIUpdateLooper(UI_LOOPER_PERIOD)
    }
    companion object {
        private const val UI_LOOPER_PERIOD = 1000L
    }
}
