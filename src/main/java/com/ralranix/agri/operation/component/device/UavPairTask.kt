/*
 * Pairs a UAV over an open session as a progress task that publishes the remaining milliseconds
 * and returns the DLSPairingInfo the UAV sends back. It first writes a pairing configuration to
 * the local link. It then nests a DLSPairingInfo inside a DLSMessagePack inside an XLinkHSCommand
 * and sends it to the broadcast endpoint repeatedly for up to 60 seconds. The first reply is
 * checked and its link keys are saved by priority under the UAV's sn, where UavDeviceProvider
 * reads them. The `pairing` flag is set by start() and cleared on success or by onCancelled, and
 * it decides whether ending the loop counts as a timeout.
 */
package com.ralranix.agri.operation.component.device

import android.util.Log

import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.MeshManager
import com.ralranix.agri.operation.base.util.executor.AbstractProgressTask
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.usb.MeshId
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSLinkKeyStore
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSMessagePack
import com.ralranix.agri.operation.session.protocol.dls.DLSPairingInfo
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommand
import com.ralranix.agri.operation.session.session.EndPointGroup
import com.ralranix.agri.operation.session.session.XLinkProfileUtils

import java.util.Arrays
import java.util.concurrent.TimeoutException

class UavPairTask(val session: ISession, val uav: com.ralranix.agri.operation.base.model.uav.Uav, val targetChannel: Int) : AbstractProgressTask<Int, DLSPairingInfo>() {
    /**
     * If run executes without start() having set this flag, the loop never runs and an empty info
     * is returned.
     */
    private var pairing = false

