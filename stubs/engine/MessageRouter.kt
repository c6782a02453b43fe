// Stand-in for the Flutter engine's Dart messenger. With no Dart VM here, what is sent to a
// channel reaches the handler registered under that name.
package engine

import messaging.MessageHandler
import messaging.ReplyCallback
import messaging.TaskQueueOptions
import queue.TaskQueue
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class MessageRouter {
    private val handlers = ConcurrentHashMap<String, Pair<MessageHandler, TaskQueue?>>()

    fun putHandler(channel: String, handler: MessageHandler?, queue: TaskQueue?) {
        if (handler == null) {
            this.handlers.remove(channel)
        } else {
            this.handlers[channel] = handler to queue
        }
    }

    // With no handler under the name, the callback is answered null.
    fun dispatch(channel: String, message: ByteBuffer?, callback: ReplyCallback?) {
        val entry = this.handlers[channel]
        if (entry == null) {
            callback?.reply(null)
            return
        }
        val task = Runnable { entry.first.onMessage(message, ReplyCallback { callback?.reply(it) }) }
        val queue = entry.second
        if (queue == null) task.run() else queue.dispatch(task)
    }

    fun newTaskQueue(options: TaskQueueOptions): TaskQueue = TaskQueue(Executors.newSingleThreadExecutor())
}
