package com.zenvaria.tv.ui.screens.player.preview

import android.net.Uri
import androidx.media3.datasource.ByteArrayDataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import com.zenvaria.tv.player.cache.PlaybackCache
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class Media3SeekPreviewPlaybackBytesTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun clear() = PlaybackCache.clear(context)

    @Test
    fun previewReadsOnlyWhatPlaybackAlreadyCached() {
        val cache = PlaybackCache.get(context)
        val url = "http://127.0.0.1:8080/movie.mp4"
        val media = ByteArray(4096) { (it % 251).toByte() }
        // Playback cached the first 1000 bytes only.
        CacheWriter(
            CacheDataSource(cache, ByteArrayDataSource(media)),
            DataSpec.Builder().setUri(Uri.parse(url)).setKey(url).setLength(1000).build(),
            null,
            null,
        ).cache()
        val bytes = Media3SeekPreviewPlaybackBytes(cache)
        assertArrayEquals(media.copyOfRange(100, 400), bytes.read(url, 100, 300))
        assertNull(bytes.read(url, 900, 200))
        assertNull(bytes.read("http://127.0.0.1:8080/other.mp4", 0, 10))
        assertNull(bytes.read(url, 0, 0))
        assertNull(bytes.size(url))
        assertEquals(null, bytes.size("http://127.0.0.1:8080/other.mp4"))
    }
}
