/*
 * Runs a session over the IoT link. When configured it authenticates with a signed request, wraps
 * FC commands into IoT message packs, and routes incoming JSON replies back to waiting callers.
 * Outgoing FC commands and incoming replies meet in a shared table of IResponse objects keyed by
 * FC id and command id: send resets a slot, and onReceived later fills it. Authentication uses one
 * separate response object, which is filled by any incoming JSON object that has a "result" key.
 * Subscriptions must be set with setSubscribes before initConfig runs, because they are sent in
 * the auth request.
 */
package com.ralranix.agri.operation.session.session

import android.util.Log
import android.util.SparseArray
import com.google.gson.JsonParser
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IResponse
import com.ralranix.agri.operation.session.core.OnReceivedIotMessagePushListener
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.link.iot.RemoteEndPoint
import com.ralranix.agri.operation.session.link.iot.RemoteLink
import com.ralranix.agri.operation.session.link.iot.model.IotAuth
import com.ralranix.agri.operation.session.link.iot.model.IotAuthResult
import com.ralranix.agri.operation.session.link.iot.model.IotMessageResult
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.iot.IotAuthCommand
import com.ralranix.agri.operation.session.protocol.iot.IotCommands
import com.ralranix.agri.operation.session.protocol.iot.IotMessagePack
import com.ralranix.agri.operation.session.protocol.iot.IotPack
import com.ralranix.agri.operation.session.util.HexString
import com.a2.dorravia.util.Magic
import com.ralranix.agri.operation.base.util.UnixTime
import java.io.IOException
import java.util.LinkedHashMap
import java.util.Random

class RemoteSession(private val link: Link) : BaseSession(link) {
    companion object {
        private const val SUBJECT_APP_FC_COMMAND = "APP_FC_COMMAND"
        private const val SUBJECT_MOBILE = "subject_mobile"
        private const val SUBJECT_UAVDP = "UAVDP"
    }

    /**
     * Starts empty and is read only when initConfig sends the auth request, so changes made
     * afterwards take effect only if initConfig runs again.
     */
    private var subscribes: List<String> = ArrayList()
    private var onReceivedIotMessagePushListener: OnReceivedIotMessagePushListener? = null

    /**
     * FC command responses, kept per FC id and command id
     */
    private val fcCommandResponses = LinkedHashMap<String, SparseArray<IResponse>>()

    /**
     * The authentication response object of iot, only used in the authentication process.
     */
    private val authResponse: IResponse = Response()

    /**
     * Auto-increment message id
     */
    private var inclementId: Long = 0

    @Throws(IOException::class)
    override fun initConfig() {
        // Blocks until the auth reply is decoded or the 2000 ms wait expires, and any failure
        // leaves this method as an exception.
        sendAuth(subscribes)
    }

    fun setSubscribes(subscribes: List<String>) {
        this.subscribes = subscribes
    }

    @Throws(IOException::class)
    private fun sendAuth(subscribes: List<String>) {
        val clientId = RemoteLink.mClientId
        val clientSecret = RemoteLink.mClientSecret

        val utcNow = UnixTime.utcNow()
        // The nonce is the timestamp text followed by a random int below 0xffff; for example,
        // utcNow 123 and random 45 give "12345".
        val nonce = utcNow.toString() + randomValue.nextInt(0xffff)

        // The signed text is the timestamp followed by the nonce, so the example above signs
        // "12312345" keyed with the client secret, and the output is rendered through
        // HexString.valueOf.
        val signature = HexString.valueOf(Magic.HmacSHA1(clientSecret, utcNow.toString() + nonce), "")

        val iotAuth = IotAuth()
        iotAuth.client_id = clientId
        iotAuth.timestamp = utcNow
        iotAuth.nonce = nonce
        iotAuth.signature = signature
        iotAuth.subscribe = subscribes

        Log.d("RemoteSession", "send auth: $iotAuth")
        val iotAuthCommand = IotCommands.sendAuth(iotAuth)
        // Goes through this session's own call path with no retries and a 2000 ms wait, so send
        // routes the IotAuthCommand to authResponse and onReceived completes it.
        @Suppress("UNCHECKED_CAST")
        val iotAuthResult = call(iotAuthCommand as ICommand<IotAuthResult>)
                .timeout(2_000)
                .retry(0)
                .execute()
                .result

        // A missing decoded result and a reported cause both abort initialization by throwing; a
        // timeout has already thrown from execute.
        if (iotAuthResult == null) throw NullPointerException("iotAuthResult")

        if (iotAuthResult.cause != null) throw RuntimeException("iot auth failed: ${iotAuthResult.cause}")

        Log.d("RemoteSession", "send auth ok")
    }

