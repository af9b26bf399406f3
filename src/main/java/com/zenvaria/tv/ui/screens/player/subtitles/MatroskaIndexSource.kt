/*
 * Fetches a Matroska file's subtitle index with HTTP byte-range reads and shares each URL's load
 * among concurrent callers. HttpRangeSource is the source type that MatroskaSubtitleIndex.load
 * reads from. load() keeps one SharedLoad per URL in a concurrent map and starts its Deferred in a
 * process-wide IO scope. After awaiting, it drops the entry unless the entry was marked produced,
 * so the next caller starts a new load. loadNow() skips the map and bounds a single read with a
 * timeout.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Loads [MatroskaSubtitleIndex] timelines of streams over HTTP range requests, one load per
 * stream URL shared by every caller that asks while it runs or after it succeeded.
 */
object MatroskaIndexSource {

    /** Reads byte ranges of [url], sending [headers] (the stream's own request headers). */
    class HttpRangeSource(
        val url: String,
        val headers: Map<String, String>,
        private val client: OkHttpClient = DEFAULT_CLIENT,
    ) {
        /** Up to [length] bytes from [offset]; fewer only at the end of the file. */
        fun read(offset: Long, length: Int): ByteArray {
            // The Range end is inclusive, so offset 0 with length 65536 asks for bytes=0-65535.
            val builder = Request.Builder()
                .url(url)
                .header("Range", "bytes=$offset-${offset + length - 1}")
            // Caller headers are set after Range, and header() replaces a value of the same name,
            // so a caller header wins on a clash.
            headers.forEach { (name, value) -> builder.header(name, value) }
            client.newCall(builder.build()).execute().use { response ->
                val body = response.body ?: throw IOException("empty body")
                return when (response.code) {
                    206 -> body.bytes()
                    // A server without ranges sends the whole file; only its start can be used.
                    200 -> if (offset == 0L) readPrefix(body.byteStream(), length)
                    else throw IOException("server ignores range requests")
                    else -> throw IOException("HTTP ${response.code}")
                }
            }
        }
    }

    /**
     * Fills up to length bytes from a stream that may return fewer bytes per read, and stops at
     * end of stream. copyOf trims the buffer, so a 1000-byte file read with length 65536 gives
     * 1000 bytes. The stream is closed once the prefix is taken, without reading the rest of the
     * file.
     */
    private fun readPrefix(stream: java.io.InputStream, length: Int): ByteArray = stream.use {
        val buffer = ByteArray(length)
        var filled = 0
        while (filled < length) {
            val read = it.read(buffer, filled, length - filled)
            if (read < 0) break
            filled += read
        }
        buffer.copyOf(filled)
    }

    /** One shared load; [produced] is set once it finished with a timeline. */
    class SharedLoad {
        @Volatile var produced: Boolean = false
        @Volatile internal var result: Deferred<MatroskaSubtitleIndex.IndexedTimeline?>? = null
    }

    private const val LOAD_TIMEOUT_MS = 20_000L
    private val loads = ConcurrentHashMap<String, SharedLoad>()
    /**
     * SupervisorJob keeps one failed load from cancelling the others. The scope is never
     * cancelled, so a load keeps running when a caller awaiting it is cancelled.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val DEFAULT_CLIENT: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    /**
     * The index of [url], shared: a load already running or done for the URL is reused, while a
     * load that failed is dropped so the next call tries again. Null when the index can't be read.
     */
    suspend fun load(
        url: String,
        headers: Map<String, String> = emptyMap(),
        onDiagnostic: (String) -> Unit = {},
    ): MatroskaSubtitleIndex.IndexedTimeline? {
        // computeIfAbsent runs the factory atomically and only for an absent key, so concurrent
        // callers get the same entry. Only the first caller's headers and onDiagnostic reach the
        // load.
        val entry = loads.computeIfAbsent(url) { key ->
            SharedLoad().also { it.result = scope.async(block = MatroskaIndexSourceSharedLoadClosure1x3(key, headers, onDiagnostic, it)) }
        }
        val timeline = entry.result?.await()
        // The two-argument remove drops the entry only while the map still holds this same entry
        // for url, so a newer load that another caller started after an earlier removal is kept.
        if (!entry.produced) loads.remove(url, entry)
        return timeline
    }

    /**
     * Reads the index of [url] now, without sharing, giving up after [LOAD_TIMEOUT_MS]; the
     * blocking reads run on the IO dispatcher.
     */
    suspend fun loadNow(
        url: String,
        headers: Map<String, String> = emptyMap(),
        onDiagnostic: (String) -> Unit = {},
    ): MatroskaSubtitleIndex.IndexedTimeline? {
        // Starts as false; unless it holds true when the timeout block ends, the timeout
        // diagnostic is reported.
        val completed = AtomicReference<Boolean?>(false)
        // withTimeoutOrNull cancels the block and yields null after LOAD_TIMEOUT_MS;
        // coroutineScope waits for every child the closure starts before it returns.
        val timeline = withTimeoutOrNull(LOAD_TIMEOUT_MS) {
            coroutineScope {
                MatroskaIndexSourceLoadNowTimelineClosure(HttpRangeSource(url, headers), onDiagnostic, completed).invoke(this)
            }
        }
        if (completed.get() != true) onDiagnostic("matroska index timed out")
        return timeline
    }
}
