/*
 * Serves Telegram files to the player over a loopback HTTP server. streamUrl starts the server on
 * first use and returns a file's address; the route from install passes each request to streamFile
 * on the proxy that issued the latest URL. beginStreamRequest and endStreamRequest count open
 * requests per file. parseRange reads a Range header, and downloadChunk returns a chunk of bytes,
 * taken from the local copy when it holds them.
 */
package com.zenvaria.tv.data.telegram

import com.zenvaria.tv.util.AppLogger
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Local HTTP proxy that streams Telegram files to the player with Range support (see
 * [streamFile]). Its routes are mounted with [install]; the player reaches a file at [streamUrl].
 */
@Singleton
class TelegramStreamingProxy @Inject constructor(
    private val repository: TelegramRepository
) {
    /** Open requests per file, so a file's download is kept while any request reads it. */
    private val activeRequests = ConcurrentHashMap<Int, AtomicInteger>()

    /**
     * This also makes this instance the one that answers requests, even when the server is already
     * running.
     */
    fun streamUrl(fileId: Int): String {
        startServer()
        return "http://127.0.0.1:$PORT/telegram/$fileId"
    }

    fun install(route: Route) {
        route.get("/telegram/{fileId}") { streamFile(serving ?: this@TelegramStreamingProxy) }
    }

    /**
     * Serves [install]'s route on 127.0.0.1:[PORT], started once per process; requests go to the
     * proxy that handed out the latest URL. A port in use leaves the URLs unanswered.
     */
    private fun startServer() {
        // The companion's lock makes the check-and-set atomic, so concurrent first calls start
        // only one server. The flag is set before the start attempt, so a start that throws is not
        // tried again.
        synchronized(Companion) {
            serving = this
            if (serverStarted) return
            serverStarted = true
        }
        try {
            embeddedServer(CIO, port = PORT, host = "127.0.0.1") {
                routing { this@TelegramStreamingProxy.install(this) }
            }.start(wait = false)
        } catch (e: Exception) {
            AppLogger.w("TelegramStreamingProxy", "Streaming proxy not started on port $PORT", e)
        }
    }

    fun beginStreamRequest(fileId: Int) {
        activeRequests.getOrPut(fileId) { AtomicInteger() }.incrementAndGet()
    }

    fun endStreamRequest(fileId: Int) {
        // Returning null removes the entry, so a count that reaches zero drops the file's key.
        // Ending a file that has no entry does nothing.
        activeRequests.computeIfPresent(fileId) { _, count ->
            if (count.decrementAndGet() <= 0) null else count
        }
    }

    /**
     * Start and end of a "bytes=start-end" header; either may be null. A missing or malformed
     * header gives (null, null), a suffix range "bytes=-500" gives (null, 500).
     */
    fun parseRange(header: String?): Pair<Long?, Long?> {
        // Only the first range of a list counts: "bytes=0-99,200-299" gives (0, 99), and
        // "bytes=500-" gives (500, null).
        val spec = header?.trim()?.takeIf { it.startsWith("bytes=", ignoreCase = true) }
            ?.substring(6)
            ?.substringBefore(',')
            ?.trim()
            ?: return null to null
        if (!spec.contains('-')) return null to null
        return spec.substringBefore('-').trim().toLongOrNull() to spec.substringAfter('-').trim().toLongOrNull()
    }

    suspend fun getFileInfo(fileId: Int): Pair<String?, Long>? = repository.getFileInfo(fileId)

    /** Reads a chunk from the downloaded local file when it has it, else from Telegram. */
    suspend fun downloadChunk(fileId: Int, localPath: String?, offset: Long, chunkSize: Int, fileSize: Long): ByteArray? {
        if (offset >= fileSize) return ByteArray(0)
        // The chunk is clipped at the file end: with size 1000, offset 900 and chunk 256, count is
        // 100 bytes.
        val count = minOf(chunkSize.toLong(), fileSize - offset).toInt()
        // The local copy is used only when it already holds every requested byte. The return
        // inside use leaves the method after the file is closed.
        localPath?.let { java.io.File(it) }?.takeIf { it.isFile && it.length() >= offset + count }?.let { file ->
            java.io.RandomAccessFile(file, "r").use { raf ->
                raf.seek(offset)
                val bytes = ByteArray(count)
                raf.readFully(bytes)
                return bytes
            }
        }
        return repository.readFilePart(fileId, offset, count)
    }

    companion object {
        const val PORT = 8765

        @Volatile
        private var serving: TelegramStreamingProxy? = null
        private var serverStarted = false
    }
}
