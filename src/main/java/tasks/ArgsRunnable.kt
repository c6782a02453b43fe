package tasks

import ads.AdRequestSpec
import android.content.Context
import com.google.android.gms.internal.ads.Ie
import loading.LoadCallback

// A task picked by kind, with its arguments. Kind 15 loads an ad query as loadAd does.
class ArgsRunnable(val kind: Int, private val first: Any?, private val second: Any?, private val third: Any?) : Runnable {
    override fun run() {
        // Any other kind does nothing.
        if (this.kind == 15) {
            // The callback receives the load result that is built from the unwrapped request.
            Ie(0, this.first as Context, (this.second as AdRequestSpec).internalRequest).x(this.third as LoadCallback)
        }
    }
}
