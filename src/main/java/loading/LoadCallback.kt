/*
 * One-method callback for a load result; a lambda can implement it.
 */
package loading

import results.LoadResult

fun interface LoadCallback {
    fun onLoaded(result: LoadResult)
}
