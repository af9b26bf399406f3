/*
 * Records a live stream over HTTP into one file until a wall-clock deadline. record opens the URL
 * and peeks at the first bytes and the content type. A raw stream is copied by copyBody. A
 * playlist goes to recordHls, which follows an HLS media playlist segment by segment with optional
 * AES-128 decryption. Both paths append to the same file, created once through a shared
 * AtomicReference, and keep a running byte total for onProgress and the returned RecordOutcome.
 * Consecutive failures back off exponentially and end the recording after
 * MAX_CONSECUTIVE_FAILURES; free space below 500 MiB ends it as DiskFull.
 */
package com.zenvaria.tv.recording

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

// 录制中抛出的是否是协程取消
fun Throwable.isRecordingCancellation(): Boolean = this is CancellationException

/** The recording's file: made once through [output] on first use, then the same file on every reconnect. */
internal fun fileFor(file: AtomicReference<File?>, output: (extension: String) -> File, extension: String): File =
    file.get() ?: output(extension).also { file.set(it) }

/**
 * Clock, free-space check and pause are injected so the loops can run without real time or disk.
 * The defaults use the wall clock, the parent directory's usable space (unbounded when there is no
 * parent) and a coroutine delay.
 */
class LiveStreamRecorder(
    private val calls: Call.Factory,
    private val headers: Map<String, String>,
    private val clock: () -> Long = LiveStreamRecorderClosure,
    private val freeBytes: (File) -> Long = { it.parentFile?.usableSpace ?: Long.MAX_VALUE },
    private val pause: suspend (Long) -> Unit = LiveStreamRecorderClosure3(),
) {

    // Runs on Dispatchers.IO and returns when the clock reaches until, the disk fills, failures
    // pile up, or an HLS playlist ends. Cancelling the caller surfaces as CancellationException
    // from ensureActive or pause.
    suspend fun record(
        url: String,
        until: Long,
        output: (extension: String) -> File,
        onProgress: (Long) -> Unit = {},
    ): RecordOutcome = withContext(Dispatchers.IO) {
        // Holds the output file once it is made, shared with the HLS closure so both paths write
        // the same file.
        val file = AtomicReference<File?>()
        // Bytes written across all reconnects; passed into copyBody and recordHls so their totals
        // continue from here.
        var total = 0L
        var failures = 0
        fun fileFor(extension: String): File = file.get() ?: output(extension).also { file.set(it) }

        while (clock() < until) {
            currentCoroutineContext().ensureActive()
            val reply = try {
                open(url)
            } catch (e: IOException) {
                // The ninth consecutive failure ends the recording. Before that, each failure
                // waits backoffMs: 2 s after the first, 4 s after the second.
                if (++failures > MAX_CONSECUTIVE_FAILURES) return@withContext failed(e.message ?: "no answer", total)
                pause(backoffMs(failures))
                continue
            }
            if (!reply.isSuccessful) {
                val code = reply.code
                // Closed before retrying so the connection is released.
                reply.close()
                if (++failures > MAX_CONSECUTIVE_FAILURES) return@withContext failed("HTTP $code", total)
                pause(backoffMs(failures))
                continue
            }

            // A missing body fails at once without a retry.
            val body = reply.body ?: run {
                reply.close()
                return@withContext failed("empty answer", total)
            }
            // The first bytes tell an HLS playlist from a raw stream.
            val peek = try {
                // peek reads ahead without consuming, so these bytes are still written to the file
                // or parsed as the playlist. Fewer than 64 bytes are accepted when less is
                // available.
                body.source().peek().let { p ->
                    p.request(PEEK_BYTES)
                    p.readUtf8(minOf(p.buffer.size, PEEK_BYTES))
                }
            } catch (e: IOException) {
                ""
            }
            val mime = body.contentType()?.toString().orEmpty().lowercase()

            // Either a playlist-like start or a mime type containing mpegurl sends the whole body
            // to recordHls, and its result is returned as final.
            if (looksLikeHlsPlaylist(peek) || "mpegurl" in mime) {
                val playlistText = reply.use { body.string().orEmpty() }
                return@withContext recordHls(
                    playlistText,
                    reply.request.url.toString(),
                    until,
                    LiveStreamRecorderRecordClosure3x1(file, output),
                    total,
                    onProgress,
                )
            }

            // Raw streams get a .ts file; a later reconnect reuses the same file and appends to
            // it.
            val target = fileFor("ts")
            val copyStartedAt = clock()
            // use closes the reply however copyBody returns.
            val copy = reply.use { copyBody(it, target, until, total, onProgress) }
            total = copy.first
            if (copy.second == CopyEnd.DiskFull) return@withContext RecordOutcome.DiskFull(total)
            // Reaching the deadline ends the loop normally instead of counting a failure.
            if (clock() >= until) break
            // A stream that flows for a while then drops is not a dead one:
            // start the count over instead of walking up to MAX for it.
            failures = if (clock() - copyStartedAt > HEALTHY_STRETCH_MS) 1 else failures + 1
            if (failures > MAX_CONSECUTIVE_FAILURES) return@withContext failed("stream ended", total)
            pause(backoffMs(failures))
        }

        // Zero bytes after the loop, for example when the deadline had already passed on entry,
        // reports failure rather than completion.
        if (total > 0) RecordOutcome.Completed(total) else RecordOutcome.StreamFailed("nothing received", 0L)
    }

    /**
     * Copies the body until the window closes, the body ends, or the disk runs dry.
     * Everything already received stays on disk in every case.
     */
    private suspend fun copyBody(
        reply: Response,
        file: File,
        until: Long,
        startedFrom: Long,
        onProgress: (Long) -> Unit,
    ): Pair<Long, CopyEnd> {
        // Without a body nothing is written, and the caller treats the result as a drop.
        val source = reply.body?.byteStream() ?: return Pair(startedFrom, CopyEnd.Dropped)
        var total = startedFrom
        // Opened in append mode, so reconnects add to the existing file.
        FileOutputStream(file, true).use { out ->
            val buffer = ByteArray(COPY_BUFFER)
            do {
                var sinceProgress = 0L
                // The inner loop writes up to PROGRESS_EVERY_BYTES (8 MiB) between progress calls,
                // which is about 128 reads of 64 KiB.
                do {
                    // When the deadline is reached, leaving the use block falls through to the
                    // final progress report and Window.
                    if (clock() >= until) return@use
                    currentCoroutineContext().ensureActive()
                    val read = try {
                        source.read(buffer)
                    } catch (e: IOException) {
                        // A read error and end of stream both count as a drop; bytes already
                        // written stay in the file.
                        return Pair(total, CopyEnd.Dropped)
                    }
                    if (read < 0) return Pair(total, CopyEnd.Dropped)
                    out.write(buffer, 0, read)
                    total += read
                    sinceProgress += read
                } while (sinceProgress < PROGRESS_EVERY_BYTES)
                onProgress(total)
                // Free space is checked once per progress step while writing.
            } while (freeBytes(file) >= 500L * 1024 * 1024)
            return Pair(total, CopyEnd.DiskFull)
        }
        onProgress(total)
        return Pair(total, CopyEnd.Window)
    }

    /**
     * Records an HLS stream segment by segment, following the chosen rendition's
     * media playlist until the window closes or the playlist ends.
     */
    private suspend fun recordHls(
        firstText: String,
        firstUrl: String,
        until: Long,
        fileFor: (String) -> File,
        startedFrom: Long,
        onProgress: (Long) -> Unit,
    ): RecordOutcome {
        var total = startedFrom
        var playlistText: String? = firstText
        var playlistUrl = firstUrl

        // A master playlist is replaced by the chosen rendition. Because playlistText is cleared,
        // the first loop pass fetches that rendition's media playlist.
        when (val first = parseHlsPlaylist(firstText, firstUrl)) {
            is HlsPlaylist.Master -> {
                val rendition = chooseRecordingVariant(first.variants)
                    ?: return RecordOutcome.StreamFailed("no renditions", total)
                playlistUrl = rendition.uri
                playlistText = null
            }
            else -> Unit
        }

        // Key bytes by URI, kept for this recording only.
        val keys = HashMap<String, ByteArray>()

        var output: File? = null
        // Tracks the last written init map so a repeated map is not appended again.
        var lastMapUri: String? = null
        // Sequence number of the last handled segment; null until the first playlist has been
        // processed.
        var lastDone: Long? = null
        var failures = 0

        playlist@ while (clock() < until) {
            currentCoroutineContext().ensureActive()
            // The first pass reuses text already fetched when it was a media playlist; later
            // passes fetch it again.
            val text = playlistText ?: try {
                fetchText(playlistUrl)
            } catch (e: IOException) {
                if (++failures > MAX_CONSECUTIVE_FAILURES) return failed(e.message ?: "playlist failed", total)
                pause(backoffMs(failures))
                continue@playlist
            }
            playlistText = null

            // A second master playlist or unparseable text ends the recording at once.
            val playlist = parseHlsPlaylist(text, playlistUrl) as? HlsPlaylist.Media
                ?: return failed("unexpected playlist", total)

            // A sequence number survives a playlist refresh; an index does not.
            val fresh = lastDone?.let { newHlsSegments(playlist.segments, it) }
                ?: startingHlsSegments(playlist.segments)

            for (segment in fresh) {
                if (clock() >= until) break
                currentCoroutineContext().ensureActive()
                val key = segment.key
                // Keys other than none or AES-128 end the recording as Unsupported, keeping the
                // bytes already written.
                if (key != null && !key.isNone && !key.isAes128) {
                    return RecordOutcome.Unsupported("encrypted (${key.method})", total)
                }
                // The extension follows the first segment: mp4 when it has an init map, otherwise
                // ts. Later segments reuse that file.
                val file = output ?: fileFor(if (segment.mapUri != null) "mp4" else "ts").also { output = it }

                val bytes = try {
                    // The init map is written again only when it changes.
                    val mapUri = segment.mapUri?.takeIf { it != lastMapUri }
                    // The map is fetched before the segment. lastMapUri changes only after both
                    // fetches succeed, so a failed segment makes the next one fetch the map again.
                    val mapData = mapUri?.let { fetchBytes(it) }
                    var cipher = fetchBytes(segment.uri)
                    // Decryption failures arrive as IOException and so skip the segment like a
                    // fetch error.
                    if (key != null && key.isAes128) cipher = decryptAes128(cipher, key, segment.sequence, keys)
                    if (mapData != null) lastMapUri = segment.mapUri
                    if (mapData != null) mapData + cipher else cipher
                } catch (e: IOException) {
                    // A segment that fails is skipped and leaves a hole in the recording.
                    lastDone = segment.sequence
                    continue
                }
                appendTo(file, bytes)
                total += bytes.size
                lastDone = segment.sequence
                onProgress(total)
                // Free space is checked after every segment, with the same 500 MiB floor as raw
                // copying.
                if (freeBytes(file) < 500L * 1024 * 1024) return RecordOutcome.DiskFull(total)
            }

            if (playlist.ended) break
            // A playlist round that parsed resets the failure count.
            failures = 0
            // Waits half the target duration, clamped to 1–6 s: a 6 s target waits 3,000 ms, a 20
            // s target 6,000 ms, a 1 s target 1,000 ms.
            pause((playlist.targetDurationSec * 500.0).toLong().coerceIn(1_000L, 6_000L))
        }

        return if (total > 0) RecordOutcome.Completed(total) else RecordOutcome.StreamFailed("nothing received", 0L)
    }

    /** Decrypts an AES-128 segment; keys are fetched once per URI and cached. */
    private fun decryptAes128(
        data: ByteArray,
        key: HlsKey,
        sequence: Long,
        cache: MutableMap<String, ByteArray>,
    ): ByteArray {
        val uri = key.uri ?: throw IOException("key without URI")
        // Each URI is fetched once, and a key that is not exactly 16 bytes is rejected before it
        // is cached.
        val keyBytes = cache[uri] ?: fetchBytes(uri).also {
            if (it.size != 16) throw IOException("bad key")
            cache[uri] = it
        }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        return try {
            // The playlist's IV is used when given; otherwise one is derived from the segment
            // sequence.
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(keyBytes, "AES"), IvParameterSpec(key.iv ?: hlsSequenceIv(sequence)))
            cipher.doFinal(data)
        } catch (e: GeneralSecurityException) {
            // Wrapped as IOException so recordHls treats it as a failed segment.
            throw IOException("decrypt failed", e)
        }
    }

    private fun failed(reason: String, total: Long): RecordOutcome = RecordOutcome.StreamFailed(reason, total)

    // Throws IOException for a non-success code, a missing body, or a declared length over 200
    // MiB.
    private fun fetchBytes(url: String): ByteArray =
        calls.newCall(request(url)).execute().use { r ->
            if (!r.isSuccessful) throw IOException("HTTP ${r.code}")
            val body = r.body ?: throw IOException("empty segment")
            if (body.contentLength() > MAX_SEGMENT_BYTES) throw IOException("segment too large")
            body.bytes()
        }

    private fun fetchText(url: String): String =
        calls.newCall(request(url)).execute().use { r ->
            if (!r.isSuccessful) throw IOException("HTTP ${r.code}")
            val body = r.body ?: throw IOException("empty playlist")
            if (body.contentLength() > MAX_PLAYLIST_BYTES) throw IOException("playlist too large")
            body.string()
        }

    // The caller owns the returned Response and must close it.
    private fun open(url: String): Response = calls.newCall(request(url)).execute()

    private fun request(url: String): Request = Request.Builder().url(url).apply {
        // A header that OkHttp rejects is skipped instead of failing the request.
        headers.forEach { (name, value) -> runCatching { addHeader(name, value) } }
    }.build()

    private fun appendTo(file: File, bytes: ByteArray) =
        FileOutputStream(file, true).use { it.write(bytes) }

    private enum class CopyEnd { Window, Dropped, DiskFull }

    companion object {
        private const val COPY_BUFFER = 65_536
        /**
         * A raw stream that runs longer than this before dropping restarts the failure count at 1.
         */
        const val HEALTHY_STRETCH_MS = 60_000L
        /**
         * Failures beyond this count in a row end the recording, so the ninth is fatal.
         */
        const val MAX_CONSECUTIVE_FAILURES = 8
        private const val MAX_PLAYLIST_BYTES = 4L * 1024 * 1024
        private const val MAX_SEGMENT_BYTES = 200L * 1024 * 1024
        private const val PEEK_BYTES = 64L
        private const val PROGRESS_EVERY_BYTES = 8L * 1024 * 1024

        /** Exponential backoff, capped at 30 seconds. */
        fun backoffMs(failures: Int): Long {
            // The shift is clamped to 1..5: failures 1→2 s, 2→4 s, 3→8 s, 4→16 s, and 5 or more
            // give 32 s, cut to 30 s. A count of 0 also gives 2 s.
            val delay = 1_000L shl failures.coerceIn(1, 5)
            return if (delay > 30_000L) 30_000L else delay
        }
    }
}
