/*
 * Success callback that passes the received byte array unchanged to the caller's action, wrapped
 * in module.postUI.
 */
package com.ralranix.agri.operation.component.uav.detail.module

internal class LoadControllerParamsSuccessHandler(
    private val module: DetailFragmentModule,
    private val action: (ByteArray) -> Unit
) : (ByteArray) -> Unit {
    override fun invoke(p1: ByteArray) {
        module.postUI {
            action(p1)
        }
    }
}
