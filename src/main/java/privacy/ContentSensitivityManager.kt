/*
 * Reads and writes one view's content sensitivity, passing values through unchanged.
 */
package privacy

import android.view.View

class ContentSensitivityManager(private val view: View) {
    fun getSensitivity(): Int = this.view.contentSensitivity

    fun setSensitivity(sensitivity: Int) {
        this.view.contentSensitivity = sensitivity
    }
}
