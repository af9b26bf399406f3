/*
 * Serves seek preview frames for one source at a time. setSource swaps the ActiveSource under
 * lock, releases the previous decoder, proxy and image loader, and publishes a SeekPreviewStatus
 * stamped with that source's generation; updateStatus ignores any source that is no longer active.
 * frameAt tries memory, then the keyframe worker, then the shared DecoderSession (or the image
 * loader for adaptive streams), and reports errors through fail. Decoded and rendered frames go
 * through retainDecodedFrame into the memory cache and JPEG files, which memoryFrameAt and
 * cachedFrameAt read back. close tears all of this down once.
 */
package com.zenvaria.tv.ui.screens.player.preview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.zenvaria.tv.data.model.StreamPreviewMetadata
import com.zenvaria.tv.player.previewmedia3.FrameExtractor
import java.io.Closeable
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * Seek preview frames of the playing source: decoded from the stream by media3's frame extractor
 * (a remote stream is read through a loopback [SeekPreviewRangeProxy] with a byte budget per
 * frame), kept in memory by bitmap bytes and on disk under the cache's "seek_previews" folder.
 * An adaptive stream's previews are the images it offers itself ([NativeSeekPreviewAdapter]).
 * A failing source rests 5 s after its first failure and 30 s after later ones; a codec the
 * decoder does not support turns previews off for that source.
 */
