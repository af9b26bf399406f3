package com.zenvaria.tv.music

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.ContentMetadata
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File
import java.util.concurrent.Executors

// Shared on-disk LRU cache for music audio; the size limit is smaller on TV devices.
object MusicAudioCache {
    const val TV_LIMIT_BYTES = 250_000_000L
    const val PHONE_LIMIT_BYTES = 500_000_000L

    @Volatile
    private var instance: SimpleCache? = null

    // Lazily created once; returns null if the cache could not be opened.
    fun get(context: Context): SimpleCache? {
        // Fast path without locking; the field is volatile so a published instance is seen fully
        // built.
        instance?.let { return it }
        // The lock makes concurrent first calls share one SimpleCache; a failed open is not
        // stored, so a later call retries.
        return synchronized(this) {
            instance ?: runCatching {
                val app = context.applicationContext
                SimpleCache(
                    File(app.cacheDir, "music_audio_cache"),
                    LeastRecentlyUsedCacheEvictor(limitBytes(app)),
                    StandaloneDatabaseProvider(app)
                )
            }.getOrNull()
                ?.also { instance = it }
        }
    }

    fun usedBytes(context: Context): Long =
        runCatching { get(context)?.cacheSpace ?: 0L }.getOrDefault(0L)

    fun clear(context: Context) {
        val cache = get(context) ?: return
        // Keys are copied first because removing resources changes the live key set.
        runCatching { for (key in cache.keys.toList()) cache.removeResource(key) }
    }

    // Removes an entry whose length is unknown or whose cached bytes don't cover its length.
    internal fun dropIfPartial(cache: Cache, key: String): Result<Unit> = runCatching {
        val length = ContentMetadata.getContentLength(cache.getContentMetadata(key))
        // An unset length means completeness cannot be checked, so the entry is removed too.
        if (length == C.LENGTH_UNSET.toLong() || cache.getCachedBytes(key, 0, length) < length)
            cache.removeResource(key)
    }

    fun limitBytes(context: Context): Long {
        val isTv = context.packageManager.hasSystemFeature("android.software.leanback")
        return if (isTv) TV_LIMIT_BYTES else PHONE_LIMIT_BYTES
    }

    // Caches the currently followed song on a single background worker; the previous
    // writer is cancelled and its partial entry dropped.
    class SongDownloader(
        private val cache: Cache,
        private val dataSources: CacheDataSource.Factory
    ) {
        private val executor = Executors.newSingleThreadExecutor { r ->
            Thread(r, "music-download").apply { isDaemon = true }
        }
        private var writer: CacheWriter? = null
        private var song: Uri? = null

        init {
            // Runs on the worker before any queued song download, so cleanup cannot remove a fresh
            // entry mid-write.
            executor.execute {
                // Clean up partial entries left in the cache.
                runCatching { cache.keys.toList() }.getOrDefault(emptyList())
                    .forEach { MusicAudioCache.dropIfPartial(cache, it) }
            }
        }

        fun follow(uri: Uri?) {
            // Following the same uri again keeps the running writer instead of restarting the
            // download.
            if (uri == song) return
            val stale = writer
            stale?.cancel()
            val staleUri = song
            song = uri
            val next = uri?.let {
                CacheWriter(dataSources.createDataSource(), DataSpec(it), null, null)
            }
            writer = next
            // The stale entry is dropped on the worker thread after the cancelled writer's earlier
            // task has finished, so it never races that write.
            executor.execute {
                staleUri?.let { MusicAudioCache.dropIfPartial(cache, it.toString()) }
                if (next != null) {
                    runCatching { next.cache() }
                }
            }
        }

        /**
         * Pending tasks still run after shutdown, including dropping the last song's partial
         * entry.
         */
        fun release() {
            follow(null)
            executor.shutdown()
        }
    }
}
