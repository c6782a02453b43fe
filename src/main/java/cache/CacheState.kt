package cache

// Only data states carry a real version; the others report 0.
abstract class CacheState(val version: Int)

class DataState(version: Int) : CacheState(version)

class FailedState : CacheState(0)

class ClosedState : CacheState(0)

/**
 * The private constructor makes INSTANCE the only empty state.
 */
class EmptyState private constructor() : CacheState(0) {
    companion object {
        @JvmField
        val INSTANCE = EmptyState()
    }
}
