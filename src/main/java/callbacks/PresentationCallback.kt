/*
 * Three presentation notifications (shown, error and dismissed), each passing a Bundle.
 */
package callbacks

import android.os.Bundle

interface PresentationCallback {
    fun notifyShown(bundle: Bundle)

    fun notifyError(bundle: Bundle)

    fun notifyDismissed(bundle: Bundle)
}
