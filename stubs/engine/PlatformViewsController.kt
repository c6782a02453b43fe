// Stand-in for the Flutter engine's platform-view controller: keeps the views it is asked to
// create, by id, and acts on them; there is no real view or texture behind them.
package engine

import android.util.Size
import platformviews.CreationRequest
import platformviews.PlatformViewsHandler
import platformviews.ResizeRequest
import platformviews.ResizeResultHandler
import platformviews.TouchEvent

class PlatformViewsController(private val defaultMode: Boolean = false) : PlatformViewsHandler {
    class PlatformView(val request: CreationRequest) {
        var top = request.top
        var left = request.left
        var width = request.width
        var height = request.height
        var direction = request.direction
        var focused = true
        var lastTouch: TouchEvent? = null
    }

    val views = HashMap<Int, PlatformView>()
    var synchronizedToNative = true

    private fun create(request: CreationRequest) {
        check(request.viewId !in this.views) { "Trying to create an already created platform view, view id: ${request.viewId}" }
        this.views[request.viewId] = PlatformView(request)
    }

    private fun view(viewId: Int): PlatformView =
        this.views[viewId] ?: throw IllegalStateException("No platform view with id: $viewId")

    override fun usesDefaultMode(): Boolean = this.defaultMode

    override fun createDefault(request: CreationRequest) {
        create(request)
    }

    override fun createHybrid(request: CreationRequest) {
        create(request)
    }

    // With hybrid fallback allowed the view is kept as a hybrid view.
    override fun createTextureView(request: CreationRequest): Long {
        create(request)
        // Here every mode-2 request gets -2, and any other gets the next number of a counter
        // shared by all controllers. Flutter returns -2 only when the view cannot be shown in a
        // texture, and otherwise returns the id of a texture it registers.
        return if (request.mode == 2) -2L else nextTextureId++
    }

    override fun offset(viewId: Int, top: Double, left: Double) {
        view(viewId).let { it.top = top; it.left = left }
    }

    override fun resize(request: ResizeRequest, onComplete: ResizeResultHandler) {
        val view = view(request.viewId)
        view.width = request.width
        view.height = request.height
        onComplete.run(Size(request.width.toInt(), request.height.toInt()))
    }

    override fun clearFocus(viewId: Int) {
        view(viewId).focused = false
    }

    override fun synchronizeToNativeViewHierarchy(yes: Boolean) {
        this.synchronizedToNative = yes
    }

    override fun onTouch(event: TouchEvent) {
        view(event.viewId).lastTouch = event
    }

    override fun setDirection(viewId: Int, direction: Int) {
        view(viewId).direction = direction
    }

    override fun dispose(viewId: Int) {
        view(viewId)
        this.views.remove(viewId)
    }

    companion object {
        private var nextTextureId = 0L
    }
}
