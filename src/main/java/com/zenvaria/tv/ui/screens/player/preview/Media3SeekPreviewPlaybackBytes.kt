/*
 * Serves seek-preview bytes only from data already in a Media3 cache. The size comes from the
 * cached content-length metadata. A read returns a range only when all of it is cached, opening a
 * one-off read-only cache source that is closed on every path.
 */
package com.zenvaria.tv.ui.screens.player.preview

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.ContentMetadata
import java.io.IOException

@OptIn(UnstableApi::class)
class Media3SeekPreviewPlaybackBytes(
    private val cache: Cache
) : SeekPreviewPlaybackBytes {
    /**
     * An unset length (C.LENGTH_UNSET, -1) or 0 becomes null.
     */
    override fun size(url: String): Long? =
        ContentMetadata.getContentLength(cache.getContentMetadata(url))
            .takeIf { it > 0L }

    override fun read(url: String, position: Long, length: Int): ByteArray? {
        if (length <= 0 || !cache.isCached(url, position, length.toLong())) return null
        // A null sink factory keeps this read from writing back into the cache.
        val reader = CacheDataSource.Factory()
            .setCache(cache)
            .setCacheWriteDataSinkFactory(null)
            .createDataSource()
        val value = ByteArray(length)
        try {
            reader.open(
                DataSpec.Builder()
                    .setUri(url)
                    .setKey(url)
                    .setPosition(position)
                    .setLength(length.toLong())
                    .build()
            )
            // A read may return fewer bytes than asked; a 4096-byte range that ends after 3000
            // bytes returns null, never a partial array.
            var copied = 0
            while (copied < length) {
                val count = reader.read(value, copied, length - copied)
                if (count <= 0) break
                copied += count
            }
            if (copied < length) {
                return null
            }
            return value
        } catch (_: IOException) {
            // A failed cache read only skips this preview.
            return null
        } finally {
            try {
                reader.close()
            } catch (_: IOException) {
            }
        }
    }
}
