package flowinternal

// Stands for null in fields that use null for "not set".
class NullMarker private constructor() {
    /**
     * A single instance, so a reference check tells the marker apart.
     */
    companion object {
        @JvmField
        val VALUE = NullMarker()
    }
}
