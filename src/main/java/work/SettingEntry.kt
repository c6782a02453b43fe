/*
 * An immutable pair of a string key and a long value.
 */
package work

class SettingEntry(val key: String, val value: Long)
