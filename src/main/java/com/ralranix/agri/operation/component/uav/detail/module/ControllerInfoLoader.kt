/*
 * Runs as the body of a SingleTask. It reads two controller configuration blocks from the UAV's
 * local endpoint and appends labelled rows to the shared items list used by SimpleInfoDialog. A
 * missing session or endpoint throws IllegalArgumentException out of the task. Each reply is
 * checked on its own, so one bad reply drops only its own rows.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.ControllerConfig
import com.ralranix.agri.operation.session.util.BitConvert

internal class ControllerInfoLoader(
    private val listener: InitListenerClickHandler,
    private val items: MutableList<SimpleInfoDialog.Item>
) : (SingleTask<*>) -> Unit {
    override fun invoke(it: SingleTask<*>) {
        val session = SessionManager.getLocalSession()
            ?: throw IllegalArgumentException("no session")
        val endpoint = listener.module.uav.localEndpoint
            ?: throw IllegalArgumentException("no endpoint")

        val result1 = session.call(
            CommandManager.fcCommand.getControllerConfig(
                ControllerConfig.Get.Param(1, 1, 0L)
            )
        ).setTo(endpoint).execute().getNotNullResult()
        // The first reply counts only when it holds exactly one byte, which becomes the
        // configuration version row.
        if (result1 != null && result1.data.size == 1) {
            items.add(SimpleInfoDialog.Item("配置版本", "${result1.data[0]}"))
        }

        val result2 = session.call(
            CommandManager.fcCommand.getControllerConfig(
                ControllerConfig.Get.Param(1, 8, 352L)
            )
        ).setTo(endpoint).execute().getNotNullResult()
        // The eight bytes split into four 16-bit values at offsets 0, 2, 4 and 6: the first is
        // read unsigned and the rest signed, and they are appended in that order.
        if (result2 != null && result2.data.size == 8) {
            val data = result2.data
            val tldm = BitConvert.toU16(data, 0)
            val rcldm = BitConvert.toS16(data, 2)
            val sphm = BitConvert.toS16(data, 4)
            val ghm = BitConvert.toS16(data, 6)
            items.add(SimpleInfoDialog.Item("TLDM", "${tldm!!}"))
            items.add(SimpleInfoDialog.Item("RCLDM", "${rcldm!!}"))
            items.add(SimpleInfoDialog.Item("SPHM", "${sphm!!}"))
            items.add(SimpleInfoDialog.Item("GHM", "${ghm!!}"))
        }
    }
}
