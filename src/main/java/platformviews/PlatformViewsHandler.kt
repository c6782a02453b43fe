package platformviews

import java.nio.ByteBuffer

// mode: 0 default, 1 texture, 2 texture with hybrid fallback allowed, 3 hybrid.
class CreationRequest(
    val viewId: Int,
    val viewType: String?,
    val top: Double,
    val left: Double,
    val width: Double,
    val height: Double,
    val direction: Int,
    val mode: Int,
    val params: ByteBuffer?
)

class ResizeRequest(val viewId: Int, val width: Double, val height: Double)

/**
 * downTime and eventTime are Number because the codec may decode them as either Int or Long.
 */
class TouchEvent(
    val viewId: Int,
    val downTime: Number,
    val eventTime: Number,
    val action: Int,
    val pointerCount: Int,
    val pointerProperties: Any?,
    val pointerCoords: Any?,
    val metaState: Int,
    val buttonState: Int,
    val xPrecision: Float,
    val yPrecision: Float,
    val deviceId: Int,
    val edgeFlags: Int,
    val source: Int,
    val flags: Int,
    val motionEventId: Long
)

// Implemented by the engine. Each call throws IllegalStateException for a view it cannot act on.
interface PlatformViewsHandler {
    fun usesDefaultMode(): Boolean

    fun createDefault(request: CreationRequest)

    fun createHybrid(request: CreationRequest)

    // The texture id, or -2 when the view fell back to hybrid mode.
    fun createTextureView(request: CreationRequest): Long

    fun offset(viewId: Int, top: Double, left: Double)

    /**
     * onComplete gets the new size, or null when the resize failed, which becomes an error reply.
     */
    fun resize(request: ResizeRequest, onComplete: ResizeResultHandler)

    fun clearFocus(viewId: Int)

    fun synchronizeToNativeViewHierarchy(yes: Boolean)

    fun onTouch(event: TouchEvent)

    fun setDirection(viewId: Int, direction: Int)

    fun dispose(viewId: Int)
}
