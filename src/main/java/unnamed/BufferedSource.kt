/*
 * Declares the read operations of a buffered byte source that can also serve as a
 * ReadableByteChannel. These cover bulk and typed reads, UTF-8 and charset decoding, byte search,
 * option selection, range comparison, peeking and an InputStream view. Implementations supply all
 * the behaviour. Only readFully and readInto declare EOFException, so Java callers must catch or
 * declare it for just those two.
 */
package unnamed

import java.io.EOFException
import java.io.InputStream
import java.nio.channels.ReadableByteChannel
import java.nio.charset.Charset

/**
 * A readable source with an internal buffer.
 */
interface BufferedSource : Source, ReadableByteChannel {

    fun readBytes(byteCount: Long): ByteArray

    fun require(byteCount: Long)

    fun readByteString(byteCount: Long): ByteString

    fun readByteArray(): ByteArray

    fun exhausted(): Boolean

    fun readAllInto(sink: Sink): Long

    fun readString(charset: Charset): String

    fun readByteStringAll(): ByteString

    val buffer: Buffer

    fun readUtf8Line(): String?

    fun select(options: Options): Int

    fun rangeEquals(offset: Long, bytes: ByteString): Boolean

    fun inputStream(): InputStream

    fun indexOf(b: Byte, fromIndex: Long, toIndex: Long): Long

    fun readUtf8(byteCount: Long): String

    fun peek(): PeekSource

    fun readByte(): Byte

    @Throws(EOFException::class)
    fun readFully(sink: ByteArray)

    fun readInt(): Int

    fun readLong(): Long

    fun readShort(): Short

    fun request(byteCount: Long): Boolean

    fun skip(byteCount: Long)

    @Throws(EOFException::class)
    fun readInto(sink: Buffer, byteCount: Long)

    fun readUtf8All(): String
}
