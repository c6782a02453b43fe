package handlers

import app.bridge.ProxyAdapter
import calls.CallRecord
import messaging.MethodHandler
import platformviews.MethodResult

// Hands each call to the handler in the adapter's delegate; while there is none, nothing replies.
class DelegatingHandler(val kind: Int, private val adapter: ProxyAdapter) : MethodHandler {
    /**
     * A null delegate leaves the call unanswered, and one that is not a MethodHandler fails the
     * cast.
     */
    override fun onMethodCall(methodCall: CallRecord, result: MethodResult) {
        (this.adapter.delegate as MethodHandler?)?.onMethodCall(methodCall, result)
    }
}
