/*
 * Exercises the playback media cache: the shared PlaybackCache with its persisted size limit, the
 * AdjustableLruCacheEvictor that trims a SimpleCache, and the pure functions that fit a chosen
 * limit to free disk space. Data enters each cache through write(), which streams a generated byte
 * array through a CacheDataSource so that CacheWriter stores it under the given key.
 */
package com.zenvaria.tv.player.cache

import android.content.Context
import android.net.Uri
import androidx.media3.datasource.ByteArrayDataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.database.StandaloneDatabaseProvider
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackCacheTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun write(cache: SimpleCache, key: String, size: Int) {
        val dataSource = CacheDataSource(cache, ByteArrayDataSource(ByteArray(size) { it.toByte() }))
        // The explicit key is what isCached later checks; ByteArrayDataSource ignores the URI.
        CacheWriter(dataSource, DataSpec.Builder().setUri(Uri.parse("test://$key")).setKey(key).build(), null, null).cache()
    }

    @Test
    fun sharedCacheKeepsMediaAndClearsIt() {
        val cache = PlaybackCache.get(context)
        // get hands back the same instance each time, so usedBytes and clear act on this very
        // cache.
        assertTrue(cache === PlaybackCache.get(context))
        write(cache, "episode", 64 * 1024)
        assertEquals(64L * 1024, PlaybackCache.usedBytes())
        assertTrue(cache.isCached("episode", 0, 64L * 1024))
        // Settings persist the chosen limit and apply it to the running cache.
        PlaybackCache.setLimitGb(context, 2)
        assertEquals(2, PlaybackCache.limitGb(context))
        assertTrue(cache.isCached("episode", 0, 64L * 1024))
        PlaybackCache.clear(context)
        assertEquals(0L, PlaybackCache.usedBytes())
    }

    @Test
    fun evictorDropsLeastRecentlyUsedSpansOverItsLimit() {
        // Deleted and recreated so spans left by an earlier run cannot count towards the limit.
        val dir = File(context.cacheDir, "evictor-test").apply { deleteRecursively(); mkdirs() }
        val evictor = AdjustableLruCacheEvictor(maxBytes = 300L)
        val cache = SimpleCache(dir, evictor, StandaloneDatabaseProvider(context))
        try {
            write(cache, "a", 100)
            // The short sleeps give each span a later use time, so a, b and c have a clear
            // least-recently-used order.
            Thread.sleep(5)
            write(cache, "b", 100)
            Thread.sleep(5)
            write(cache, "c", 100)
            assertEquals(300L, cache.cacheSpace)
            // d brings the total to 400 bytes against a 300-byte limit, so the oldest span, a, is
            // evicted.
            write(cache, "d", 100)
            assertFalse(cache.isCached("a", 0, 100))
            assertTrue(cache.isCached("d", 0, 100))
            // A lower limit trims at once rather than on the next write.
            evictor.maxBytes = 100L
            evictor.trim(cache)
            // Trimming to 100 bytes keeps only the newest span, d.
            assertEquals(100L, cache.cacheSpace)
            assertTrue(cache.isCached("d", 0, 100))
        } finally {
            cache.release()
        }
    }

    @Test
    fun limitIsCappedByFreeSpaceWithAFloor() {
        val gb = 1L shl 30
        // 3 GB free and 1 GB used, less the 1 GB reserve: a 10 GB choice is held to 3 GB.
        assertEquals(3 * gb, PlaybackCache.effectiveLimitBytes(10, 3 * gb, gb))
        assertEquals(2 * gb, PlaybackCache.effectiveLimitBytes(2, 3 * gb, gb))
        // With nothing free and nothing used, the limit still goes no lower than MIN_BYTES.
        assertEquals(PlaybackCache.MIN_BYTES, PlaybackCache.effectiveLimitBytes(10, 0L, 0L))
        // The next choice skips those that do not fit and wraps to the smallest.
        assertEquals(5, PlaybackCache.nextLimitGb(2, 6 * gb))
        assertEquals(1, PlaybackCache.nextLimitGb(5, 6 * gb))
        assertEquals(1, PlaybackCache.nextLimitGb(50, 512L shl 20))
    }

    @Test
    fun evictorRefreshesItsLimitFromFreeSpaceAtMostEveryInterval() {
        var free = 10L shl 30
        var now = 0L
        // Both lambdas read these local vars, so reassigning free and now changes what the evictor
        // sees on its next check.
        val evictor = AdjustableLruCacheEvictor(maxBytes = 1L, userLimitGb = 2, freeBytes = { free }, clockMs = { now })
        evictor.onCacheInitialized()
        // The first check sets the limit from the 2 GB choice, since 10 GB free leaves room for
        // it.
        evictor.checkAndRefreshLimit()
        assertEquals(2L shl 30, evictor.maxBytes)
        free = 2L shl 30
        now = 3_000L
        evictor.checkAndRefreshLimit()
        // At 3 000 ms no refresh is due yet, so the drop in free space is ignored and the limit
        // stays at 2 GB.
        assertEquals(2L shl 30, evictor.maxBytes)
        now = 5_000L
        evictor.checkAndRefreshLimit()
        // By 5 000 ms the refresh runs, and 2 GB free less the reserve holds the limit to 1 GB.
        assertEquals(1L shl 30, evictor.maxBytes)
    }
}
