/*
 * One callback with no arguments and no result, run on resume.
 */
package hooks

interface LifecycleHook {
    fun onResume()
}
