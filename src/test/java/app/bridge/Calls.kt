package app.bridge

import messaging.MessageSender
import messaging.StandardCodec

// What call() answers when the handler sent no reply at all.
object NoReply

// Sends a method call as the Dart side would and returns the decoded reply.
fun call(sender: MessageSender, channel: String, method: String, arguments: Any? = null): Any? {
    var answer: Any? = NoReply
    val codec = StandardCodec.INSTANCE
    // This assumes a synchronous reply, so a handler that answers later leaves NoReply.
    sender.sendMessage(channel, codec.encodeMessage(listOf(method, arguments))) { answer = codec.decodeMessage(it) }
    return answer
}
