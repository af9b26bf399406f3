/*
 * Serves remote media to a local HTTP client on a loopback port, reading each requested range
 * through an HttpRangeReader. prepare must run first: it learns the length and starts the server.
 * beginRequest and endRequest bracket each preview request by installing and dropping a Lease, and
 * serve answers only while one exists. Every stream read checks that lease, its deadline and its
 * byte budget, and reads run one at a time under a mutex.
 */
package com.zenvaria.tv.ui.screens.player.preview

import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.zenvaria.tv.util.AppLogger
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Method
import fi.iki.elonen.NanoHTTPD.Response
import fi.iki.elonen.NanoHTTPD.Response.Status

internal class SeekPreviewRangeProxy(
    private val reader: HttpRangeReader
) : NanoHTTPD("127.0.0.1", 0), Closeable {
    // Byte budget and deadline of the current preview request.
    private class Lease {
        /**
         * The default budget is 16 MiB per request.
         */
        val remaining = AtomicLong(16_777_216L)
        /**
         * The default deadline is 10 s after the lease is created.
         */
        @Volatile var deadlineNanos = System.nanoTime() + 10_000_000_000L
    }

    private val readLock = Mutex()
    @Volatile private var lease: Lease? = null
    @Volatile var memoryFailed = false
        private set
    /**
     * A random path, so only holders of url reach the media.
     */
    private val path = "/${UUID.randomUUID()}/media"
    /**
     * Stays -1 until prepare reads the reader's size.
     */
    private var mediaSize = -1L
    @Volatile private var closed = false

    val url: String
        get() = "http://127.0.0.1:$listeningPort$path"

    val contentLength: Long
        get() = mediaSize

    /**
     * Reuses the existing Lease object and only resets its budget and deadline.
     */
    fun beginRequest(bytes: Long = 16_777_216L) {
        if (closed) return
        reader.beginBudget(bytes)
        lease = (lease ?: Lease()).apply {
            remaining.set(bytes)
            deadlineNanos = System.nanoTime() + 10_000_000_000L
        }
    }

    /**
     * Clearing the lease makes new requests get 503 and makes open streams stop reading.
     */
    fun endRequest() {
        lease = null
        reader.cancelPending()
        asyncRunner.closeAll()
    }

    suspend fun prepare() {
        // Reads one byte first so the reader can report the total size.
        reader.read(0, 1)
        mediaSize = reader.size()
        if (mediaSize <= 0L) throw UnsupportedPreviewException("No seekable media length")
        // Port 0 in the constructor makes start bind an ephemeral port, which url reads back.
        start(SOCKET_READ_TIMEOUT_MS, true)
    }

    override fun serve(session: IHTTPSession): Response {
        // Only GET or HEAD on the secret path are served.
        if (session.uri != path || session.method !in listOf(Method.GET, Method.HEAD)) {
            return newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "")
        }
        val activeLease = lease
            ?: return newFixedLengthResponse(Status.SERVICE_UNAVAILABLE, "text/plain", "")
        val requestedRange = session.headers["range"]
        // Only one open or closed range form is accepted. "bytes=100-" gives start 100 and end
        // mediaSize-1.
        val rangeMatch = requestedRange?.let(Regex("bytes=(\\d+)-(\\d*)")::matchEntire)
        val start = when {
            requestedRange == null -> 0L
            rangeMatch != null -> rangeMatch.groupValues.getOrNull(1)?.toLongOrNull() ?: -1L
            else -> -1L
        }
        val endText = rangeMatch?.groupValues?.getOrNull(2)?.takeIf(String::isNotEmpty)
        val end = when {
            // An end past the file is clamped. With mediaSize 1000, "bytes=0-5000" becomes 0..999.
            endText == null -> mediaSize - 1L
            else -> endText.toLongOrNull()?.coerceAtMost(mediaSize - 1L) ?: -1L
        }
        // A malformed header gives start -1, so it lands here as 416 with the total size.
        if (start !in 0 until mediaSize || end < start) {
            return newFixedLengthResponse(Status.RANGE_NOT_SATISFIABLE, "text/plain", "").apply {
                addHeader("Content-Range", "bytes */$mediaSize")
            }
        }

        val stream = object : InputStream() {
            private var position = start
            private var streamClosed = false

            override fun close() {
                streamClosed = true
            }

            override fun read(): Int = ByteArray(1).let { one ->
                if (read(one, 0, 1) < 0) -1 else one[0].toInt() and 0xff
            }

            override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
                if (length == 0) return 0
                // A position past end signals end of stream.
                if (position > end) return -1
                // A stale, expired or closed request returns 0 bytes instead of -1.
                if (
                    streamClosed ||
                    closed ||
                    lease !== activeLease ||
                    System.nanoTime() >= activeLease.deadlineNanos
                ) {
                    AppLogger.w("SeekPreviewRangeProxy", "Preview request expired")
                    return 0
                }
                // At most 1 MiB per call, and never past end.
                val chunk = minOf(
                    length.toLong(),
                    1_048_576L,
                    end - position + 1L
                ).toInt()
                // The budget is charged before reading, so the default 16 MiB allows sixteen full
                // 1 MiB chunks.
                if (activeLease.remaining.addAndGet(-chunk.toLong()) < 0L) {
                    AppLogger.w("SeekPreviewRangeProxy", "Preview byte budget exceeded")
                    return 0
                }
                val bytes = try {
                    runBlocking {
                        readLock.withLock {
                            // The lease is checked again under the lock, because endRequest may
                            // have run while this read waited.
                            if (lease !== activeLease) throw IOException("Preview replaced")
                            reader.read(position, chunk)
                        }
                    }
                } catch (_: OutOfMemoryError) {
                    // Sets memoryFailed, which callers can read to see an allocation failure.
                    memoryFailed = true
                    AppLogger.w("SeekPreviewRangeProxy", "Preview range allocation failed")
                    return 0
                }
                if (bytes.isEmpty()) {
                    AppLogger.w("SeekPreviewRangeProxy", "Incomplete preview range")
                    return 0
                }
                bytes.copyInto(buffer, offset)
                // Advances by the bytes actually returned, which may be fewer than chunk.
                position += bytes.size
                return bytes.size
            }
        }

        // With no Range header, the whole file is sent as 200. Otherwise the reply is 206 with
        // Content-Range.
        val isInitialTrackProbe = requestedRange == null
        return newFixedLengthResponse(
            if (isInitialTrackProbe) Status.OK else Status.PARTIAL_CONTENT,
            "application/octet-stream",
            stream,
            end - start + 1L
        ).apply {
            addHeader("Accept-Ranges", "bytes")
            addHeader("Cache-Control", "no-store")
            if (requestedRange != null) addHeader("Content-Range", "bytes $start-$end/$mediaSize")
        }
    }

    override fun close() {
        // Set closed first so in-flight streams stop before the reader is closed.
        closed = true
        endRequest()
        reader.close()
        stop()
    }

    private companion object {
        /**
         * Socket read timeout passed to start, in milliseconds.
         */
        const val SOCKET_READ_TIMEOUT_MS = 2_000
    }
}
