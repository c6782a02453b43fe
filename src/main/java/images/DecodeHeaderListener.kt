/*
 * Sets up each image decode once its header is read and before pixels are decoded.
 */
package images

import android.graphics.ColorSpace
import android.graphics.ImageDecoder
import app.bridge.ProxyAdapter

// Decodes into a software bitmap in sRGB.
class DecodeHeaderListener(private val adapter: ProxyAdapter) : ImageDecoder.OnHeaderDecodedListener {
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        // A software allocation gives a bitmap whose pixels can be read and changed, which a
        // hardware bitmap does not allow.
        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
        decoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB))
    }
}
