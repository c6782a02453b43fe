/*
 * Drives ProxyAdapter as a method-call handler. Each test registers it on a ChannelBridge over one
 * DartRunner, sends calls through call, and checks two things: the decoded reply, and the state of
 * the object behind the adapter (a PlatformViewsController, a RestorationState or a
 * SensitiveContentChannel). Replies are expected as [value] on success, a list opening with
 * "error" on failure, null for a method the handler does not know, and NoReply when nothing
 * answers at all.
 */
package app.bridge

import android.view.View
import calls.CallRecord
import channel.ChannelBridge
import engine.DartRunner
import engine.PlatformViewsController
import messaging.StandardCodec
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import platformviews.MethodResult
import privacy.ContentSensitivityManager
import privacy.ErrorInfo
import restore.RestorationState
import sensitive.SensitiveContentChannel

@RunWith(RobolectricTestRunner::class)
class MethodHandlersTest {
    private val runner = DartRunner()

    /**
     * Returns the name so a test can keep it as its channel; the tests rely on a second
     * registration under the same name replacing the first.
     */
    private fun channel(name: String, adapter: ProxyAdapter): String {
        ChannelBridge(18, this.runner, name, StandardCodec.INSTANCE).setHandler(adapter)
        return name
    }

    /**
     * A null controller is passed through as is, to check that the adapter then sends no reply.
     */
    private fun platformViews(controller: PlatformViewsController?) =
        channel("flutter/platform_views", ProxyAdapter(18, CallRecord(0, null, controller)))

    @Test
    fun platformViewsCallsReachTheController() {
        val controller = PlatformViewsController()
        val ch = platformViews(controller)
        val view = mapOf("viewType" to "web", "direction" to 0, "width" to 100.0, "height" to 50.0)
        // The three creations share one base map: id 1 asks for hybrid, id 2 carries creation
        // params, and id 3 allows hybrid fallback; the mode check below expects modes 3, 1 and 2.
        assertEquals(listOf(null), call(runner, ch, "create", view + mapOf("id" to 1, "hybrid" to true)))
        // Only the type is checked because the stub draws texture ids from a counter shared by
        // every controller, so the number depends on what ran before.
        assertTrue((call(runner, ch, "create", view + mapOf("id" to 2, "params" to byteArrayOf(1))) as List<*>)[0] is Long)
        // The stub answers -2 for this mode-2 request, and the reply is expected to be [null]
        // rather than that number.
        assertEquals(listOf(null), call(runner, ch, "create", view + mapOf("id" to 3, "hybridFallback" to true)))
        assertEquals(listOf(3, 1, 2), (1..3).map { controller.views.getValue(it).request.mode })
        assertEquals(listOf(null), call(runner, ch, "offset", mapOf("id" to 2, "top" to 5.0, "left" to 6.0)))
        assertEquals(listOf(mapOf("width" to 200.0, "height" to 80.0)), call(runner, ch, "resize", mapOf("id" to 2, "width" to 200.0, "height" to 80.0)))
        assertEquals(listOf(null), call(runner, ch, "clearFocus", 2))
        assertEquals(listOf(null), call(runner, ch, "synchronizeToNativeViewHierarchy", false))
        // A positional list of 16 values; the first is the view id and the last comes back as the
        // event's motionEventId (7L), the only fields checked here.
        val touch = listOf(2, 10L, 20L, 0, 1, listOf(0), listOf(1.0), 0, 0, 1.0, 1.0, 0, 0, 4098, 0, 7)
        assertEquals(listOf(null), call(runner, ch, "touch", touch))
        assertEquals(listOf(null), call(runner, ch, "setDirection", mapOf("id" to 2, "direction" to 1)))
        assertEquals(listOf(null), call(runner, ch, "dispose", mapOf("id" to 1)))
        val moved = controller.views.getValue(2)
        // Reads back each call's effect on view 2: offset set top 5.0 and left 6.0, clearFocus
        // cleared focused, setDirection set 1, and the touch's last value arrived as a Long.
        assertEquals(listOf(5.0, 6.0, false, 1, 7L), listOf(moved.top, moved.left, moved.focused, moved.direction, moved.lastTouch!!.motionEventId))
        assertEquals(setOf(2, 3), controller.views.keys)
    }

