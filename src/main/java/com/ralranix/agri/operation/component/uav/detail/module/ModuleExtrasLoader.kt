/*
 * Task body that fills a module description's extras with version rows before its info sheet is
 * shown. It clears the extras first, so a repeated click doesn't duplicate rows. It then reads the
 * link configuration version, then the navigation software version when the hardware version is at
 * least 5.0.0, and lastly adds the TPS version when one is known. Each remote query catches its
 * own failure, which drops only that row.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import com.xa.xdk.common.Res
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.hdls.HDLS2NavVersions
import com.ralranix.agri.operation.session.protocol.fc.model.other.DLSXLinkConfigResult

class ModuleExtrasLoader(
    private val listener: ModuleItemClickListener,
    private val item: DetailFragmentModule.ModuleDescription
) :
    (SingleTask<*>) -> Unit {
    override fun invoke(it: SingleTask<*>) {
        // Returning here, before the clear, leaves the earlier extras as they were and throws
        // nothing.
        val session = SessionManager.getLocalSession() ?: return
        val endpoint = listener.module.uav.localEndpoint ?: return
        item.extends.clear()
        try {
            val result = session.call(CommandManager.otherCommand.getDLSXLinkConfig())
                .setTo(endpoint).retry(1)
                .execute().getNotNullResult()
            item.extends.add(
                arrayOf(
                    Res.getString(R.string.operation_0228_39),
                    "${Version.toString(result.Version)}"
                )
            )
        } catch (e: Exception) {
        }

        // Versions are compared as the longs produced by Version.toLong.
        if (item.hardwareVersion >= Version.toLong("5.0.0")) {
            try {
                val result = session.call(CommandManager.hdlsCommand.getHDLS2NavVersions())
                    .setTo(endpoint).retry(1)
                    .execute().getNotNullResult()
                item.extends.add(
                    arrayOf(
                        Res.getString(R.string.operation_0228_40),
                        "${Version.toString(result.software)}"
                    )
                )
            } catch (e: Exception) {
            }
        }
        // A tpsVersion of zero or below counts as unknown and adds no row.
        if (listener.module.uav.tpsVersion > 0) {
            item.extends.add(
                arrayOf("TPS", "${Version.toString(listener.module.uav.tpsVersion)}")
            )
        }

    }
}
