/*
 * Routes many unrelated roles through one open class. The integer kind chosen at construction
 * decides what delegate holds, and each interface method casts delegate to the type its role
 * needs, so calling a method meant for another kind fails at that cast. Several constructors
 * either build the delegate themselves (a main-looper Handler, a state flow, maps, a weak ad
 * reference) or register a handler on a named channel such as flutter/keyboard or
 * flutter/backgesture. Method-channel calls arrive in onMethodCall, which switches on kind to
 * decode arguments for platform views, restoration data or content sensitivity and replies through
 * MethodResult. The remaining methods forward to a message router, layout manager, popup menu,
 * presentation service or work database held in delegate, and the companion offers static helpers
 * for back events, key characters and ad loading.
 */
package app.bridge

import adsclient.ClientSettings
import adsclient.PaidEventForwarder

import ads.AdRequestSpec

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.window.BackEvent

import androidx.work.impl.WorkDatabase

import cache.CacheState
import cache.ClosedState
import cache.DataState
import cache.EmptyState
import cache.FailedState

import callbacks.PresentationCallback

import calls.CallRecord

import channel.ChannelBridge

import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.internal.client.hsdp.HsdpDeepLinkServiceWrapper
import com.google.android.gms.internal.ads.Ie
import com.google.android.gms.internal.ads.LE
import com.google.android.gms.internal.ads.Na
import com.google.android.gms.internal.ads.XA
import com.google.android.gms.internal.ads.Y_2
import com.google.android.gms.internal.ads.am
import com.google.android.gms.internal.ads.g5
import com.google.android.gms.internal.ads.h5
import com.google.android.gms.internal.ads.iE
import com.google.android.gms.internal.ads.la
import com.google.android.gms.internal.ads.ne
import com.google.android.gms.internal.ads.py
import com.google.android.gms.internal.ads.tg

import compat.AsyncHandlers

import engine.DartRunner
import engine.MessageRouter

import flow.AtomicStateFlow
import flow.EventCollector
import flow.EventFlow

import flowinternal.CheckedCollector
import flowinternal.NullMarker

import gesture.GestureCallHandler

import handlers.DelegatingHandler

import hooks.LifecycleHook

import images.DecodeHeaderListener
import images.ImageInfo

import io.flutter.embedding.engine.renderer.i_2

import loading.LoadCallback

import menu.MenuHoverListener

import messaging.MessageHandler
import messaging.MessageSender
import messaging.MethodHandler
import messaging.ReplyCallback
import messaging.StandardCodec
import messaging.TaskQueueOptions

import nativeads.NativeAdWrapper

import platformviews.CreationRequest
import platformviews.MethodResult
import platformviews.PlatformViewsHandler
import platformviews.ResizeRequest
import platformviews.ResizeResultHandler
import platformviews.TouchEvent

import popup.CascadingPopup
import popup.MenuEntry
import popup.MenuModel

import privacy.ContentSensitivityManager
import privacy.ErrorCallback
import privacy.ErrorInfo

import queue.TaskQueue

import recycler.BoundsCallback
import recycler.ItemLayoutParams
import recycler.ListLayoutManager

import remote.PresentationService

import render.RenderHolder
import render.RenderTarget

import restore.RestorationState

import results.LoadResult

import sensitive.SensitiveContentChannel

import styles.StyleSet

import tasks.ArgsRunnable

import util.AdLog
import util.BackgroundExecutors

import work.SettingEntry

import java.io.IOException
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Objects

import kotlin.coroutines.coroutineContext

