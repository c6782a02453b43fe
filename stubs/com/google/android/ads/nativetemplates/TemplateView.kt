// Stand-in for the native templates' TemplateView: keeps the styles and the ad it is given and
// shows the main background.
package com.google.android.ads.nativetemplates

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.internal.ads.ne
import styles.StyleSet

class TemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var styles: StyleSet? = null
        private set
    var nativeAd: ne? = null
        private set

    fun setStyles(styles: StyleSet) {
        this.styles = styles
        styles.mainBackground?.let { background = it }
    }

    fun setNativeAd(ad: ne) {
        // Only keeps the ad; the real TemplateView also fills its views from it.
        this.nativeAd = ad
    }
}
