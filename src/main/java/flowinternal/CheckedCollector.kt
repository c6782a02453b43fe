package flowinternal

import flow.EventCollector
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

// Passes each value on, but only from the coroutine that collects and only until release().
class CheckedCollector(private val collector: EventCollector, private val context: CoroutineContext) : EventCollector {
    @Volatile
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Collector used after the flow completed" }
        // Context equality ties emission to the collecting coroutine, so switching context inside
        // the flow fails here.
        check(coroutineContext == this.context) { "Emission from another coroutine context is not allowed" }
        this.collector.emit(value)
    }

    /**
     * After release, a leaked collector throws instead of emitting.
     */
    fun release() {
        this.released = true
    }
}
