package platformviews

import android.util.Size

// Answers a resize with the size the view now has.
class ResizeResultHandler(private val result: MethodResult) {
    fun run(size: Size?) {
        if (size == null) {
            this.result.error("error", "Failed to resize the platform view", null)
            return
        }
        // Sent as doubles, e.g. a 300 by 200 view answers width 300.0 and height 200.0.
        this.result.success(mapOf("width" to size.width.toDouble(), "height" to size.height.toDouble()))
    }
}
