/*
 * Holds one value that threads replace by compare-and-set, with null stored as NullMarker.VALUE.
 */
package flow

import flowinternal.NullMarker
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class AtomicStateFlow(initial: Any?) {
    // Holds NullMarker.VALUE in place of null.
    @Volatile
    @JvmField
    var state: Any? = initial ?: NullMarker.VALUE

    /**
     * Compares by reference, so expect must be the very object stored, for example
     * NullMarker.VALUE after a null start.
     */
    fun compareAndSet(expect: Any?, update: Any?): Boolean = STATE_UPDATER.compareAndSet(this, expect, update)

    companion object {
        @JvmField
        val STATE_UPDATER: AtomicReferenceFieldUpdater<AtomicStateFlow, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(AtomicStateFlow::class.java, Any::class.java, "state")
    }
}
