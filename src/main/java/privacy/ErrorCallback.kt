/*
 * An error as a code and optional message, and a callback that receives one.
 */
package privacy

class ErrorInfo(val code: Int, val message: String?)

interface ErrorCallback {
    fun sendEvent(error: ErrorInfo)
}
