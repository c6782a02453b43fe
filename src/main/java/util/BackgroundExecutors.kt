/*
 * One shared cached thread pool that makes threads on demand and reuses idle ones.
 */
package util

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class BackgroundExecutors {
    companion object {
        @JvmField
        val DEFAULT: Executor = Executors.newCachedThreadPool()
    }
}
