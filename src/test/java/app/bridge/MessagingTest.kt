/*
 * Robolectric tests of the message paths built on ProxyAdapter. They cover raw byte messaging
 * through a MessageRouter, with unregistering, queued handlers and one-way sends, and method
 * channels whose calls go to a handler held in the adapter's delegate. They also cover the
 * back-gesture and keyboard channels and the static helpers for back events and dial characters.
 * Method calls go through call(), which returns NoReply when no handler answered.
 */
package app.bridge

import android.window.BackEvent
import channel.ChannelBridge
import engine.DartRunner
import engine.MessageRouter
import messaging.MessageHandler
import messaging.MethodHandler
import messaging.TaskQueueOptions
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    @Test
    fun messengerDeliversToTheRegisteredHandler() {
        val messenger = ProxyAdapter(0, MessageRouter())
        val answers = ArrayList<Any?>()
        // The handler echoes the first byte, so the answer 7 proves delivery. After registering
        // null, the second send is expected to get a null reply rather than no callback.
        messenger.registerHandler("c", MessageHandler { message, reply -> reply.reply(ByteBuffer.wrap(byteArrayOf(message!!.get(0)))) })
        messenger.sendMessage("c", ByteBuffer.wrap(byteArrayOf(7))) { answers.add(it!!.get(0)) }
        messenger.registerHandler("c", null)
        messenger.sendMessage("c", ByteBuffer.allocate(1)) { answers.add(it) }
        assertEquals(listOf<Any?>(7.toByte(), null), answers)

        val done = CountDownLatch(1)
        var handlerThread: Thread? = null
        val queue = messenger.makeTaskQueue(TaskQueueOptions())
        // A handler on a task queue is expected to run off the test thread, so the latch waits for
        // its reply.
        messenger.registerQueuedHandler("q", MessageHandler { _, reply -> handlerThread = Thread.currentThread(); reply.reply(null) }, queue)
        messenger.sendMessage("q", null) { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertNotEquals(Thread.currentThread(), handlerThread)

        val message = ByteBuffer.allocate(1)
        messenger.registerHandler("n", MessageHandler { m, reply -> answers.add(m); reply.reply(null) })
        // A one-way send is expected to hand the handler the very buffer that was sent, which
        // assertSame checks.
        messenger.sendMessageNoReply("n", message)
        assertSame(message, answers.last())
    }

    @Test
    fun mouseCursorAndSpellCheckCallsReachTheDelegateHandler() {
        // The same checks run for each kind and channel pair. With no delegate the call gets no
        // reply at all; once a MethodHandler is the delegate, its success reply arrives as
        // [[method, arguments]].
        for ((kind, channel) in listOf(17 to "flutter/mousecursor", 21 to "flutter/spellcheck")) {
            val runner = DartRunner()
            val adapter = ProxyAdapter(runner, kind)
            val arguments = mapOf("kind" to "click")
            assertSame(NoReply, call(runner, channel, "activateSystemCursor", arguments))
            adapter.delegate = MethodHandler { methodCall, result -> result.success(listOf(methodCall.first, methodCall.second)) }
            assertEquals(listOf(listOf("activateSystemCursor", arguments)), call(runner, channel, "activateSystemCursor", arguments))
        }
    }

    @Test
    fun backGestureCallsAreAcknowledged() {
        val runner = DartRunner()
        // Kind 3 is expected to build a ChannelBridge on flutter/backgesture, whose success(null)
        // reply decodes as [null].
        assertEquals("flutter/backgesture", (ProxyAdapter(runner, 3).delegate as ChannelBridge).name)
        assertEquals(listOf(null), call(runner, "flutter/backgesture", "startBackGesture", mapOf("progress" to 0.0)))
    }

    @Test
    fun keyboardStateIsTheDelegateMap() {
        val runner = DartRunner()
        val adapter = ProxyAdapter(runner)
        // Before any delegate is set, the keyboard state is an empty map wrapped in a one-element
        // list. Long keys and values survive the codec's LONG encoding, so the decoded map equals
        // the one set. setKeyboardState is not implemented, so it decodes to null.
        assertEquals(listOf(emptyMap<Any, Any>()), call(runner, "flutter/keyboard", "getKeyboardState"))
        adapter.delegate = mapOf(4L to 97L)
        assertEquals(listOf(mapOf(4L to 97L)), call(runner, "flutter/keyboard", "getKeyboardState"))
        assertNull(call(runner, "flutter/keyboard", "setKeyboardState"))
    }

    @Test
    fun backEventMapAndDialCharacters() {
        // The event's x and y become touchOffset, progress stays as given, and EDGE_LEFT maps to
        // 0; a NaN x leaves touchOffset null. Digits, # and * count as dial characters, while
        // letters, plus, slash and space do not.
        val map = ProxyAdapter.backEventToMap(BackEvent(10f, 20f, 0.5f, BackEvent.EDGE_LEFT))
        assertEquals(listOf(listOf(10f, 20f), 0.5f, 0), listOf(map["touchOffset"], map["progress"], map["swipeEdge"]))
        assertNull(ProxyAdapter.backEventToMap(BackEvent(Float.NaN, 20f, 0f, BackEvent.EDGE_RIGHT))["touchOffset"])
        assertTrue("0123456789#*".all { ProxyAdapter.isNumericOrSymbol(it.code) })
        assertFalse("a+/ ".any { ProxyAdapter.isNumericOrSymbol(it.code) })
    }
}