    @Throws(InterruptedException::class)
    override fun run(): DLSPairingInfo {
        val fcId = uav.fcId
        // A UAV without an fcId fails before any traffic is sent.
        if (fcId.isNullOrEmpty()) throw RuntimeException(Res.getString(R.string.operation_0228_297))

        Thread.sleep(300)

        val address = UsbEndPoint(MeshManager.getMeshAddress()).address
        var meshId = MeshId.from("FFFFFFFF").data

        // The local link is configured with the phone's mesh address and the fixed mesh id above,
        // while the pairing info below carries the mesh id from MeshManager.
        XLinkProfileUtils.writeConfig(session, 0x00, address, meshId)

        Log.d("DEBUG", "set pairing config ok")
        // This throws if localEndpoint is null or is not an EndPointGroup.
        val sourceEndPoint = uav.localEndpoint as EndPointGroup
        sourceEndPoint.setDefaultByKey("mesh")
        val ep = sourceEndPoint.getDefault() as DLSMeshEndPoint

        // This changes the endpoint's own app key array in place, and the pack below uses that
        // same array as its link key.
        ep.linkKeys.appKey[0] = 2018

        val id = if (AppConfig.DEBUG.LINK_EVERYWHERE) {
            HexString.toBytes(fcId)
        } else {
            HexString.toBytes(fcId)
        }

        val pack = DLSMessagePack()
        pack.type = 48
        pack.priority = 0
        pack.seq = 0
        pack.version = 0
        pack.setLinkKey(ep.linkKeys.appKey)

        val info = DLSPairingInfo()
        info.channel = targetChannel
        info.meshId = MeshId.from(MeshManager.getMeshID()).data
        // The conversion's result must not be null, or this line throws.
        info.id = id!!
        info.deviceAddress = uav.localEndpoint!!.address
        info.mobileAddress = DLSMeshEndPoint(address).address
        // The four priorities sent here, 4, 11, 20 and 32, are the ones used to sort the reply's
        // keys into the store further down.
        info.linkInfos.add(DLSPairingInfo.LinkInfo().apply {
            priority = 4
            linkKey[0] = 2018
        })
        info.linkInfos.add(DLSPairingInfo.LinkInfo().apply {
            priority = 11
            linkKey[0] = 2019
        })
        info.linkInfos.add(DLSPairingInfo.LinkInfo().apply {
            priority = 20
            linkKey[0] = 2020
        })
        info.linkInfos.add(DLSPairingInfo.LinkInfo().apply {
            priority = 32
            linkKey[0] = 2021
        })

        // The info buffer becomes the pack payload, and the pack buffer becomes the command
        // payload.
        pack.payload = info.buffer

        val cmdPairing = XLinkHSCommand<RawBuffer>(128, RawBuffer::class.java)
        cmdPairing.payload = pack.buffer

        val ts = System.currentTimeMillis()
        val pairingInfo = DLSPairingInfo()
        var pTs = 0L

        var paired = false

        // The loop ends when 60 s have passed since ts, the session closes, `pairing` is cleared
        // or the task stops running. Each pass sends one call with a 500 ms timeout and no retry.
        while (System.currentTimeMillis() - ts < 60000 && session.isOpened && pairing && isRunning) {
            try {
                Log.d("DEBUG", "pairing...$cmdPairing")
                Log.d("DEBUG", cmdPairing.toString())
                val res = session.call(cmdPairing).retry(0).timeout(500)
                        .setTo(DLSMeshEndPoint(MeshManager.getBroadcastAddress()))
                        .execute().result
                if (res != null) {
                    // A null payload throws here; the catch logs it, `paired` stays false, and the
                    // loop sends again.
                    val result = DLSMessagePack.from(res.buffer).payload

                    pairingInfo.setBuffer(result!!)
                    paired = true
                }
            } catch (e: Exception) {
                Log.e("DEBUG", "pairing command error, " + e.message)
            }

            //表示成功
            if (paired) {
                // A reply whose id does not match ends the whole task with an error instead of
                // waiting for another reply.
                if (!Arrays.equals(pairingInfo.id, id)) {
                    throw RuntimeException(Res.getString(R.string.operation_0228_298))
                }
                // Both words of the first returned link key must be nonzero.
                if (pairingInfo.linkInfos[0].linkKey[0] == 0L || pairingInfo.linkInfos[0].linkKey[1] == 0L)
                    throw RuntimeException(Res.getString(R.string.operation_0228_299))

                val sn = uav.sn
                if (sn.isEmpty()) throw RuntimeException(Res.getString(R.string.operation_0228_300))

                val linkKeys = DLSLinkKeyStore()
                pairingInfo.linkInfos.forEach {
                    // Entries whose key is not exactly 2 long, or whose priority is not listed,
                    // are skipped, and those keys keep the store's defaults.
                    if (it.linkKey.size == 2) when (it.priority) {
                        4 -> linkKeys.appKey = it.linkKey
                        11 -> linkKeys.acbKey = it.linkKey
                        20 -> linkKeys.acsKey = it.linkKey
                        32 -> linkKeys.arcKey = it.linkKey
                    }
                }
                ProfileUtil.putObject("UAV", sn, "LINK_KEY", linkKeys)
                if (AppConfig.DEBUG.LINK_EVERYWHERE)
                    ProfileUtil.putString("CUSTOM_UAV", sn, "FC_ID", fcId)
                Log.d("DEBUG", "${uav.name}($sn)配对成功: $pairingInfo")
                pairing = false

                // The 1 s pause runs before the result is returned.
                Thread.sleep(1000)

                return pairingInfo
            }

            if (System.currentTimeMillis() - pTs > 1000) {
                pTs = System.currentTimeMillis()
                // Progress is published at most once a second as 60000 minus the elapsed time;
                // after 12300 ms it publishes 47700.
                publishProgress((60 * 1000 - (System.currentTimeMillis() - ts)).toInt())
            }
        }

        // `pairing` still set means the loop ended on time, a closed session or the task no longer
        // running. If onCancelled cleared it, the unfilled info is returned instead.
        if (pairing) {
            throw TimeoutException()
        }

        return pairingInfo
    }

    override fun onCancelled() {
        // Clearing the flag makes the send loop stop at its next check.
        pairing = false
        isCancelled
    }

    override fun start() {
        // The flag is set before super.start() so that run sees it as true.
        pairing = true
        super.start()
    }

}
