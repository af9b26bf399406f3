package com.zenvaria.tv.player.cache

import androidx.media3.common.C
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheEvictor
import androidx.media3.datasource.cache.CacheSpan
import java.io.File
import java.util.TreeSet

/**
 * An LRU evictor whose size limit can be changed at runtime.
 *
 * When a [cacheDir] (or [freeBytes]) is given, [maxBytes] is periodically recomputed from
 * [userLimitGb] and the free space on the volume via [PlaybackCache.effectiveLimitBytes].
 *
 * [maxBytes] and [userLimitGb] are volatile fields so they can be written from a settings
 * screen and read from the cache's own threads.
 */
class AdjustableLruCacheEvictor(
    @Volatile var maxBytes: Long = 256L shl 20,
    @Volatile var userLimitGb: Int = 10,
    cacheDir: File? = null,
    /** Injected for tests. */
    private val freeBytes: (() -> Long)? = cacheDir?.let { dir -> { dir.usableSpace } },
    private val clockMs: () -> Long = { System.nanoTime() / 1_000_000 },
) : CacheEvictor {

    /** Orders spans oldest-touched first. */
    private val spans = TreeSet<CacheSpan> { a, b ->
        val lastTouchTimestampDelta = a.lastTouchTimestamp - b.lastTouchTimestamp
        // Equal timestamps fall back to the span's own ordering, so two distinct spans never
        // compare as equal and the TreeSet keeps both.
        if (lastTouchTimestampDelta == 0L) {
            a.compareTo(b)
        } else if (lastTouchTimestampDelta < 0) {
            -1 // a was touched longer ago, evict first.
        } else {
            1
        }
    }

    private var currentSize = 0L
    private var initialized = false
    private var initializingCache: Cache? = null

    private fun evict(cache: Cache, requiredSpace: Long) {
        // Each removeSpan call comes back through onSpanRemoved, which shrinks currentSize and
        // drops the span from the set, so the loop always makes progress.
        while (currentSize + requiredSpace > maxBytes && !spans.isEmpty()) {
            cache.removeSpan(spans.first()) // eviction itself updates currentSize
        }
    }

    /** Recomputes [maxBytes] from free disk space, at most once per [STORAGE_CHECK_INTERVAL_MS] unless [force]d. */
    internal fun checkAndRefreshLimit(nowMs: Long = clockMs(), force: Boolean = false) {
        val freeBytes = freeBytes ?: return
        if (!initialized) return
        // Calls within STORAGE_CHECK_INTERVAL_MS of the last check reuse the previous maxBytes;
        // for example, checks at 0 ms and 3000 ms stat the disk once, and a check at 5000 ms stats
        // it again.
        if (!force && lastStorageCheckTimeMs?.let { nowMs - it < STORAGE_CHECK_INTERVAL_MS } == true) {
            return
        }
        lastStorageCheckTimeMs = nowMs
        // If reading free space throws, 0 is used, so the limit falls back to usedBytes minus the
        // reserve, floored at MIN_BYTES.
        val diskFull = runCatching { freeBytes() }.getOrDefault(0L)
        maxBytes = PlaybackCache.effectiveLimitBytes(userLimitGb, diskFull, currentSize)
    }

    override fun onCacheInitialized() {
        initialized = true
        // Spans added before initialization were not evicted; run the deferred check once now.
        initializingCache?.let { cache ->
            checkAndRefreshLimit(force = true)
            // Existing spans loaded during startup may exceed the limit; this trims them down
            // before any new writes arrive.
            evict(cache, requiredSpace = 0L)
        }
        initializingCache = null
    }

    override fun onSpanAdded(cache: Cache, span: CacheSpan) {
        spans.add(span)
        currentSize += span.length
        // Spans reported while the cache index is still loading are counted but not evicted.
        if (!initialized) {
            // Still loading existing spans; defer eviction until onCacheInitialized.
            initializingCache = cache
            return
        }
        checkAndRefreshLimit()
        evict(cache, requiredSpace = 0)
    }

    override fun onSpanTouched(cache: Cache, oldSpan: CacheSpan, newSpan: CacheSpan) {
        // Removing and re-adding the span moves it to the newest end of the LRU order, since the
        // new span carries a fresh touch timestamp.
        onSpanRemoved(cache, oldSpan)
        onSpanAdded(cache, newSpan)
    }

    override fun onSpanRemoved(cache: Cache, span: CacheSpan) {
        spans.remove(span)
        currentSize -= span.length
    }

    override fun onStartFile(cache: Cache, key: String, position: Long, length: Long) {
        checkAndRefreshLimit()
        // With an unknown length nothing extra is reserved ahead of the write, and eviction only
        // brings usage back under the limit.
        evict(cache, requiredSpace = if (length == C.LENGTH_UNSET.toLong()) 0L else length)
    }

    // Returning true is required for onSpanTouched to be called; otherwise reads would never
    // refresh the LRU order.
    override fun requiresCacheSpanTouches() = true

    /** Evicts down to the current [maxBytes] right now instead of waiting for the next write. */
    fun trim(cache: Cache) = evict(cache, requiredSpace = 0)

    companion object {
        /**
         * Minimum time between two free-space checks, so that the frequent span callbacks
         * don't query the file system every time.
         */
        const val STORAGE_CHECK_INTERVAL_MS = 5_000L
    }

    /** Only touched from [checkAndRefreshLimit]. */
    private var lastStorageCheckTimeMs: Long? = null
}
