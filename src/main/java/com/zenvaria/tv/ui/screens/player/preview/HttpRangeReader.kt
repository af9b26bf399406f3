/*
 * Fetches byte ranges of one HTTP media URL for the preview proxy, running each read as a blocking
 * OkHttp call on the IO dispatcher. A shared byte budget, reset by beginBudget, is charged before
 * every request, so one preview cannot pull more than it was granted. Calls in flight are tracked
 * so that cancelPending and close can abort them. The media's total length is taken from whichever
 * answer reveals it.
 */
package com.zenvaria.tv.ui.screens.player.preview

import java.io.Closeable
import java.io.EOFException
import java.io.IOException
import java.util.Collections
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Reads byte ranges of the media at [url] over HTTP (Range requests with the source's [headers])
 * for [SeekPreviewRangeProxy]. Each preview request opens a byte budget; reads past it fail. The
 * media's length is learnt from the first answer.
 */
internal class HttpRangeReader(
    private val client: OkHttpClient,
    private val url: String,
    private val headers: Map<String, String> = emptyMap()
) : Closeable {
    // Unlimited until the first preview request opens a budget, so the length probe can run.
    private val budget = AtomicLong(Long.MAX_VALUE)
    /**
     * Calls in flight. The set is synchronized because reads on IO threads add and remove entries
     * while cancelPending copies it.
     */
    private val pending = Collections.synchronizedSet(mutableSetOf<Call>())
    /**
     * Set from Content-Range or from a full body's length; stays -1 when neither is known.
     */
    @Volatile private var totalBytes = -1L
    @Volatile private var closed = false

    /**
     * Replaces the remaining budget outright rather than adding to it, so unspent bytes from an
     * earlier request do not carry over.
     */
    fun beginBudget(bytes: Long) {
        budget.set(bytes)
    }

    /** Cancels the reads under way; their callers get an IOException. */
    fun cancelPending() {
        // Copies the set under its lock and cancels outside the lock, so a read removing its call
        // in finally cannot clash with the iteration.
        synchronized(pending) { pending.toList() }.forEach { it.cancel() }
    }

    /** The media's length in bytes, or -1 while no answer has told it. */
    fun size(): Long = totalBytes

    /**
     * Up to [length] bytes from [position]; fewer at the end of the media, none past it. A read
     * that would pass the budget fails without asking the server.
     */
    suspend fun read(position: Long, length: Int): ByteArray = withContext(Dispatchers.IO) {
        if (closed) throw IOException("Reader closed")
        // The budget is charged before the request and is not refunded on failure or a short read.
        // With 1000 bytes, reads of 600 and 600 leave -200: the second read fails, and so does
        // every read until the next beginBudget.
        if (budget.addAndGet(-length.toLong()) < 0L) throw IOException("Preview byte budget exceeded")
        val request = Request.Builder().url(url).apply {
            headers.forEach { (name, value) -> header(name, value) }
            // Range ends are inclusive, so position 100 with length 50 asks for bytes=100-149.
            header("Range", "bytes=$position-${position + length - 1}")
        }.build()
        val call = client.newCall(request)
        pending += call
        try {
            call.execute().use { response ->
                when (response.code) {
                    206 -> {
                        // "bytes 0-0/1234" carries the whole length after the slash.
                        response.header("Content-Range")?.substringAfterLast('/')?.toLongOrNull()?.let { totalBytes = it }
                        val body = response.body ?: return@use ByteArray(0)
                        body.source().use { source ->
                            val bytes = okio.Buffer()
                            // Reads until length bytes arrive or the stream ends, so a range cut
                            // short by the end of the media returns fewer bytes.
                            while (bytes.size < length && source.read(bytes, (length - bytes.size)) != -1L) Unit
                            bytes.readByteArray()
                        }
                    }
                    200 -> {
                        // A server that ignores Range sends the whole media: skip to the position.
                        val body = response.body ?: return@use ByteArray(0)
                        if (body.contentLength() >= 0L) totalBytes = body.contentLength()
                        body.source().use { source ->
                            try { source.skip(position) } catch (e: EOFException) { return@use ByteArray(0) }
                            val bytes = okio.Buffer()
                            while (bytes.size < length && source.read(bytes, (length - bytes.size)) != -1L) Unit
                            bytes.readByteArray()
                        }
                    }
                    // 416 means the range starts past the end of the media, so the answer is no
                    // bytes rather than an error.
                    416 -> ByteArray(0)
                    else -> throw IOException("HTTP ${response.code}")
                }
            }
        } finally {
            pending -= call
        }
    }

    override fun close() {
        // The reader is marked closed before cancelling, so a read that starts afterwards fails at
        // the closed check instead of issuing a new call.
        closed = true
        cancelPending()
    }
}
