/*
 * Declares the callback types and the sender interface of a byte-message channel. Handlers
 * registered under a channel name get each message along with a ReplyCallback. Senders may pass a
 * callback to receive the answer.
 */
package messaging

import calls.CallRecord
import platformviews.MethodResult
import queue.TaskQueue
import java.nio.ByteBuffer

fun interface ReplyCallback {
    fun reply(reply: ByteBuffer?)
}

fun interface MessageHandler {
    fun onMessage(message: ByteBuffer?, reply: ReplyCallback)
}

fun interface MethodHandler {
    fun onMethodCall(methodCall: CallRecord, result: MethodResult)
}

class TaskQueueOptions

interface MessageSender {
    fun sendMessage(channel: String, message: ByteBuffer?, callback: ReplyCallback?)

    fun sendMessageNoReply(channel: String, message: ByteBuffer?)

    fun registerHandler(channel: String, handler: MessageHandler?)

    /**
     * MessagingTest expects a handler registered with a queue from makeTaskQueue to run on a
     * thread other than the sender's.
     */
    fun registerQueuedHandler(channel: String, handler: MessageHandler?, taskQueue: TaskQueue?)

    fun makeTaskQueue(options: TaskQueueOptions): TaskQueue
}
