/*
 * Describes how a native ad template is styled. A layout id comes with an optional main background
 * and four optional text styles for the call-to-action and three text levels. Each text style has
 * an optional background, text color, font and size. The wrapper ties an ad id and an event
 * channel to that style.
 */
package nativeads

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import channel.ChannelBridge
import com.google.android.ads.nativetemplates.TemplateView

class TemplateType(val layoutId: Int)

/**
 * Maps each style name to a ready Typeface; ITALIC derives from the default face.
 */
enum class FontStyle(private val typeface: Typeface) {
    NORMAL(Typeface.DEFAULT),
    BOLD(Typeface.DEFAULT_BOLD),
    ITALIC(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)),
    MONOSPACE(Typeface.MONOSPACE);

    fun typeface(): Typeface = this.typeface
}

class TextStyle(val background: ColorDrawable?, val textColor: ColorDrawable?, val fontStyle: FontStyle?, private val size: Double?) {
    /**
     * Example: a size of 14.0 gives 14f; a null size gives null.
     */
    fun fontSize(): Float? = this.size?.toFloat()
}

class TemplateStyle(
    val templateType: TemplateType,
    val mainBackground: ColorDrawable?,
    val callToActionStyle: TextStyle?,
    val primaryStyle: TextStyle?,
    val secondaryStyle: TextStyle?,
    val tertiaryStyle: TextStyle?
)

// A native ad shown in a template; its events go out on channel.
class NativeAdWrapper(val context: Context, val adId: Int, val channel: ChannelBridge, val templateStyle: TemplateStyle) {
    /**
     * Null until the ad is rendered; AdsTest reads it after renderNativeAd.
     */
    var templateView: TemplateView? = null
}