class SeekPreviewFrameProvider(
    context: Context,
    private val httpClient: OkHttpClient,
) : Closeable {
    val appContext: Context = context.applicationContext
    /**
     * Guards changes to active and closed together, and each ActiveSource's failure count;
     * setSource, fail and close take it.
     */
    internal val lock = Any()
    /**
     * SupervisorJob: a failing child job does not cancel its siblings, and close cancels the whole
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Volatile because frameAt reads it without the lock and must see close at once.
     */
    @Volatile
    var closed = false
        private set

    /**
     * Written only under lock but read without it, so a reader may still hold a source being
     * replaced; updateStatus and fail catch this with identity checks.
     */
    @Volatile
    internal var active: ActiveSource? = null
        private set

    /**
     * Shared by all sources; release closes it, so the next source's first frame opens a fresh
     * decoder.
     */
    internal val decoderSession = DecoderSession()
    /** The keyframe worker in its own process ([KeyframeWorkerService]), bound on first use. */
    private val keyframeWorkerClient = lazy { KeyframeWorkerClient(appContext) }
    private val keyframeWorker by keyframeWorkerClient
    /**
     * Keys are "cacheIdentity@positionMs" without the generation, so frames are found again when
     * the same source is set again.
     */
    private val memory = SeekPreviewFrameProviderMemoryCacheClosure(MEMORY_CACHE_BYTES)
    private val diskDir = File(appContext.cacheDir, "seek_previews")
    /**
     * Bumped on every non-null setSource, even for sources that stay unavailable, so each
     * published status names the newest source.
     */
    private val generations = AtomicLong()
    /**
     * Counts frame requests; the current count goes into every status updateStatus publishes.
     */
    private val requestIds = AtomicLong()
    private val _status = MutableStateFlow(SeekPreviewStatus())
    internal val status: StateFlow<SeekPreviewStatus> = _status

    /**
     * Started once on the provider's scope, so close cancels it.
     */
    init {
        scope.launch { SeekPreviewFrameProviderClosure2(this@SeekPreviewFrameProvider)(this) }
    }

    /** The source previews come from, with its proxy or image loader and its failure state. */
    internal class ActiveSource(
        val source: SeekPreviewSource,
        val generation: Long,
        val proxy: SeekPreviewRangeProxy?,
        val images: SeekPreviewImageLoader? = null,
    ) {
        /** The decoder opened for one active source is not used for another. */
        val identity: String = "${source.cacheIdentity}#$generation"
        /**
         * Bytes the proxy allows for one keyframe request: 16 MiB.
         */
        val extractionBudgetBytes: Long = EXTRACTION_BUDGET_BYTES
        /**
         * Changed only under lock in fail; the count decides how long the source rests.
         */
        var failures = 0
        /**
         * Read without lock by frameAt; while set, frameAt returns null at once.
         */
        @Volatile var unavailable = false
        @Volatile var decoderDisabled = false
    }

    /**
     * Makes [source] the one previews come from (null: none); the previous one's decoder and
     * proxy close. Live streams, and other than adaptive ones that allow no extraction, stay
     * unavailable; an adaptive stream's images are loaded instead of decoded.
     */
    internal suspend fun setSource(source: SeekPreviewSource?) {
        // Clearing active before release means lookups running now see no source rather than one
        // whose decoder is closing.
        val previous = synchronized(lock) { active.also { active = null } }
        previous?.let { release(it) }
        if (source == null || closed) {
            _status.value = SeekPreviewStatus()
            return
        }
        val generation = generations.incrementAndGet()
        // For example, a non-adaptive file with allowExtraction false gets reason "No extraction"
        // and no ActiveSource, so frameAt returns null for it.
        if (source.isLive || (!source.isAdaptive && !source.allowExtraction)) {
            _status.value = SeekPreviewStatus(generation, reason = if (source.isLive) "Live stream" else "No extraction")
            return
        }
        val images = if (source.isAdaptive) configureImages(source) else null
        // Only http(s) URLs go through the loopback proxy; other URLs are read directly by the
        // extractor, and a source with images never gets a proxy.
        val proxy = if (images == null && (source.url.startsWith("http://") || source.url.startsWith("https://"))) {
            val opened = SeekPreviewRangeProxy(HttpRangeReader(httpClient, source.url, source.headers))
            try {
                // prepare runs before the source is made active, so a source that cannot be read
                // never becomes active.
                opened.prepare()
            } catch (e: Exception) {
                // A cancelled setSource propagates; any other error closes the proxy and publishes
                // its message as the reason.
                if (e is CancellationException) throw e
                opened.close()
                _status.value = SeekPreviewStatus(generation, reason = e.message ?: "Source unreadable")
                return
            }
            opened
        } else null
        val next = ActiveSource(source, generation, proxy, images)
        synchronized(lock) {
            // close may have run while prepare was waiting; in that case the new source is
            // released at once instead of becoming active.
            if (closed) return release(next)
            active = next
        }
        updateStatus(next, SeekPreviewState.IDLE)
    }

    /** The images [source] offers itself, as a loader of seek preview images. */
    private fun configureImages(source: SeekPreviewSource): SeekPreviewImageLoader = SeekPreviewFrameProviderConfigureImagesClosure2x1x1x1(
        NativeSeekPreviewAdapter(httpClient, source.url, source.headers, source.maxWidthPx, source.preview ?: StreamPreviewMetadata(), source.cacheIdentity),
    )

    /** Publishes [state] for [source] while it is the active one. */
    internal fun updateStatus(source: ActiveSource, state: SeekPreviewState, reason: String? = null) {
        // A replaced source publishes nothing, even if it belongs to the same media.
        if (active !== source) return
        _status.value = SeekPreviewStatus(
            sourceGeneration = source.generation,
            capability = if (state == SeekPreviewState.UNAVAILABLE) SeekPreviewCapability.UNAVAILABLE else SeekPreviewCapability.AVAILABLE,
            state = state,
            reason = reason,
            requestId = requestIds.get(),
        )
    }

    /**
     * The frame for [targetMs] decoded from the active source, or its image for the cue that
     * [targetMs] falls in; a frame in memory near enough is taken unless [strictExactFrame]. Null
     * with no source, while it rests after a failure, when decoding fails or there is no image.
     */
    internal suspend fun frameAt(targetMs: Long, strictExactFrame: Boolean = false): SeekPreviewFrame? {
        // Reads active once; everything below uses this snapshot even if setSource swaps it
        // meanwhile.
        val source = active ?: return null
        if (closed || source.unavailable || source.decoderDisabled) return null
        // In non-strict mode a kept frame within tolerance is returned without counting a request
        // or changing status.
        if (!strictExactFrame) memoryFrameAt(targetMs)?.let { return it }
        // Incremented before loading, and stamped on the frame this call returns.
        val requestId = requestIds.incrementAndGet()
        updateStatus(source, SeekPreviewState.LOADING)
        // Images for adaptive sources; otherwise the keyframe worker, falling back to media3 when
        // the worker gives null.
        val image = try {
            if (source.images != null) source.images.load(targetMs)
            else keyframeFrame(source, targetMs, strictExactFrame) ?: extractWithMedia3(source, targetMs)
        } catch (e: TimeoutCancellationException) {
            fail(source, e)
            return null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            fail(source, e)
            return null
        } catch (e: OutOfMemoryError) {
            fail(source, e)
            return null
        }
        // A missing image is not a failure: status goes back to IDLE and the failure count is
        // untouched.
        if (image == null) {
            updateStatus(source, SeekPreviewState.IDLE)
            return null
        }
        updateStatus(source, SeekPreviewState.READY)
        // Both cue bounds present gives CUE validity; otherwise the frame is matched by timestamp
        // against actualPositionMs.
        return SeekPreviewFrame(
            bitmap = image.bitmap,
            positionMs = targetMs,
            actualPositionMs = image.actualPositionMs,
            cueStartMs = image.cueStartMs,
            cueEndMs = image.cueEndMs,
            sourceGeneration = source.generation,
            requestId = requestId,
            sourceIdentity = source.source.cacheIdentity,
            origin = if (source.images != null) SeekPreviewOrigin.PROVIDER else SeekPreviewOrigin.DECODER,
            validity = if (image.cueStartMs != null && image.cueEndMs != null) SeekPreviewValidity.CUE else SeekPreviewValidity.TIMESTAMP,
        )
    }

    /**
     * The keyframe near [target] from the keyframe worker, for a source whose video it decodes
     * ([SeekPreviewSource.useNativeKeyframes]), read through the loopback proxy; null while the
     * worker is not ready or has no frame, and the frame extractor decodes instead.
     */
    private suspend fun keyframeFrame(source: ActiveSource, target: Long, paused: Boolean): SeekPreviewImage? {
        // No proxy (non-http or adaptive source) means no keyframe path.
        val proxy = source.proxy ?: return null
        // prepare() is reached only for sources using native keyframes, so the lazy client is
        // created only then.
        if (!source.source.useNativeKeyframes || !keyframeWorker.prepare()) return null
        // Resets the proxy's byte budget for this single frame request.
        proxy.beginRequest(source.extractionBudgetBytes)
        val result = keyframeWorker.frameAt(proxy.url, decodePosition(source, target), proxy.contentLength, paused) ?: return null
        // A negative worker position is replaced by the target.
        val position = result.positionMs.takeIf { it >= 0L } ?: target
        // Kept under the position the frame shows, so later lookups match on what is actually in
        // the image.
        retainDecodedFrame(source, target, FrameExtractor.Frame(position, result.bitmap))
        return SeekPreviewImage(result.bitmap, position)
    }

    private suspend fun extractWithMedia3(source: ActiveSource, target: Long): SeekPreviewImage {
        // Uses the proxy URL when there is one, otherwise the source URL as given.
        val uri = Uri.parse(source.proxy?.url ?: source.source.url)
        return withContext(Dispatchers.IO) { SeekPreviewFrameProviderExtractWithMedia3Closure2(this@SeekPreviewFrameProvider, source, target, uri)(this) }
    }

    /** [target] within the source's duration. */
    internal fun decodePosition(source: ActiveSource, target: Long): Long {
        val duration = source.source.durationMs
        // For example, with duration 60_000 a target of 75_000 becomes 59_999 and -500 becomes 0;
        // an unknown duration (0) only floors at 0.
        return if (duration > 0L) target.coerceIn(0L, duration - 1L) else target.coerceAtLeast(0L)
    }

    /** Keeps a decoded frame in memory and on disk under the source's identity. */
    internal fun retainDecodedFrame(source: ActiveSource, target: Long, frame: FrameExtractor.Frame) {
        val identity = source.source.cacheIdentity
        memory.put(memoryKey(identity, frame.presentationTimeMs), CachedPreview(frame.bitmap, frame.presentationTimeMs))
        // Disk errors are swallowed; the memory copy is already in place.
        runCatching {
            diskDir.mkdirs()
            // Written to .tmp, then renamed: readers list only .jpg files, so they never see a
            // half-written image.
            val tmp = File(diskDir, "${diskName(identity, frame.presentationTimeMs)}.tmp")
            tmp.outputStream().use { frame.bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            tmp.renameTo(File(diskDir, "${diskName(identity, frame.presentationTimeMs)}.jpg"))
        }
    }

    /** Keeps [bitmap], the frame the player rendered at [positionMs], as a preview of the active source (written off the caller's thread). */
    internal fun retainRenderedFrame(positionMs: Long, bitmap: Bitmap) {
        val source = active ?: return
        // The source is captured now, so the frame is filed under the source active at call time
        // even if it changes before the write.
        scope.launch { retainDecodedFrame(source, positionMs, FrameExtractor.Frame(positionMs, bitmap)) }
    }

    /** The nearest frame in memory that stands for [positionMs], or null. */
    internal fun memoryFrameAt(positionMs: Long): SeekPreviewFrame? {
        val source = active ?: return null
        val prefix = "${source.source.cacheIdentity}@"
        // Works on a snapshot of the keys; positions after "@" that do not parse as numbers are
        // skipped.
        val nearest = memory.snapshot().keys.filter { it.startsWith(prefix) }
            .mapNotNull { it.removePrefix(prefix).toLongOrNull() }
            .sortedWith(SeekPreviewFrameProviderMemoryNearbyFrameAtInlinedSortedByClosure(positionMs))
            .firstOrNull { seekPreviewTimeMatches(positionMs, it, null, null, SeekPreviewValidity.TIMESTAMP) }
            ?: return null
        // The entry can be evicted between the snapshot and this get; the result is then null.
        val cached = memory.get(prefix + nearest) ?: return null
        return cachedFrame(source, positionMs, cached, SeekPreviewOrigin.MEMORY)
    }

    /** A frame already kept for [targetMs]: from memory, else from disk (then kept in memory again). */
    internal suspend fun cachedFrameAt(targetMs: Long): SeekPreviewFrame? {
        memoryFrameAt(targetMs)?.let { return it }
        val source = active ?: return null
        val identity = source.source.cacheIdentity
        val prefix = diskPrefix(identity)
        return withContext(Dispatchers.IO) {
            // listFiles returns null when the folder is missing, which orEmpty turns into no
            // positions.
            val positions = diskDir.listFiles { file -> file.isFile && file.name.startsWith(prefix) && file.extension == "jpg" }
                ?.mapNotNull { it.nameWithoutExtension.removePrefix(prefix).toLongOrNull() }
                .orEmpty()
            val nearest = positions
                .sortedWith(SeekPreviewFrameProviderCachedDisplayFrameAtInvokeSuspendInlinedSortedByClosure2x1(targetMs))
                .firstOrNull { seekPreviewTimeMatches(targetMs, it, null, null, SeekPreviewValidity.TIMESTAMP) }
                ?: return@withContext null
            // An unreadable file yields null instead of an exception.
            val bitmap = BitmapFactory.decodeFile(File(diskDir, "${diskName(identity, nearest)}.jpg").path) ?: return@withContext null
            val cached = CachedPreview(bitmap, nearest)
            // Put back in memory so the next lookup skips the disk.
            memory.put(memoryKey(identity, nearest), cached)
            cachedFrame(source, targetMs, cached, SeekPreviewOrigin.DISK)
        }
    }

    /**
     * Cached frames carry no cue bounds, only the position they show.
     */
    private fun cachedFrame(source: ActiveSource, positionMs: Long, cached: CachedPreview, origin: SeekPreviewOrigin) = SeekPreviewFrame(
        bitmap = cached.bitmap,
        positionMs = positionMs,
        actualPositionMs = cached.positionMs,
        sourceGeneration = source.generation,
        sourceIdentity = source.source.cacheIdentity,
        origin = origin,
    )

    /**
     * While playback has at least [minimumBufferMs] buffered ([bufferedMs]), decodes the frames
     * around [positionMs] that are not in memory yet; stops at the first that fails. A stream's
     * own images are loaded only when asked for.
     */
    suspend fun warmPlayback(positionMs: Long, bufferedMs: Long, minimumBufferMs: Long) {
        val source = active ?: return
        if (bufferedMs < minimumBufferMs || source.images != null) return
        for (target in seekPreviewWarmTargets(positionMs, source.source.durationMs)) {
            // Stops as soon as the source is replaced, so no frames are decoded for a source that
            // is gone.
            if (active !== source) return
            // memoryFrameAt comes first so kept frames cost nothing; a null from frameAt (failure,
            // rest or no frame) ends the warm-up.
            if (memoryFrameAt(target) == null && frameAt(target) == null) return
        }
    }

    /** Counts a failure of [source]; it rests (5 s after the first, 30 s after later ones) unless its decoder is off. */
    private fun fail(source: ActiveSource, error: Throwable) {
        val failureCount = synchronized(lock) {
            // Failures of a closed provider or a replaced source are dropped.
            if (closed || active !== source) return
            source.failures += 1
            source.unavailable = true
            source.failures
        }
        updateStatus(source, SeekPreviewState.UNAVAILABLE, error.message ?: error.javaClass.simpleName)
        // The count at this moment goes to the rest job; a source with its decoder off gets no
        // rest job.
        if (!source.decoderDisabled) scope.launch { SeekPreviewFrameProviderFailClosure1x1(failureCount, this@SeekPreviewFrameProvider, source)(this) }
    }

    private fun release(source: ActiveSource) {
        // The session is shared, so this closes whatever decoder is open.
        decoderSession.close()
        source.proxy?.close()
        source.images?.close()
    }

    override fun close() {
        val last = synchronized(lock) {
            // A second close returns here, so teardown runs once.
            if (closed) return
            closed = true
            active.also { active = null }
        }
        // Cancels first, so background writes and rest jobs stop before the source and caches are
        // torn down.
        scope.cancel()
        last?.let { release(it) }
        // The isInitialized check avoids creating the worker client only to close it.
        if (keyframeWorkerClient.isInitialized()) keyframeWorker.close()
        memory.evictAll()
        _status.value = SeekPreviewStatus()
    }

    /** One open decoder at a time, for the source identity it was opened for; frames decode one after another. */
    internal class DecoderSession : Closeable {
        /**
         * mutex runs decodes one at a time while they suspend on await; decoderLock guards decoder
         * and identity against close(), which takes only decoderLock.
         */
        private val mutex = Mutex()
        private val decoderLock = Any()
        private var identity: String? = null
        private var decoder: SeekPreviewDecoder<FrameExtractor.Frame>? = null

        suspend fun frameAt(
            identity: String,
            positionMs: Long,
            open: () -> SeekPreviewDecoder<FrameExtractor.Frame>,
            onDecoded: (FrameExtractor.Frame) -> Unit,
        ): FrameExtractor.Frame = mutex.withLock {
            val current = synchronized(decoderLock) {
                // A new identity (a new source, or a new generation of the same one) closes the
                // old decoder before opening the next.
                if (this.identity != identity) {
                    decoder?.close()
                    decoder = open()
                    this.identity = identity
                }
                decoder!!
            }
            // The future is awaited outside decoderLock but inside the mutex; onDecoded receives
            // the same frame that is returned.
            current.frameAt(positionMs).await().also(onDecoded)
        }

        override fun close() {
            synchronized(decoderLock) {
                decoder?.close()
                decoder = null
                identity = null
            }
        }
    }

    private fun memoryKey(identity: String, positionMs: Long) = "$identity@$positionMs"

    /**
     * Unsigned hex of the identity's hashCode: "abc" hashes to 96354, giving "17862_", and a hash
     * of -1 gives "ffffffff_".
     */
    private fun diskPrefix(identity: String) = "${identity.hashCode().toUInt().toString(16)}_"

    /**
     * For example, "17862_12000", which becomes "17862_12000.jpg" on disk.
     */
    private fun diskName(identity: String, positionMs: Long) = "${diskPrefix(identity)}$positionMs"

    private companion object {
        /**
         * 24 MiB of bitmap bytes for the memory cache.
         */
        const val MEMORY_CACHE_BYTES = 24 * 1024 * 1024
        const val EXTRACTION_BUDGET_BYTES = 16L * 1024 * 1024
    }
}

/** A decoded frame kept in memory: its bitmap and the position it shows. */
internal class CachedPreview(val bitmap: Bitmap, val positionMs: Long)
