/*
 * Supplies a brand-new DeviceAdapterV2 on every invocation, so no adapter instance is shared
 * between callers.
 */
package com.ralranix.agri.operation.component.device

internal object DeviceAdapterFactory : () -> DeviceAdapterV2 {
    override fun invoke(): DeviceAdapterV2 {
        return DeviceAdapterV2()
    }
}
