/*
 * A plain mutable holder with a main background, plus a background, text color, typeface and size
 * for each of the call-to-action, primary, secondary and tertiary text. Every field starts null.
 */
package styles

import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable

// The styles of a native ad template; null keeps the template's own.
class StyleSet {
    var mainBackground: ColorDrawable? = null
    var ctaBackground: ColorDrawable? = null
    /**
     * Text colors are held as color ints while backgrounds stay drawables; AdsTest expects a
     * TextStyle's text-color drawable to arrive here as its color.
     */
    var ctaTextColor: Int? = null
    var ctaTypeface: Typeface? = null
    var ctaTextSize: Float? = null
    var primaryBackground: ColorDrawable? = null
    var primaryTextColor: Int? = null
    var primaryTypeface: Typeface? = null
    var primaryTextSize: Float? = null
    var secondaryBackground: ColorDrawable? = null
    var secondaryTextColor: Int? = null
    var secondaryTypeface: Typeface? = null
    var secondaryTextSize: Float? = null
    var tertiaryBackground: ColorDrawable? = null
    var tertiaryTextColor: Int? = null
    var tertiaryTypeface: Typeface? = null
    var tertiaryTextSize: Float? = null
}
