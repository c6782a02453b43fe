package adsclient

import com.google.android.gms.internal.ads.Flag
import java.util.concurrent.ConcurrentHashMap

class ClientSettings {
    val flags = Flags()

    // Flag values set for this client; a flag that is not set reads its default.
    class Flags {
        private val values = ConcurrentHashMap<Flag, Any>()

        // A stored value wins over the default; a flag cannot be stored as null.
        fun read(flag: Flag): Any? = this.values[flag] ?: flag.defaultValue

        fun write(flag: Flag, value: Any) {
            this.values[flag] = value
        }
    }

    companion object {
        @JvmField
        val instance = ClientSettings()
    }
}
