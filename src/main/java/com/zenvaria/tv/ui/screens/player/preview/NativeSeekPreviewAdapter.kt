/*
 * Supplies seek thumbnails from a stream's own HLS image playlists. Storyboard and StoryboardCue
 * hold the parsed cues, and the adapter fetches, caches and crops their images. load runs one
 * lookup at a time, under a mutex on the IO dispatcher. It shifts the playback position into
 * storyboard time and hands the work to a closure given the adapter, which has discover, image and
 * decode. Only the last fetched image is cached, so consecutive cues on the same sprite sheet cost
 * one download.
 */
package com.zenvaria.tv.ui.screens.player.preview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import com.zenvaria.tv.data.model.StreamPreviewMetadata
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** The thumbnails a stream offers for seeking, in stream time. */
internal class Storyboard(val cues: List<StoryboardCue>) {
    /** The cue that [positionMs] falls in, or null. */
    fun cueAt(positionMs: Long): StoryboardCue? = cues.firstOrNull { positionMs >= it.startMs && positionMs < it.endMs }
}

/** One thumbnail: the image at [url], cut to [crop] (the whole image when null), from [startMs] until [endMs]. */
internal data class StoryboardCue(val url: String, val startMs: Long, val endMs: Long, val crop: Rect?)

/**
 * Seek preview images the stream itself offers: the storyboard of its HLS image playlist (the
 * multivariant playlist's image variant widest within [maxWidthPx], else its narrowest; or the
 * playlist itself), found once. Its images are fetched with the source's [headers], the last one
 * kept, and cut to the cue's tile. A storyboard time less the metadata's timeline offset is a
 * playback position. An HTTP error fails the load, and the next one discovers again.
 */
internal class NativeSeekPreviewAdapter(
    private val httpClient: OkHttpClient,
    private val url: String,
    private val headers: Map<String, String>,
    private val maxWidthPx: Int,
    val metadata: StreamPreviewMetadata,
    val cacheIdentity: String,
) : Closeable {
    val closed = AtomicBoolean(false)
    var discovered = false
    var storyboard: Storyboard? = null
    /**
     * Serializes loads, so only one fetch and decode runs at a time and queued callers wait their
     * turn.
     */
    private val loads = Mutex()
    /**
     * URL and bytes of the last fetched image. It is volatile, so the clearing done by close is
     * seen on the IO thread.
     */
    @Volatile private var sheet: Pair<String, ByteArray>? = null

    /** The frame for playback position [positionMs], or null when the storyboard has none or the adapter closed. */
    suspend fun load(positionMs: Long): NativePreviewFrame? {
        if (closed.get()) return null
        // Receives a bitmap made during the load, so the finally block can recycle it when no
        // frame comes back.
        val owned = AtomicReference<Bitmap?>()
        var frame: NativePreviewFrame? = null
        try {
            frame = loads.withLock {
                withContext(Dispatchers.IO) {
                    // Storyboard time is the playback position plus the timeline offset, so 5000 +
                    // 10000 gives 15000. addExact throws ArithmeticException on overflow instead
                    // of wrapping.
                    NativeSeekPreviewAdapterLoadFrameClosure2x1(this@NativeSeekPreviewAdapter, Math.addExact(positionMs, metadata.timelineOffsetMs), owned, positionMs)(this)
                }
            }
            return frame
        } finally {
            // A bitmap cut for a load that was cancelled or closed goes no further.
            if (frame == null) owned.get()?.recycle()
        }
    }

    /** The stream's storyboard, or null when it offers none. */
    fun discover(): Storyboard? {
        val playlist = fetch(url).decodeToString()
        // A URL that is already an image playlist is parsed directly, with no variant to choose.
        if (ImageHlsPreviewParser.isImagePlaylist(playlist)) return ImageHlsPreviewParser.parse(playlist, url)
        val variants = ImageHlsPreviewParser.imageStreams(playlist, url)
        // Picks the widest variant not over maxWidthPx, else the narrowest. Widths 160, 320 and
        // 640 give 320 with a 400 px cap and 160 with a 100 px cap. No variants give null, and an
        // unknown width counts as 0.
        val chosen = variants.filter { it.second <= maxWidthPx }.maxByOrNull { it.second }
            ?: variants.minByOrNull { it.second } ?: return null
        return ImageHlsPreviewParser.parse(fetch(chosen.first).decodeToString(), chosen.first)
    }

    /** The image of [cue]; the sheet fetched last is reused for the cues it holds. */
    fun image(cue: StoryboardCue): ByteArray? {
        sheet?.let { (sheetUrl, bytes) -> if (sheetUrl == cue.url) return bytes }
        // The cache is replaced only after a successful fetch; a failed fetch throws and leaves
        // the earlier sheet in place.
        return fetch(cue.url).also { sheet = cue.url to it }
    }

    /** [bytes] decoded and cut to [crop] within the image; null when they don't decode or the crop is outside. */
    fun decode(bytes: ByteArray, crop: Rect?): Bitmap? {
        val full = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
        if (crop == null) return full
        val area = Rect(crop)
        // The crop is clamped to the image, so 320–480 on a 400 px wide image becomes 320–400. No
        // overlap gives null.
        if (!area.intersect(0, 0, full.width, full.height)) return null.also { full.recycle() }
        val tile = Bitmap.createBitmap(full, area.left, area.top, area.width(), area.height())
        // createBitmap can return the source itself when the area covers it whole, so the source
        // is recycled only when a new bitmap was made.
        if (tile !== full) full.recycle()
        return tile
    }

    private fun fetch(address: String): ByteArray {
        val request = Request.Builder().url(address).apply { headers.forEach { (name, value) -> header(name, value) } }.build()
        return httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            response.body?.bytes() ?: ByteArray(0)
        }
    }

    override fun close() {
        // Close does not cancel a fetch that is under way. It drops the cached sheet, and load
        // returns null from then on.
        closed.set(true)
        sheet = null
    }
}
