/*
 * Tests the cache of frame rates observed during playback. Entries are keyed by
 * observedFrameRateKey, kept in memory up to a capacity with least-recently-used eviction, written
 * to a FrameRateStorage on flush, read back on load, and dropped after seven days by the injected
 * clock. MemoryStorage keeps the stored list in memory, and the clock lambda lets a test move time
 * forward by changing a local var.
 */
package com.zenvaria.tv.util

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ObservedFrameRateCacheTest {
    /**
     * read hands back the last written list and write replaces it whole, so a later cache built
     * over saved sees what flush wrote.
     */
    private class MemoryStorage(var saved: List<ObservedFrameRate> = emptyList()) : FrameRateStorage {
        override suspend fun read(): List<ObservedFrameRate> = saved
        override suspend fun write(entries: List<ObservedFrameRate>) { saved = entries }
    }

    /**
     * 86,400,000 ms, used to step the clock past the seven-day lifetime.
     */
    private val day = 24L * 60 * 60 * 1000
    /**
     * A key with no headers, file name or size, for content "tmdb:1" and addon "addon"; the !!
     * holds only for URLs the key function accepts, as these plain http files are.
     */
    private fun key(url: String) = observedFrameRateKey(url, emptyMap(), null, null, "tmdb:1", "addon")!!

    @Test
    fun observedRateIsRememberedForTheSameStreamAndSurvivesARestart() = runBlocking {
        val storage = MemoryStorage()
        // A var the clock lambda reads on every call, so changing it moves the cache's time.
        var now = 1_000L
        val cache = ObservedFrameRateCache(storage, clock = { now })
        val movie = key("http://127.0.0.1:8080/movie.mkv")
        cache.record(movie, 23.976f)
        assertEquals(23.976f, cache.get(movie))
        // flush writes the recorded entry into storage.saved before close, and the next cache
        // reads that.
        cache.flush()
        cache.close()
        // A new run reads it back; what this run recorded first wins over the stored copy.
        val other = key("http://127.0.0.1:8080/other.mkv")
        // The next cache's storage holds the flushed movie entry plus an other entry at 25 fps.
        val next = ObservedFrameRateCache(MemoryStorage(storage.saved + ObservedFrameRate(other, 25f, now)), clock = { now })
        // Recorded before load, so when load merges the saved list the stored 25 must not replace
        // this 50.
        next.record(other, 50f)
        next.load()
        assertEquals(23.976f, next.get(movie))
        assertEquals(50f, next.get(other))
        // Entries expire after seven days.
        now += 7 * day + 1
        assertNull(next.get(movie))
        next.close()
    }

    @Test
    fun implausibleRatesMalformedKeysAndOverflowAreNotKept() {
        // Capacity 2 and a clock fixed at 0, so only eviction and rejection can drop entries.
        val cache = ObservedFrameRateCache(capacity = 2, clock = { 0L })
        val a = key("http://h/a.mp4")
        val b = key("http://h/b.mp4")
        val c = key("http://h/c.mp4")
        // 5 fps is outside the plausible range and is not kept; the next line's string is not a
        // key and is refused.
        cache.record(a, 5f)
        cache.record("not-a-key", 24f)
        assertNull(cache.get(a))
        assertNull(cache.get("not-a-key"))
        cache.record(a, 24f)
        cache.record(b, 30f)
        // Reading a makes it the most recently used, so recording c into the full cache evicts b.
        cache.get(a)
        cache.record(c, 60f)
        // b was the least recently used of the three.
        assertNull(cache.get(b))
        assertEquals(24f, cache.get(a))
        assertEquals(60f, cache.get(c))
    }

    @Test
    fun keysSkipLiveStreamsAndIgnoreRangeHeaders() {
        // A path containing live, an HLS playlist and a file URL all give no key.
        assertNull(observedFrameRateKey("http://h/live/1.ts", emptyMap(), null, null, "c", null))
        assertNull(observedFrameRateKey("http://h/index.m3u8", emptyMap(), null, null, "c", null))
        assertNull(observedFrameRateKey("file:///sdcard/a.mkv", emptyMap(), null, null, "c", null))
        val plain = observedFrameRateKey("http://h/a.mkv", mapOf("Referer" to "x"), null, null, "c", null)
        // Same key as plain: the Range header is ignored and header names match regardless of case
        // (Referer, referer).
        assertEquals(plain, observedFrameRateKey("http://h/a.mkv", mapOf("Range" to "bytes=0-", "referer" to "x"), null, null, "c", null))
        // A named file of known size keeps its key when the URL changes.
        assertEquals(
            observedFrameRateKey("http://h/a.mkv?token=1", emptyMap(), "Movie.mkv", 1_000L, "c", "addon"),
            observedFrameRateKey("http://h/b.mkv?token=2", emptyMap(), "Movie.mkv", 1_000L, "c", "addon"),
        )
        // A Referer header is part of the key, since leaving it out gives another key.
        assertNotEquals(plain, observedFrameRateKey("http://h/a.mkv", emptyMap(), null, null, "c", null))
    }
}
