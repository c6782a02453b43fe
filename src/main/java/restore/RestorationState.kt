package restore

import platformviews.MethodResult

class RestorationState {
    var data: ByteArray? = null
    var dataRequested = false
    var dataProvided = false
    // When set, a "get" before the engine provides its data is answered once it does.
    var waitForData = false
    var pendingResult: MethodResult? = null

    // The engine delivers the restoration data.
    fun provideData(data: ByteArray?) {
        this.data = data
        this.dataProvided = true
        // A waiting get is answered with the new data and then cleared, so it is answered only
        // once.
        this.pendingResult?.success(wrapData(data))
        this.pendingResult = null
    }

    companion object {
        /**
         * enabled is always true here, and data may be null.
         */
        @JvmStatic
        fun wrapData(data: ByteArray?): Map<String, Any?> = mapOf("enabled" to true, "data" to data)
    }
}
