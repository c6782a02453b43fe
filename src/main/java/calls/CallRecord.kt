package calls

import app.bridge.ProxyAdapter
import messaging.MethodHandler
import platformviews.MethodResult

// A record of two values. A decoded method call holds the method in first and its arguments in
// second. Built from an adapter it is the keyboard channel's handler.
class CallRecord(val kind: Int, val first: Any?, var second: Any?) : MethodHandler {
    /**
     * Kind 16 is the keyboard handler: first holds the adapter and second stays null.
     */
    constructor(adapter: ProxyAdapter) : this(16, adapter, null)

    override fun onMethodCall(methodCall: CallRecord, result: MethodResult) {
        // The keyboard state is the map held in the adapter's delegate, empty until one is set.
        if (methodCall.first == "getKeyboardState") {
            // The delegate is sent as the reply, whatever map it holds.
            result.success((this.first as ProxyAdapter).delegate ?: HashMap<Any, Any>())
        } else {
            // Every other method, setKeyboardState included, answers with no data.
            result.notImplemented()
        }
    }
}
