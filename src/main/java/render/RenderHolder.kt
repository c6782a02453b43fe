/*
 * An interface that sets or clears a renderer, and a holder for one.
 */
package render

import io.flutter.embedding.engine.renderer.i_2

interface RenderTarget {
    fun clearListener()

    fun setRenderer(renderer: i_2)
}

class RenderHolder {
    var renderer: i_2? = null
}
