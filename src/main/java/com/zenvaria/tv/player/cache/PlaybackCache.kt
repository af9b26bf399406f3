package com.zenvaria.tv.player.cache

import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

/**
 * A disk-backed media3 [SimpleCache] shared across playbacks, stored in "media3_playback_cache".
 *
 * The size cap is the user's chosen limit in GB, but never more than the disk allows:
 *   quotaBytes = (usedBytes + freeBytes) - RESERVE_BYTES
 * with a floor of [MIN_BYTES]. The limit is persisted and tunable at runtime via [setLimitGb].
 */
object PlaybackCache {

    private const val PREFS = "playback_cache"
    private const val KEY_LIMIT_GB = "limit_gb"

    /** Selectable limits in GB, ascending. */
    val CHOICES_GB = intArrayOf(1, 2, 5, 10, 20, 50)
    const val DEFAULT_LIMIT_GB = 10

    /** Lower bound on the cache limit. */
    const val MIN_BYTES = 256L * 1024 * 1024
    /** Space kept free on the volume regardless of the chosen limit. */
    const val RESERVE_BYTES = 1024L * 1024 * 1024

    @Volatile private var evictor: AdjustableLruCacheEvictor? = null
    @Volatile private var instance: SimpleCache? = null

    fun dir(context: Context): File =
        File(context.applicationContext.cacheDir, "media3_playback_cache").apply { mkdirs() }

    /** Current persisted limit in GB. */
    fun limitGb(context: Context): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getInt(KEY_LIMIT_GB, DEFAULT_LIMIT_GB)

    /** Total bytes currently used by this cache. */
    fun usedBytes(): Long = runCatching { instance?.cacheSpace ?: 0L }.getOrDefault(0L)

    /**
     * Ceiling on what the cache may grow to: free space plus what is already cached,
     * minus [RESERVE_BYTES], but at least [MIN_BYTES].
     */
    internal fun maxAllowedBytes(freeBytes: Long, usedBytes: Long): Long =
        (freeBytes + usedBytes - RESERVE_BYTES).coerceAtLeast(MIN_BYTES)

    /**
     * Dynamic ceiling: what the user picked, but never beyond what the disk allows
     * (net of this cache's current size).
     */
    internal fun effectiveLimitBytes(limitGb: Int, freeBytes: Long, usedBytes: Long): Long =
        effectiveLimitBytes(limitGb, maxAllowedBytes(freeBytes, usedBytes))

    /**
     * The user's limit capped at [maxAllowedBytes], so callers checking many choices stat the disk once.
     */
    internal fun effectiveLimitBytes(limitGb: Int, maxAllowedBytes: Long): Long =
        (limitGb.toLong() shl 30).coerceAtMost(maxAllowedBytes).coerceAtLeast(MIN_BYTES)

    /**
     * Whether [gb] fits within [maxAllowedBytes]; a non-positive [maxAllowedBytes] fits everything.
     */
    fun fits(gb: Int, maxAllowedBytes: Long): Boolean =
        maxAllowedBytes <= 0 || (gb.toLong() shl 30) <= maxAllowedBytes

    /**
     * Next choice after [currentGb] that fits [maxAllowedBytes], wrapping around. If none
     * fits, the smallest choice is returned anyway.
     */
    fun nextLimitGb(currentGb: Int, maxAllowedBytes: Long): Int {
        // An unknown currentGb gives -1, so the scan starts at the first choice.
        val start = CHOICES_GB.indexOf(currentGb)
        // CHOICES_GB.size iterations: wraps around past the end once.
        return (start + 1..start + CHOICES_GB.size)
            .map { CHOICES_GB[Math.floorMod(it, CHOICES_GB.size)] }
            .firstOrNull { fits(it, maxAllowedBytes) }
            ?: CHOICES_GB.first()
    }

    /** Persist the user's limit and apply it to a live cache immediately. */
    fun setLimitGb(context: Context, gb: Int) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putInt(KEY_LIMIT_GB, gb).apply()
        val running = instance
        val ev = evictor
        if (running != null && ev != null) {
            ev.userLimitGb = gb
            // Both userLimitGb and maxBytes are updated so the evictor's periodic refresh
            // recomputes from the new choice rather than the old one.
            ev.maxBytes = effectiveLimitBytes(context)
            // Shrink promptly if the new limit is below current usage, holding the
            // cache instance's own monitor while evicting.
            runCatching { synchronized(running) { ev.trim(running) } }
        }
    }

    /** Shared SimpleCache singleton, created on first use. */
    fun get(context: Context): SimpleCache = instance ?: synchronized(this) {
        instance ?: run {
            val d = dir(context)
            val gb = limitGb(context)
            // The initial maxBytes is the raw user limit; it is capped against free space on the
            // first refresh after the cache initializes.
            AdjustableLruCacheEvictor(maxBytes = (gb.toLong() shl 30), userLimitGb = gb, cacheDir = d).also { evictor = it }
                .let { newEvictor ->
                    SimpleCache(d, newEvictor, StandaloneDatabaseProvider(context.applicationContext))
                        .also { instance = it }
                }
        }
    }

    /** The dynamic limit to apply right now, for the given context. */
    fun effectiveLimitBytes(context: Context): Long =
        effectiveLimitBytes(limitGb(context), maxAllowedBytes(context))

    /** The dynamic ceiling based on the free space on the cache volume. */
    fun maxAllowedBytes(context: Context): Long {
        val freeBytes = runCatching { dir(context).usableSpace }.getOrDefault(0L)
        return maxAllowedBytes(freeBytes, usedBytes())
    }

    /** Deletes every cached resource. */
    fun clear(context: Context) {
        val cache = get(context)
        runCatching {
            // Keys are copied to a list before removal so the set is not iterated while it is
            // being modified; any failure stops the clear partway without throwing.
            cache.keys.toList().forEach { key -> cache.removeResource(key) }
        }
    }
}
