/*
 * Serializes nulls, booleans, Ints, Longs, Doubles, strings, byte arrays, lists and maps into a
 * ByteBuffer and reads them back, recursing into lists and maps. ChannelBridge uses it to frame
 * calls and replies.
 */
package messaging

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

// Each value is a type byte followed by its data; sizes and numbers are big-endian.
class StandardCodec {
    fun encodeMessage(message: Any?): ByteBuffer? {
        // A null message becomes no buffer at all, not a NULL type byte, and decodeMessage turns
        // no buffer back into null.
        if (message == null) {
            return null
        }
        val bytes = ByteArrayOutputStream()
        write(DataOutputStream(bytes), message)
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) {
            return null
        }
        val value = read(message)
        // The buffer must hold exactly one value, so trailing bytes throw. Reading advances the
        // buffer's position, which consumes the caller's buffer.
        require(!message.hasRemaining()) { "Message corrupted" }
        return value
    }

    private fun write(out: DataOutputStream, value: Any?) {
        // Booleans match by equality; Byte, Short, Float and any other type reach else and throw.
        when (value) {
            null -> out.writeByte(NULL)
            true -> out.writeByte(TRUE)
            false -> out.writeByte(FALSE)
            is Int -> { out.writeByte(INT); out.writeInt(value) }
            is Long -> { out.writeByte(LONG); out.writeLong(value) }
            is Double -> { out.writeByte(DOUBLE); out.writeDouble(value) }
            is String -> { out.writeByte(STRING); writeBytes(out, value.toByteArray(Charsets.UTF_8)) }
            is ByteArray -> { out.writeByte(BYTES); writeBytes(out, value) }
            is List<*> -> {
                out.writeByte(LIST)
                // Example: listOf("a", 1) is written as byte 12, size 2 in four bytes, byte 7,
                // length 1, the byte 'a', then byte 3 and four bytes holding 1, sixteen bytes in
                // all.
                out.writeInt(value.size)
                value.forEach { write(out, it) }
            }
            is Map<*, *> -> {
                out.writeByte(MAP)
                out.writeInt(value.size)
                value.forEach { (k, v) -> write(out, k); write(out, v) }
            }
            else -> throw IllegalArgumentException("Unsupported value: $value of ${value.javaClass}")
        }
    }

    private fun writeBytes(out: DataOutputStream, bytes: ByteArray) {
        out.writeInt(bytes.size)
        out.write(bytes)
    }

    /**
     * The four-byte length is read first; a negative length throws, and a length past the end
     * underflows the buffer.
     */
    private fun readBytes(buffer: ByteBuffer): ByteArray = ByteArray(buffer.getInt()).also { buffer.get(it) }

    private fun read(buffer: ByteBuffer): Any? {
        require(buffer.hasRemaining()) { "Message corrupted" }
        return when (buffer.get().toInt()) {
            NULL -> null
            TRUE -> true
            FALSE -> false
            INT -> buffer.getInt()
            LONG -> buffer.getLong()
            DOUBLE -> buffer.getDouble()
            STRING -> String(readBytes(buffer), Charsets.UTF_8)
            BYTES -> readBytes(buffer)
            LIST -> List(buffer.getInt()) { read(buffer) }
            // The key is read before the value because Kotlin evaluates the index before the
            // assigned value. A HashMap does not keep entry order, and a repeated key keeps its
            // last value.
            MAP -> HashMap<Any?, Any?>().also { map -> repeat(buffer.getInt()) { map[read(buffer)] = read(buffer) } }
            else -> throw IllegalArgumentException("Message corrupted")
        }
    }

    companion object {
        @JvmField
        val INSTANCE = StandardCodec()

        /**
         * These tag values are the wire format, so both ends must agree on every one.
         */
        private const val NULL = 0
        private const val TRUE = 1
        private const val FALSE = 2
        private const val INT = 3
        private const val LONG = 4
        private const val DOUBLE = 6
        private const val STRING = 7
        private const val BYTES = 8
        private const val LIST = 12
        private const val MAP = 13
    }
}
