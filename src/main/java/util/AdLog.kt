/*
 * Logs a message and its throwable at error level under the tag "Ads".
 */
package util

import android.util.Log

class AdLog {
    companion object {
        @JvmStatic
        fun report(message: String, error: Throwable) {
            Log.e("Ads", message, error)
        }
    }
}
