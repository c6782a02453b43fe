/*
 * Wraps one untyped request object; ArgsRunnable passes its internalRequest on unchanged.
 */
package ads

class AdRequestSpec(val internalRequest: Any?)
