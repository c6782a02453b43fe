/*
 * Robolectric tests of ProxyAdapter's ad paths. They cover loading an ad query on the calling
 * thread or in the background depending on two client flags, and rendering a native ad into a
 * template and reporting it on the ads channel. They also cover turning overlay events into
 * callbacks, forwarding presentation callbacks to a remote service, and completing futures and
 * listeners. Native-ad traffic is captured through a handler on a DartRunner and decoded with
 * StandardCodec.
 */
package app.bridge

import ads.AdRequestSpec
import adsclient.ClientSettings
import adsclient.PaidEventForwarder
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.RemoteException
import channel.ChannelBridge
import com.google.android.gms.ads.internal.client.hsdp.HsdpDeepLinkServiceWrapper
import com.google.android.gms.internal.ads.*
import engine.DartRunner
import messaging.MessageHandler
import messaging.StandardCodec
import nativeads.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import remote.PresentationService
import results.LoadResult
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val flags = ClientSettings.instance.flags

    /**
     * ClientSettings.instance is shared by the whole process, so a flag a test turns on would
     * change later tests' threads or overlay behavior unless all three flags are reset here.
     */
    @After
    fun resetFlags() = listOf(Na.j, la.Lc, la.ed).forEach { this.flags.write(it, false) }

    // The request the listener was answered with, and the thread it was answered on.
    private fun load(request: String): List<Any?> {
        var answer: List<Any?> = emptyList()
        val done = CountDownLatch(1)
        // The listener records the request it got back and the thread it ran on. The latch lets a
        // background answer arrive before the checks, and assertTrue fails if five seconds pass.
        ProxyAdapter.loadAd(this.context, AdRequestSpec(request)) { answer = listOf(it.request, Thread.currentThread()); done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        return answer
    }

    @Test
    fun adQueryLoadAnswersFromTheRequestInTheBackgroundOnlyWithBothFlags() {
        // With la.context cleared, the first load is expected to answer on the test thread and
        // leave the application context there. Only with both Na.j and la.Lc set does the answer
        // come from another thread, and turning either one off brings it back to the test thread.
        la.context = null
        assertEquals(listOf("first", Thread.currentThread()), load("first"))
        assertSame(this.context, la.context)
        assertEquals("second", load("second")[0])
        this.flags.write(Na.j, true)
        assertEquals(Thread.currentThread(), load("j")[1])
        this.flags.write(la.Lc, true)
        val background = load("both")
        assertEquals("both", background[0])
        assertNotEquals(Thread.currentThread(), background[1])
        this.flags.write(Na.j, false)
        assertEquals(Thread.currentThread(), load("lc")[1])
    }

    private fun wrapper(runner: DartRunner, style: TemplateStyle, events: MutableList<Any?>): NativeAdWrapper {
        // Each message on "ads" is decoded and kept in events, so a test can compare the exact
        // onAdEvent call. The handler answers with no data.
        runner.registerHandler("ads", MessageHandler { message, reply -> events.add(StandardCodec.INSTANCE.decodeMessage(message)); reply.reply(null) })
        // Ad id 7 is what the expected onAdLoaded arguments later check.
        return NativeAdWrapper(this.context, 7, ChannelBridge(18, runner, "ads", StandardCodec.INSTANCE), style)
    }

    @Test
    fun nativeAdIsRenderedWithItsStylesAndReportedLoaded() {
        val events = ArrayList<Any?>()
        // These styles fix the expected StyleSet: a red main background, and a blue call-to-action
        // background with white, bold, size-14 text. The secondary style gives only a black text
        // color, so every field whose TextStyle or part is null must stay null.
        val cta = TextStyle(ColorDrawable(Color.BLUE), ColorDrawable(Color.WHITE), FontStyle.BOLD, 14.0)
        val secondary = TextStyle(null, ColorDrawable(Color.BLACK), null, null)
        val style = TemplateStyle(TemplateType(R.layout.native_ad_template), ColorDrawable(Color.RED), cta, null, secondary, null)
        val wrapper = wrapper(DartRunner(), style, events)
        val ad = ne(ne.Remote(), mapOf("responseId" to "r1"))
        ProxyAdapter(wrapper).renderNativeAd(ad)

        val view = wrapper.templateView!!
        val s = view.styles!!
        assertEquals(listOf(Color.RED, Color.BLUE, Color.WHITE, Typeface.DEFAULT_BOLD, 14f, Color.BLACK),
            listOf(s.mainBackground!!.color, s.ctaBackground!!.color, s.ctaTextColor, s.ctaTypeface, s.ctaTextSize, s.secondaryTextColor))
        assertTrue(listOf(s.primaryBackground, s.primaryTextColor, s.primaryTypeface, s.primaryTextSize, s.secondaryBackground,
            s.secondaryTypeface, s.secondaryTextSize, s.tertiaryBackground, s.tertiaryTextColor, s.tertiaryTextSize).all { it == null })
        assertSame(ad, view.nativeAd)
        // Rendering is expected to give the ad a PaidEventForwarder as its paid-event listener,
        // and the response info map becomes the event's responseInfo.
        assertTrue(ad.a.paidEventListener is PaidEventForwarder)
        assertEquals(listOf(listOf("onAdEvent", mapOf("adId" to 7, "eventName" to "onAdLoaded", "responseInfo" to mapOf("responseId" to "r1")))), events)
    }

    @Test
    fun nativeAdIsReportedDespiteRemoteExceptionAndSkippedOnceCollected() {
        val events = ArrayList<Any?>()
        val wrapper = wrapper(DartRunner(), TemplateStyle(TemplateType(R.layout.native_ad_template), null, null, null, null, null), events)
        // Even when the remote object throws RemoteException from r2, one onAdLoaded event still
        // arrives.
        ProxyAdapter(wrapper).renderNativeAd(ne(object : ne.Remote() {
            override fun r2(listener: Any) = throw RemoteException("gone")
        }, null))
        assertEquals(1, events.size)
        val collected = ProxyAdapter(wrapper)
        (collected.delegate as WeakReference<*>).clear()
        collected.renderNativeAd(ne(ne.Remote(), null))
        assertEquals(1, events.size)
    }

    @Test
    fun overlayEventsBecomeCallbacks() {
        val overlay = Y_2().apply { n = "n"; l = true }
        val adapter = ProxyAdapter(overlay)
        // Codes 8152, 8153 and 8155 are expected to send opened, clicked and close with empty
        // data. Codes 8160 to 8162 each send a failed-to-open event with the code as its error
        // text, and 9000 sends nothing.
        listOf(8152, 8153, 8155, 8160, 8161, 8162, 9000).forEach { adapter.handleOverlayEvent(XA(it, "")) }
        val empty = emptyMap<String, String>()
        assertEquals(listOf("onLMDOverlayOpened" to empty, "onLMDOverlayClicked" to empty, "onLMDOverlayClose" to empty)
            + (8160..8162).map { "onLMDOverlayFailedToOpen" to mapOf("error" to "$it") }, overlay.sent)
        assertNull(overlay.m)
        adapter.handleOverlayEvent(XA(1, "kept"))
        // The event string is kept in m while la.ed is off and ignored once it is on. Code 8157
        // must then clear m and n and set l to false without sending, leaving six events.
        this.flags.write(la.ed, true)
        adapter.handleOverlayEvent(XA(1, "dropped"))
        assertEquals("kept", overlay.m)
        adapter.handleOverlayEvent(XA(8157, null))
        assertEquals(listOf(null, null, false, 6), listOf(overlay.m, overlay.n, overlay.l, overlay.sent.size))
    }

    @Test
    fun presentationCallbacksReachTheServiceAndRemoteErrorsAreLogged() {
        val calls = ArrayList<Any>()
        val service = object : PresentationService {
            override fun onShown(bundle: Bundle) { calls.add(bundle) }
            override fun onError(bundle: Bundle) { calls.add("error") }
            override fun onDismissed(bundle: Bundle) = throw RemoteException("dead")
        }
        val bundle = Bundle()
        // notifyShown and notifyError must reach the service. The RemoteException from onDismissed
        // must not escape, and a null service must not make notifyShown throw.
        val adapter = ProxyAdapter(HsdpDeepLinkServiceWrapper(), service)
        adapter.notifyShown(bundle)
        adapter.notifyError(bundle)
        adapter.notifyDismissed(bundle)
        assertEquals(listOf(bundle, "error"), calls)
        ProxyAdapter(HsdpDeepLinkServiceWrapper(), null).notifyShown(bundle)
    }

    @Test
    fun futureAndEventCallbacks() {
        val result = LoadResult("r")
        val future = am()
        // The future is expected to hold a py of kind 19 whose value is the result. A fails its
        // future with an LE of message "x" and code 8, and t hands the event to the listener
        // unchanged.
        ProxyAdapter(0, future).q(result)
        assertEquals(listOf(19, result), (future.value as py).let { listOf(it.kind, it.value) })
        val failed = am()
        ProxyAdapter(0, failed).A(Throwable("x"))
        assertEquals(listOf("x", 8), (failed.value as LE).let { listOf(it.message, it.code) })
        val events = ArrayList<Any?>()
        val event = h5()
        ProxyAdapter(0, tg<Any?> { events.add(it) }).t(event)
        assertEquals(listOf<Any?>(event), events)
    }
}