// kind selects which object the delegate holds and which role this adapter plays
open class ProxyAdapter(val kind: Int, var delegate: Any?) :
    EventFlow,
    RenderTarget,
    MessageSender,
    LifecycleHook,
    BoundsCallback,
    g5,
    MethodHandler,
    MenuHoverListener,
    PresentationCallback,
    iE,
    ErrorCallback {

    /**
     * Builds the delegate for kinds 2, 5, 8 and 27. Any other kind leaves delegate null, because
     * the primary constructor receives null.
     */
    constructor(kind: Int) : this(kind, null) {
        when (kind) {
            2 -> {
                val mainLooper = Looper.getMainLooper()
                val handler: Handler
                // From API 28 AsyncHandlers builds the handler. Below that, the Handler(Looper,
                // Callback, boolean) constructor is reached by reflection with true as the third
                // argument. A plain main-looper Handler is the fallback when that constructor
                // can't be found, accessed or instantiated.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    handler = AsyncHandlers.create(mainLooper)
                } else {
                    handler = try {
                        Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE).newInstance(mainLooper, null, true)
                    } catch (e: IllegalAccessException) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                        Handler(mainLooper)
                    } catch (e: InstantiationException) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                        Handler(mainLooper)
                    } catch (e: NoSuchMethodException) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                        Handler(mainLooper)
                    } catch (e: InvocationTargetException) {
                        // An exception thrown inside the reflected constructor arrives wrapped. It
                        // is unwrapped so unchecked exceptions and errors surface exactly as
                        // thrown, and only a checked cause gets wrapped in RuntimeException.
                        val cause = e.cause
                        if (cause is RuntimeException) {
                            throw cause
                        }
                        if (cause is Error) {
                            throw cause
                        }
                        throw RuntimeException(cause)
                    }
                }
                this.delegate = handler
            }
            // Starts in EmptyState, which updateState replaces with whatever state it receives
            // first.
            5 -> this.delegate = AtomicStateFlow(EmptyState.INSTANCE)
            8 -> this.delegate = HashMap<Any?, Any?>()
            // The third argument true makes iteration follow access order, so a get moves its
            // entry to the end and the first entry is the least recently used.
            27 -> this.delegate = LinkedHashMap<Any?, Any?>(0, 0.75f, true)
        }
    }

    companion object {
        @JvmField
        var instance: ProxyAdapter? = null

        /**
         * Takes a code point, not a Char. It is true only for '0' to '9', '#' and '*', so
         * isNumericOrSymbol('7'.code) is true and isNumericOrSymbol('+'.code) is false.
         */
        @JvmStatic
        fun isNumericOrSymbol(c: Int): Boolean =
            (c in '0'.code..'9'.code) || c == '#'.code || c == '*'.code

        /**
         * touchOffset becomes the two-element list [x, y] only when both coordinates are numbers.
         * If either is NaN the key is still present with a null value, so receivers always get all
         * three keys.
         */
        @JvmStatic
        fun backEventToMap(backEvent: BackEvent): HashMap<String, Any?> {
            val map = HashMap<String, Any?>(3)
            val touchX = backEvent.touchX
            val touchY = backEvent.touchY
            map["touchOffset"] = if (!touchX.isNaN() && !touchY.isNaN()) Arrays.asList(touchX, touchY) else null
            map["progress"] = backEvent.progress
            map["swipeEdge"] = backEvent.swipeEdge
            return map
        }

        /**
         * la.a(context) runs first in every case. Only when both Na.j.r() and the la.Lc flag read
         * true is the work handed to BackgroundExecutors.DEFAULT as an ArgsRunnable, and the
         * method then returns at once. Otherwise Ie is built and x(listener) is called on the
         * calling thread.
         */
        @JvmStatic
        fun loadAd(
            context: Context,
            request: AdRequestSpec,
            listener: LoadCallback
        ) {
            la.a(context)
            if (Na.j.r() as Boolean) {
                if (ClientSettings.instance.flags.read(la.Lc) as Boolean) {
                    BackgroundExecutors.DEFAULT.execute(ArgsRunnable(15, context, request, listener))
                    return
                }
            }
            Ie(0, context, request.internalRequest).x(listener)
        }
    }

    /**
     * Kind 11 stores listener as delegate; wrapper is only checked for null and is not kept. A
     * null listener is allowed, and the notify methods then do nothing.
     */
    constructor(wrapper: HsdpDeepLinkServiceWrapper, listener: PresentationService?) : this(11, listener) {
        Objects.requireNonNull(wrapper)
    }

    /**
     * For kind 12 the Y_2 becomes the delegate and must not be null, since handleOverlayEvent
     * casts delegate to it.
     */
    constructor(y: Y_2) : this(12, null) {
        this.delegate = Objects.requireNonNull(y)
    }

    /**
     * Registers a handler on one channel chosen by kind: 17 uses flutter/mousecursor, 21 uses
     * flutter/spellcheck, and any other kind uses flutter/backgesture. Only in the last case is
     * the channel stored in delegate; for 17 and 21 delegate stays null.
     */
    constructor(runner: DartRunner, kind: Int) : this(kind, null) {
        when (kind) {
            17 -> {
                val handler = DelegatingHandler(21, this)
                ChannelBridge(18, runner, "flutter/mousecursor", StandardCodec.INSTANCE).setHandler(handler)
            }
            21 -> {
                val handler = DelegatingHandler(25, this)
                ChannelBridge(18, runner, "flutter/spellcheck", StandardCodec.INSTANCE).setHandler(handler)
            }
            else -> {
                val handler = GestureCallHandler(12)
                val backGestureChannel = ChannelBridge(18, runner, "flutter/backgesture", StandardCodec.INSTANCE)
                this.delegate = backGestureChannel
                backGestureChannel.setHandler(handler)
            }
        }
    }

    /**
     * Kind 16 registers CallRecord(this) as the handler on flutter/keyboard, and delegate stays
     * null.
     */
    constructor(messenger: MessageSender) : this(16, null) {
        val handler = CallRecord(this)
        ChannelBridge(18, messenger, "flutter/keyboard", StandardCodec.INSTANCE).setHandler(handler)
    }

    /**
     * Holds the wrapper weakly, so this adapter does not keep it alive. renderNativeAd does
     * nothing once the wrapper has been collected.
     */
    constructor(ad: NativeAdWrapper) : this(25, WeakReference<NativeAdWrapper>(ad))

    /**
     * Kind 4 keeps the suspend block, which collect runs once for each collector.
     */
    constructor(block: suspend EventCollector.() -> Unit) : this(4, block)

    /**
     * Counterpart of setRenderer on the same RenderHolder; afterwards its renderer is null.
     */
    override fun clearListener() {
        (this.delegate as RenderHolder).renderer = null
    }

    // Failed or empty states take the new state, data states only a newer version, closed states stay
    fun updateState(newState: CacheState) {
        // This is a compare-and-set retry loop. The stored value is NullMarker.VALUE when the
        // state is null, so it is turned into null, which no branch below accepts. The CAS must
        // compare against the exact object that was read.
        var stateFlow: AtomicStateFlow
        var expected: Any?
        do {
            stateFlow = this.delegate as AtomicStateFlow
            expected = AtomicStateFlow.STATE_UPDATER.get(stateFlow)
            if (expected === NullMarker.VALUE) {
                expected = null
            }
            val current = expected as CacheState?
            val next: CacheState = if (current is FailedState || current == EmptyState.INSTANCE) {
                newState
            } else if (current is DataState) {
                // Example: with current at version 3, a new state at version 2 keeps current and
                // the CAS writes back the same object, while a new state at version 4 is written.
                if (newState.version > current.version) newState else current
            } else if (current is ClosedState) {
                current
            } else {
                throw NoWhenBranchMatchedException()
            }
        } while (!stateFlow.compareAndSet(expected, next))
    }

    /**
     * Reports through MethodResult.error with the numeric code turned into text and no details
     * object, so code 3 is sent as "3".
     */
    override fun sendEvent(error: ErrorInfo) {
        (this.delegate as MethodResult).error(error.code.toString(), error.message, null)
    }

    /**
     * Wraps the caller's collector in a CheckedCollector bound to the current coroutine context.
     * release runs in finally, so it happens whether the block finishes, throws or is cancelled.
     */
    override suspend fun collect(collector: EventCollector) {
        val safeCollector = CheckedCollector(collector, coroutineContext)
        try {
            (this.delegate as suspend EventCollector.() -> Unit).invoke(safeCollector)
        } finally {
            safeCollector.release()
        }
    }

    fun handleOverlayEvent(overlayEvent: XA) {
        val overlay = this.delegate as Y_2
        val str = overlayEvent.b
        // The event's b string replaces overlay.m only when it is non-empty and the la.ed flag
        // reads false; otherwise m keeps its value.
        if (!TextUtils.isEmpty(str) && !(ClientSettings.instance.flags.read(la.ed) as Boolean)) {
            overlay.m = str
        }
        // Codes 8152, 8153 and 8155 each send one named event to f with an empty map. Code 8157
        // clears m, n and l. Codes 8160 to 8162 send a failure event carrying the code as text, so
        // 8161 gives error="8161". Any other code changes nothing beyond the m update above.
        when (overlayEvent.a) {
            8152 -> {
                overlay.f("onLMDOverlayOpened", HashMap())
            }
            8153 -> {
                overlay.f("onLMDOverlayClicked", HashMap())
            }
            8155 -> {
                overlay.f("onLMDOverlayClose", HashMap())
            }
            8157 -> {
                overlay.m = null
                overlay.n = null
                overlay.l = false
            }
            8160, 8161, 8162 -> {
                val params = HashMap<String, String>()
                params["error"] = overlayEvent.a.toString()
                overlay.f("onLMDOverlayFailedToOpen", params)
            }
        }
    }

    /**
     * Wraps the throwable's message, which may be null, with LE and 8 and passes it to J1. This
     * happens while holding the future's monitor, the same lock q takes.
     */
    override fun A(error: Throwable) {
        val future = delegate as am
        val message = error.message
        synchronized(future) {
            future.J1(LE(message, 8))
        }
    }

    /**
     * Right edge of the usable area is the width minus the right padding, e.g. 1080 - 32 = 1048.
     */
    override fun getParentEnd(): Int {
        val layoutManager = this.delegate as ListLayoutManager
        return layoutManager.layoutWidth - layoutManager.rightPadding()
    }

    /**
     * Registers without a task queue; registerQueuedHandler is the variant that passes one.
     */
    override fun registerHandler(channel: String, handler: MessageHandler?) {
        (this.delegate as MessageRouter).putHandler(channel, handler, null)
    }

    /**
     * Kind 18 handles platform-view calls, kind 19 handles restoration data, and every other kind
     * handles content sensitivity. Each branch first casts delegate to the holder that branch
     * needs.
     */
    override fun onMethodCall(methodCall: CallRecord, result: MethodResult) {
        when (this.kind) {
            18 -> {
                val holder = this.delegate as CallRecord
                // When no PlatformViewsHandler is attached, the call returns without answering
                // result.
                if ((holder.second as PlatformViewsHandler?) != null) {
                    val method = methodCall.first as String
                    val args = methodCall.second
                    when (method) {
                        "create" -> {
                            val map = args as Map<*, *>
                            // hybrid and params are optional: a missing hybrid counts as false,
                            // and missing params give a null buffer.
                            val hybrid = map.containsKey("hybrid") && (map["hybrid"] as Boolean)
                            val buffer = if (map.containsKey("params")) ByteBuffer.wrap(map["params"] as ByteArray) else null
                            try {
                                // The creation paths are checked in order. Default mode ignores
                                // position and size and passes mode 0. An explicit hybrid request
                                // passes mode 3. Everything else creates a texture view with mode
                                // 1, or mode 2 when hybridFallback was asked for.
                                if ((holder.second as PlatformViewsHandler).usesDefaultMode()) {
                                    val viewId = map["id"] as Int
                                    val viewType = map["viewType"] as String?
                                    val direction = map["direction"] as Int
                                    val request = CreationRequest(viewId, viewType, 0.0, 0.0, 0.0, 0.0, direction, 0, buffer)
                                    (holder.second as PlatformViewsHandler).createDefault(request)
                                    result.success(null)
                                } else if (hybrid) {
                                    val viewId = map["id"] as Int
                                    val viewType = map["viewType"] as String?
                                    val direction = map["direction"] as Int
                                    val request = CreationRequest(viewId, viewType, 0.0, 0.0, 0.0, 0.0, direction, 3, buffer)
                                    (holder.second as PlatformViewsHandler).createHybrid(request)
                                    result.success(null)
                                } else {
                                    val hybridFallback = map.containsKey("hybridFallback") && (map["hybridFallback"] as Boolean)
                                    val viewId = map["id"] as Int
                                    val viewType = map["viewType"] as String?
                                    val top = if (map.containsKey("top")) map["top"] as Double else 0.0
                                    val left = if (map.containsKey("left")) map["left"] as Double else 0.0
                                    val width = map["width"] as Double
                                    val height = map["height"] as Double
                                    val direction = map["direction"] as Int
                                    val request = CreationRequest(viewId, viewType, top, left, width, height, direction, if (hybridFallback) 2 else 1, buffer)
                                    val textureId = (holder.second as PlatformViewsHandler).createTextureView(request)
                                    // A texture id of -2 means the view fell back to hybrid mode,
                                    // and the caller then gets null instead of an id. That
                                    // fallback is accepted only when hybridFallback was requested.
                                    // The AssertionError is not an IllegalStateException, so it
                                    // escapes the catch below.
                                    if (textureId == -2L) {
                                        if (!hybridFallback) {
                                            throw AssertionError("Platform view attempted to fall back to hybrid mode when not requested.")
                                        }
                                        result.success(null)
                                    } else {
                                        result.success(textureId)
                                    }
                                }
                            } catch (e: IllegalStateException) {
                                // Only IllegalStateException becomes an error reply, with the full
                                // stack trace as its message; other exceptions propagate out of
                                // onMethodCall.
                                result.error("error", Log.getStackTraceString(e), null)
                            }
                        }
                        "offset" -> {
                            val map = args as Map<*, *>
                            try {
                                (holder.second as PlatformViewsHandler).offset(map["id"] as Int, map["top"] as Double, map["left"] as Double)
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error("error", Log.getStackTraceString(e), null)
                            }
                        }
                        "resize" -> {
                            val map = args as Map<*, *>
                            // The reply is left to ResizeResultHandler, so no success is sent
                            // here. Only a synchronous IllegalStateException answers directly.
                            val request = ResizeRequest(map["id"] as Int, map["width"] as Double, map["height"] as Double)
                            try {
                                (holder.second as PlatformViewsHandler).resize(request, ResizeResultHandler(result))
                            } catch (e: IllegalStateException) {
                                result.error("error", Log.getStackTraceString(e), null)
                            }
                        }
                        "clearFocus" -> {
                            val viewId = args as Int
                            try {
                                (holder.second as PlatformViewsHandler).clearFocus(viewId)
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error("error", Log.getStackTraceString(e), null)
                            }
                        }
                        "synchronizeToNativeViewHierarchy" -> {
                            val synchronize = args as Boolean
                            try {
                                (holder.second as PlatformViewsHandler).synchronizeToNativeViewHierarchy(synchronize)
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error("error", Log.getStackTraceString(e), null)
                            }
                        }
                        "touch" -> {
                            val list = args as List<*>
                            // Arguments arrive as a 16-element positional list. Elements 1 and 2
                            // may be any Number, 9 and 10 are doubles narrowed to Float, 15 is
                            // widened to Long, and 5 and 6 pass through uncast.
                            val event = TouchEvent(
                                list[0] as Int, list[1] as Number,
                                list[2] as Number, list[3] as Int, list[4] as Int,
                                list[5], list[6], list[7] as Int, list[8] as Int,
                                (list[9] as Double).toFloat(),
                                (list[10] as Double).toFloat(), list[11] as Int,
                                list[12] as Int, list[13] as Int, list[14] as Int,
                                (list[15] as Number).toLong()
                            )
                            try {
                                (holder.second as PlatformViewsHandler).onTouch(event)
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error("error", Log.getStackTraceString(e), null)
                            }
                        }
                        "setDirection" -> {
                            val map = args as Map<*, *>
                            val viewId = map["id"] as Int
                            val direction = map["direction"] as Int
                            try {
                                (holder.second as PlatformViewsHandler).setDirection(viewId, direction)
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error("error", Log.getStackTraceString(e), null)
                            }
                        }
                        "dispose" -> {
                            val viewId = (args as Map<*, *>)["id"] as Int
                            try {
                                (holder.second as PlatformViewsHandler).dispose(viewId)
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error("error", Log.getStackTraceString(e), null)
                            }
                        }
                        else -> result.notImplemented()
                    }
                }
            }
            19 -> {
                val method = methodCall.first as String
                val store = this.delegate as RestorationState
                // put stores the bytes, which may be null, and replies at once. Any name other
                // than get or put is answered with notImplemented.
                if (method != "get") {
                    if (method != "put") {
                        result.notImplemented()
                    } else {
                        store.data = methodCall.second as ByteArray?
                        result.success(null)
                    }
                } else {
                    // dataRequested is set before the decision below, so it is true even when the
                    // reply is deferred.
                    store.dataRequested = true
                    // Answer later if the engine has not delivered its data yet
                    if (!store.dataProvided && store.waitForData) {
                        store.pendingResult = result
                    } else {
                        result.success(RestorationState.wrapData(store.data))
                    }
                }
            }
            else -> {
                val sensitiveChannel = this.delegate as SensitiveContentChannel
                // As with platform views, a missing manager leaves the call unanswered.
                if (sensitiveChannel.manager != null) {
                    val method = methodCall.first as String
                    when (method) {
                        "SensitiveContent.getContentSensitivity" -> {
                            try {
                                val sensitivity = (sensitiveChannel.manager as ContentSensitivityManager).getSensitivity()
                                // Values 0 to 2 are returned unchanged and anything else is
                                // reported as 3, so -1 and 7 both become 3.
                                result.success(if (sensitivity in 0..2) sensitivity else 3)
                            } catch (e: IllegalStateException) {
                                result.error("error", e.message, null)
                            } catch (e: IllegalArgumentException) {
                                result.error("error", e.message, null)
                            }
                        }
                        "SensitiveContent.setContentSensitivity" -> {
                            val sensitivity = methodCall.second as Int
                            try {
                                (sensitiveChannel.manager as ContentSensitivityManager).setSensitivity(SensitiveContentChannel.decodeSensitivity(sensitiveChannel, sensitivity))
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error("error", e.message, null)
                            } catch (e: IllegalArgumentException) {
                                result.error("error", e.message, null)
                            }
                        }
                        "SensitiveContent.isSupported" -> {
                            // Reports support only from API 35 and does not consult the manager.
                            result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
                        }
                        else -> result.notImplemented()
                    }
                }
            }
        }
    }

    /**
     * Left edge including decoration and margin is left minus the decor inset minus the margin,
     * e.g. 100 - 8 - 12 = 80.
     */
    override fun getLeftOffset(view: View): Int {
        val layoutParams = view.layoutParams as ItemLayoutParams
        return view.left - layoutParams.decorInsets.left - layoutParams.leftMargin
    }

    /**
     * Inflates the template layout, copies the template style into a StyleSet, binds the ad,
     * registers a paid-event forwarder, and finally tells the channel the ad loaded.
     */
    override fun renderNativeAd(ad: ne) {
        val reference: Reference<*> = this.delegate as WeakReference<*>
        if (reference.get() != null) {
            val wrapper = reference.get() as NativeAdWrapper
            val style = wrapper.templateStyle
            val view = (wrapper.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(style.templateType.layoutId, null) as TemplateView
            val styles = StyleSet()
            val mainBackground = style.mainBackground
            // Each StyleSet field is set only when the template style supplies a value, so unset
            // fields keep the StyleSet's own values. The same pattern repeats for the
            // call-to-action, primary, secondary and tertiary text styles.
            if (mainBackground != null) { styles.mainBackground = mainBackground }
            val ctaStyle = style.callToActionStyle
            if (ctaStyle != null) {
                val background = ctaStyle.background
                if (background != null) { styles.ctaBackground = background }
                val textColor = ctaStyle.textColor
                if (textColor != null) { styles.ctaTextColor = textColor.color }
                val fontStyle = ctaStyle.fontStyle
                if (fontStyle != null) { styles.ctaTypeface = fontStyle.typeface() }
                if (ctaStyle.fontSize() != null) { styles.ctaTextSize = ctaStyle.fontSize() }
            }
            val primaryStyle = style.primaryStyle
            if (primaryStyle != null) {
                val background = primaryStyle.background
                if (background != null) { styles.primaryBackground = background }
                val textColor = primaryStyle.textColor
                if (textColor != null) { styles.primaryTextColor = textColor.color }
                val fontStyle = primaryStyle.fontStyle
                if (fontStyle != null) { styles.primaryTypeface = fontStyle.typeface() }
                if (primaryStyle.fontSize() != null) { styles.primaryTextSize = primaryStyle.fontSize() }
            }
            val secondaryStyle = style.secondaryStyle
            if (secondaryStyle != null) {
                val background = secondaryStyle.background
                if (background != null) { styles.secondaryBackground = background }
                val textColor = secondaryStyle.textColor
                if (textColor != null) { styles.secondaryTextColor = textColor.color }
                val fontStyle = secondaryStyle.fontStyle
                if (fontStyle != null) { styles.secondaryTypeface = fontStyle.typeface() }
                if (secondaryStyle.fontSize() != null) { styles.secondaryTextSize = secondaryStyle.fontSize() }
            }
            val tertiaryStyle = style.tertiaryStyle
            if (tertiaryStyle != null) {
                val background = tertiaryStyle.background
                if (background != null) { styles.tertiaryBackground = background }
                val textColor = tertiaryStyle.textColor
                if (textColor != null) { styles.tertiaryTextColor = textColor.color }
                val fontStyle = tertiaryStyle.fontStyle
                if (fontStyle != null) { styles.tertiaryTypeface = fontStyle.typeface() }
                if (tertiaryStyle.fontSize() != null) { styles.tertiaryTextSize = tertiaryStyle.fontSize() }
            }
            // Styles are applied before setNativeAd, and the view is stored on the wrapper before
            // the ad is bound.
            view.setStyles(styles)
            wrapper.templateView = view
            view.setNativeAd(ad)
            val adChannel = wrapper.channel
            val paidEventCall = CallRecord(11, adChannel, wrapper)
            // A RemoteException while registering the paid-event listener is only logged, and the
            // load notification below still goes out.
            try {
                ad.a.r2(PaidEventForwarder(paidEventCall))
            } catch (e: RemoteException) {
                AdLog.report("Failed to setOnPaidEventListener", e)
            }
            // Reports the wrapper's adId together with the value from ad.g().
            adChannel.notifyAdLoaded(wrapper.adId, ad.g())
        }
    }

    /**
     * Sends with a reply callback, which may be null; sendMessageNoReply is the same dispatch with
     * null.
     */
    override fun sendMessage(channel: String, message: ByteBuffer?, callback: ReplyCallback?) {
        (this.delegate as MessageRouter).dispatch(channel, message, callback)
    }

    override fun registerQueuedHandler(channel: String, handler: MessageHandler?, taskQueue: TaskQueue?) {
        (this.delegate as MessageRouter).putHandler(channel, handler, taskQueue)
    }

    override fun sendMessageNoReply(channel: String, message: ByteBuffer?) {
        (this.delegate as MessageRouter).dispatch(channel, message, null)
    }

    /**
     * The returned queue is the kind of object registerQueuedHandler accepts.
     */
    override fun makeTaskQueue(options: TaskQueueOptions): TaskQueue {
        return (this.delegate as MessageRouter).newTaskQueue(options)
    }

    /**
     * Drops every pending callback on the hover handler, then looks up the hovered menu in
     * shownMenus. If found, it posts a TaskRunnable 200 ms later carrying the next shown menu, or
     * null when this menu is the last, together with the item.
     */
    override fun scheduleDelayedDispatch(menu: MenuModel, item: MenuEntry) {
        val popup = this.delegate as CascadingPopup
        val handler = popup.hoverHandler
        handler.removeCallbacksAndMessages(null)
        val shownMenus = popup.shownMenus
        // Linear search by identity. index becomes -1 when the menu is not among the shown menus,
        // and then nothing is posted.
        var index = 0
        while (true) {
            if (index >= shownMenus.size) {
                index = -1
                break
            }
            if (menu === shownMenus[index].menu) {
                break
            }
            index++
        }
        if (index == -1) {
            return
        }
        index++
        val nextInfo = if (index < shownMenus.size) shownMenus[index] else null
        val task = TaskRunnable(this, nextInfo, item, menu, 6)
        // Example: at uptime 5000 ms the task runs at 5200 ms.
        val time = SystemClock.uptimeMillis() + 200L
        // The menu serves as the token, so cancelScheduled can remove exactly this posting by
        // token.
        popup.hoverHandler.postAtTime(task, menu, time)
    }

    override fun getChildView(index: Int): View? {
        return (this.delegate as ListLayoutManager).childAt(index)
    }

    /**
     * Removes only callbacks posted with this menu as token, whereas scheduleDelayedDispatch
     * clears everything.
     */
    override fun cancelScheduled(menu: MenuModel, item: MenuEntry) {
        (this.delegate as CascadingPopup).hoverHandler.removeCallbacksAndMessages(menu)
    }

    override fun onResume() {}

    /**
     * Start edge is just the left padding, the counterpart of getParentEnd.
     */
    override fun getParentStart(): Int {
        return (this.delegate as ListLayoutManager).leftPadding()
    }

    /**
     * With a null listener the safe call makes this a no-op. A RemoteException from the service is
     * logged and not rethrown, and notifyError and notifyShown follow the same pattern.
     */
    override fun notifyDismissed(bundle: Bundle) {
        try {
            (this.delegate as PresentationService?)?.onDismissed(bundle)
        } catch (e: RemoteException) {
            AdLog.report("RemoteException in onDismissed", e)
        }
    }

    override fun notifyError(bundle: Bundle) {
        try {
            (this.delegate as PresentationService?)?.onError(bundle)
        } catch (e: RemoteException) {
            AdLog.report("RemoteException in onError", e)
        }
    }

    override fun notifyShown(bundle: Bundle) {
        try {
            (this.delegate as PresentationService?)?.onShown(bundle)
        } catch (e: RemoteException) {
            AdLog.report("RemoteException in onShown", e)
        }
    }

    /**
     * The value must be a LoadResult. It is wrapped with py and 19 and passed to J1 under the same
     * monitor that A takes.
     */
    override fun q(value: Any?) {
        val future = delegate as am
        val loadResult = value as LoadResult
        synchronized(future) {
            future.J1(py(19, loadResult))
        }
    }

    /**
     * Right edge including decoration and margin is right plus the decor inset plus the margin,
     * e.g. 900 + 8 + 12 = 920.
     */
    override fun getRightOffset(view: View): Int {
        val layoutParams = view.layoutParams as ItemLayoutParams
        return view.right + layoutParams.decorInsets.right + layoutParams.rightMargin
    }

    override fun setRenderer(renderer: i_2) {
        (this.delegate as RenderHolder).renderer = renderer
    }

    override fun t(event: h5) {
        (this.delegate as tg<Any?>).b(event)
    }

    /**
     * ImageDecoder requires API 28. The listener built from this adapter is called with the header
     * before the bitmap is decoded. An IOException is logged and yields null.
     */
    fun decodeImage(buffer: ByteBuffer, info: ImageInfo): Bitmap? {
        val source = ImageDecoder.createSource(buffer)
        return try {
            ImageDecoder.decodeBitmap(source, DecodeHeaderListener(this))
        } catch (e: IOException) {
            Log.e("FlutterImageDecoderImplDefault", "Failed to decode image", e)
            null
        }
    }

    /**
     * Reads without locking and maps NullMarker.VALUE back to null, the same conversion
     * updateState applies.
     */
    fun getCurrentState(): CacheState? {
        val stateFlow = this.delegate as AtomicStateFlow
        val value = AtomicStateFlow.STATE_UPDATER.get(stateFlow)
        return (if (value === NullMarker.VALUE) null else value) as CacheState?
    }

    /**
     * Locks on the class rather than the instance, so all instances share one critical section
     * around the stored counter.
     */
    fun nextJobSchedulerId(maxId: Int): Int {
        var result = 0
        synchronized(ProxyAdapter::class.java) {
            val database = this.delegate as WorkDatabase
            database.c()
            var current = 0
            try {
                val stored = database.j().l("next_job_scheduler_id")
                // A missing setting counts as 0.
                current = stored?.toInt() ?: 0
                // The counter wraps from Int.MAX_VALUE to 0 instead of overflowing.
                val next = if (current == Int.MAX_VALUE) 0 else current + 1
                database.j().o(SettingEntry("next_job_scheduler_id", next.toLong()))
                database.h()
            } finally {
                // f() runs in finally, so it follows c() even when the read or write throws; h()
                // is reached only when both succeed.
                database.f()
            }
            // The value read is handed out only when it lies in 0..maxId. Example: stored 7 with
            // maxId 100 stores 8 and returns 7. Stored 150 stores 151, then resets the setting to
            // 1 and returns 0. A missing setting stores 1 and returns 0.
            if (current >= 0 && current <= maxId) {
                result = current
            } else {
                database.j().o(SettingEntry("next_job_scheduler_id", 1L))
            }
        }
        return result
    }
}
