/*
 * Connects one named channel of a MessageSender to a MethodHandler. It decodes each incoming
 * message as a method call and encodes the handler's answer as the reply. It also sends ad events
 * out without waiting for a reply.
 */
package channel

import calls.CallRecord
import messaging.MessageHandler
import messaging.MessageSender
import messaging.MethodHandler
import messaging.StandardCodec
import platformviews.MethodResult

// A method channel: a call is sent as [method, arguments], a reply as [result] or
// [code, message, details], and a method that is not implemented as no data.
class ChannelBridge(val kind: Int, private val messenger: MessageSender, val name: String, private val codec: StandardCodec) {
    fun setHandler(handler: MethodHandler?) {
        if (handler == null) {
            this.messenger.registerHandler(this.name, null)
            return
        }
        this.messenger.registerHandler(this.name, MessageHandler { message, reply ->
            val call = this.codec.decodeMessage(message) as List<*>
            // Each call record carries this bridge's kind, then the method, then the arguments.
            handler.onMethodCall(CallRecord(this.kind, call[0], call[1]), object : MethodResult {
                override fun success(result: Any?) = reply.reply(codec.encodeMessage(listOf(result)))

                override fun error(code: String, message: String?, details: Any?) =
                    reply.reply(codec.encodeMessage(listOf(code, message, details)))

                // A not-implemented answer is an empty reply, which StandardCodec decodes to null;
                // success(null) decodes to [null] instead.
                override fun notImplemented() = reply.reply(null)
            })
        })
    }

    fun notifyAdLoaded(adId: Int, responseInfo: Any?) {
        val arguments = mapOf("adId" to adId, "eventName" to "onAdLoaded", "responseInfo" to responseInfo)
        // Sent as an ["onAdEvent", arguments] call; when responseInfo is null the map still holds
        // that key.
        this.messenger.sendMessageNoReply(this.name, this.codec.encodeMessage(listOf("onAdEvent", arguments)))
    }
}