    override fun send(command: ICommand<*>, endpoint: IEndPoint?): IResponse {
        // Checked on every send because the constructor accepts any Link.
        if (link !is RemoteLink) throw IllegalArgumentException("link must be RemoteLink")
        if (command is FCCommand<*>) {
            if (endpoint !is RemoteEndPoint) throw IllegalArgumentException("endpoint must be RemoteEndpoint")
            // This object is shared by every call with the same FC id and command id; it is reset
            // here and filled by onReceived when a reply from that device with that command id
            // arrives.
            val response = getFcCommandResponse(endpoint.fcId, command.id)
            response.reset()
            // Incremented before use, so the first FC message of a session carries id 1.
            inclementId++
            val subject = SUBJECT_APP_FC_COMMAND

            val fcPack = IotMessagePack.create(
                    endpoint.fcId,
                    subject,
                    inclementId,
                    command.buffer)

            link.sendTo(fcPack)
            return response
        } else if (command is IotAuthCommand) {
            // The auth reply carries no ids to match on, so one shared object is reset and reused
            // for every auth attempt.
            authResponse.reset()
            link.sendTo(command)
            return authResponse
        }
        // Commands that are neither FC commands nor auth commands are not sent by this method.
        return getDefaultResponse()
    }

    override fun onReceived(pack: IPack, endPoint: IEndPoint?) {
        try {
            // Each incoming pack is dropped with a debug note if it is not an IotPack, is empty,
            // or does not parse as a JSON object.
            if (pack !is IotPack) {
                debug("pack is not IotPack")
                return
            }
            val buffer = pack.buffer
            if (buffer.isEmpty()) {
                debug("buffer is empty")
                return
            }
            val jsonElement = JsonParser().parse(String(buffer))
            if (!jsonElement.isJsonObject) {
                debug("buffer is not a json object")
                return
            }

            val jobject = jsonElement.asJsonObject

            // Any object with a "result" key counts as the auth reply; the raw bytes are stored
            // and left for the command's onResult to decode.
            if (jobject.has("result")) {//authResult
                debug("catch auth pack")
                authResponse.result = buffer
            } else {//message
                debug("catch message pack")

                val message = IotMessageResult.fromJson(jobject)
                if (message == null) {
                    debug("message.from is null")
                    return
                }
                val subject = message.subject
                if (subject == null) {
                    debug("message.subject is null")
                    return
                }
                // Subjects other than these two are ignored; the literals match
                // SUBJECT_APP_FC_COMMAND and SUBJECT_UAVDP.
                when (subject) {
                    "APP_FC_COMMAND" -> {
                        val from = message.from
                        if (from == null) {
                            debug("message.from is null")
                            return
                        }
                        val deviceId = from.device_id
                        if (deviceId == null) {
                            debug("message.from.device_id is null")
                            return
                        }
                        if (message.body == null) {
                            debug("message.body is null")
                            return
                        }
                        val bodyBuffer = message.bodyBytes

                        val fcCommandResult = FCCommand.from(bodyBuffer)

                        // The reply is matched by sender device_id and decoded cmd, which must
                        // equal the fcId and command id used in send for the waiting caller to see
                        // it; a slot is created if none exists yet.
                        getFcCommandResponse(deviceId, fcCommandResult.cmd).result = fcCommandResult.data
                    }
                    "UAVDP" -> {
                        val from = message.from
                        if (from == null) {
                            debug("message.from is null")
                            return
                        }
                        if (from.device_id == null) {
                            debug("message.from.device_id is null")
                            return
                        }

                        // Delivered only when the sender has a device_id, and dropped if no
                        // listener is set.
                        onReceivedIotMessagePushListener?.onReceiveIotMessagePush(message)

                    }
                }
            }

        } catch (e: Exception) {
            // Parse and decode errors are logged and swallowed, so a bad pack never propagates out
            // of onReceived.
            Log.e("RemoteSession", "failed to handle received pack", e)
        }
    }

    /**
     * Creates the per-FC SparseArray and the Response on first use, then returns the same instance
     * for that pair on every later call, which is what lets send and onReceived share it.
     */
    private fun getFcCommandResponse(fcId: String, commandId: Int): IResponse {
        var responses = fcCommandResponses.get(fcId)
        if (responses == null) {
            responses = SparseArray<IResponse>()
            fcCommandResponses.put(fcId, responses)
        }
        if (responses.get(commandId) == null) {
            val response = Response()
            response.id = commandId
            responses.put(commandId, response)
        }
        return responses.get(commandId)
    }

    fun setOnReceivedIotMessagePushListener(listener: OnReceivedIotMessagePushListener?) {
        onReceivedIotMessagePushListener = listener
    }

    /**
     * Created on the first nonce generation.
     */
    private val randomValue: Random by lazy { Random() }
}
