/*
 * Exposes one shared ByteValue constant as a static field for Java callers.
 */
package unnamed

interface ByteConstants {
    companion object {
        @JvmField
        val defaultCode = ByteValue(3.toByte())
    }
}
