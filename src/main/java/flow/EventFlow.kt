/*
 * Suspending producer and consumer: a flow delivers values to a collector's emit.
 */
package flow

interface EventCollector {
    suspend fun emit(value: Any?)
}

interface EventFlow {
    suspend fun collect(collector: EventCollector)
}
