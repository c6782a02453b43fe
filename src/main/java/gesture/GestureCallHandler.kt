/*
 * Answers any method, with any arguments, with success and a null result.
 */
package gesture

import calls.CallRecord
import messaging.MethodHandler
import platformviews.MethodResult

// Acknowledges every back-gesture call.
class GestureCallHandler(val kind: Int) : MethodHandler {
    override fun onMethodCall(methodCall: CallRecord, result: MethodResult) {
        result.success(null)
    }
}
