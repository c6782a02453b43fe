/*
 * Holds an optional sensitivity manager and turns channel integers into View content-sensitivity
 * constants.
 */
package sensitive

import android.view.View
import privacy.ContentSensitivityManager

class SensitiveContentChannel(var manager: ContentSensitivityManager?) {
    companion object {
        // The channel's values 0, 1 and 2 name View's content sensitivities.
        @JvmStatic
        fun decodeSensitivity(channel: SensitiveContentChannel, value: Int): Int = when (value) {
            // Example: 1 decodes to View.CONTENT_SENSITIVITY_SENSITIVE, while 3 throws
            // IllegalArgumentException.
            0 -> View.CONTENT_SENSITIVITY_AUTO
            1 -> View.CONTENT_SENSITIVITY_SENSITIVE
            2 -> View.CONTENT_SENSITIVITY_NOT_SENSITIVE
            else -> throw IllegalArgumentException("Unknown content sensitivity: $value")
        }
    }
}