    @Test
    fun platformViewsDefaultModeErrorsAndMissingController() {
        val controller = PlatformViewsController(true)
        val ch = platformViews(controller)
        // With default mode on, a request flagged hybrid still lands in mode 0 rather than 3.
        assertEquals(listOf(null), call(runner, ch, "create", mapOf("id" to 1, "viewType" to "web", "direction" to 0, "hybrid" to true)))
        assertEquals(0, controller.views.getValue(1).request.mode)
        // The stub throws IllegalStateException for an unknown id, and the adapter is expected to
        // turn that into an error reply whose message names the exception class.
        val error = call(runner, ch, "dispose", mapOf("id" to 9)) as List<*>
        assertEquals("error", error[0])
        assertTrue((error[1] as String).contains("IllegalStateException"))
        // An unknown method gives a null envelope, which differs from an error reply.
        assertNull(call(runner, ch, "pan"))
        assertSame(NoReply, call(runner, platformViews(null), "dispose", mapOf("id" to 1)))
    }

    @Test
    fun restorationDataIsPutAndGotOrHeldUntilProvided() {
        val ch = channel("flutter/restoration", ProxyAdapter(19, RestorationState()))
        assertEquals(listOf(null), call(runner, ch, "put", byteArrayOf(4, 2)))
        // get hands back what put stored, wrapped in a map with enabled set to true.
        val answer = (call(runner, ch, "get") as List<*>)[0] as Map<*, *>
        assertEquals(true, answer["enabled"])
        assertArrayEquals(byteArrayOf(4, 2), answer["data"] as ByteArray)
        assertNull(call(runner, ch, "clear"))
        // A state waiting for data must hold every get until provideData is called.
        val state = RestorationState().apply { waitForData = true }
        channel(ch, ProxyAdapter(19, state))
        val answers = ArrayList<Any?>()
        // Sends two raw gets, each encoded as [method, arguments]; their callbacks only record
        // which send they belong to.
        repeat(2) { i -> runner.sendMessage(ch, StandardCodec.INSTANCE.encodeMessage(listOf("get", null))) { answers.add(i) } }
        assertTrue(answers.isEmpty() && state.dataRequested)
        state.provideData(byteArrayOf(1))
        // Only the second get is answered once data arrives, so a later pending get takes the
        // place of the earlier one.
        assertEquals(listOf<Any?>(1), answers)
    }

    @Test
    fun contentSensitivityIsSetAndRead() {
        val view = View(RuntimeEnvironment.getApplication())
        val ch = channel("flutter/sensitivecontent", ProxyAdapter(3, SensitiveContentChannel(ContentSensitivityManager(view))))
        // Each Dart value maps to a View constant (1 to sensitive, 2 to not sensitive, 0 to auto),
        // and get returns the value that was set.
        for ((value, expected) in listOf(1 to View.CONTENT_SENSITIVITY_SENSITIVE, 2 to View.CONTENT_SENSITIVITY_NOT_SENSITIVE, 0 to View.CONTENT_SENSITIVITY_AUTO)) {
            assertEquals(listOf(null), call(runner, ch, "SensitiveContent.setContentSensitivity", value))
            assertEquals(expected, view.contentSensitivity)
            assertEquals(listOf(value), call(runner, ch, "SensitiveContent.getContentSensitivity"))
        }
        assertEquals(listOf(true), call(runner, ch, "SensitiveContent.isSupported"))
        // A value outside 0, 1 and 2, such as 7, is expected to give an error reply, not a null
        // one.
        assertEquals("error", (call(runner, ch, "SensitiveContent.setContentSensitivity", 7) as List<*>)[0])
        assertNull(call(runner, ch, "SensitiveContent.other"))
        // Replaces the handler with a channel built on a null manager, which is expected to leave
        // calls unanswered.
        channel(ch, ProxyAdapter(3, SensitiveContentChannel(null)))
        assertSame(NoReply, call(runner, ch, "SensitiveContent.isSupported"))
    }

    @Test
    fun errorInfoBecomesAnErrorResult() {
        val got = ArrayList<Any?>()
        // sendEvent with an ErrorInfo must reach error(): the numeric code 5 becomes the string
        // "5", the message passes through, and details is null.
        ProxyAdapter(0, object : MethodResult {
            override fun success(result: Any?) {}
            override fun error(code: String, message: String?, details: Any?) { got.addAll(listOf(code, message, details)) }
            override fun notImplemented() {}
        }).sendEvent(ErrorInfo(5, "form unavailable"))
        assertEquals(listOf("5", "form unavailable", null), got)
    }
}
