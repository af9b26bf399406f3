package com.zenvaria.tv.ui.screens.player.preview

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** Seek preview frames of a stream served on loopback, read through the provider's range proxy; the host's retriever holds the frames. */
@RunWith(RobolectricTestRunner::class)
class SeekPreviewFrameProviderTest {
    private val media = ByteArray(4_096) { it.toByte() }
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val (from, to) = Regex("bytes=(\\d+)-(\\d+)").matchEntire(request.getHeader("Range").orEmpty())!!.destructured
                return MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes $from-$to/${media.size}")
                    .setBody(Buffer().write(media.copyOfRange(from.toInt(), to.toInt() + 1)))
            }
        }
        start()
    }
    private val provider = SeekPreviewFrameProvider(RuntimeEnvironment.getApplication(), OkHttpClient())

    @After
    fun stop() {
        provider.close()
        server.shutdown()
    }

    private fun open(name: String): String = runBlocking {
        withTimeout(10_000) { provider.setSource(SeekPreviewSource(server.url("/$name").toString(), emptyMap(), name, 120_000L, isLive = false, isAdaptive = false)) }
        provider.active!!.proxy!!.url
    }

    private fun frame(targetMs: Long, paused: Boolean = false) = runBlocking { withTimeout(15_000) { loadSeekPreviewFrame(provider, targetMs, paused) } }

    @Test
    fun aFrameIsDecodedAtTheSeekTargetScaledToThePreviewWidthAndThenServedFromMemory() {
        val proxied = open("movie.mp4")
        ShadowMediaMetadataRetriever.addFrame(proxied, emptyMap(), 20_000_000L, Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888))
        val decoded = frame(20_000L, paused = true)!!
        assertEquals(SeekPreviewOrigin.DECODER, decoded.origin)
        assertEquals(480 to 270, decoded.bitmap.width to decoded.bitmap.height)
        assertTrue(decoded.isValidFor(20_000L))
        assertEquals(SeekPreviewState.READY, provider.status.value.state)
        // A seek 5 s on is shown from the frame in memory.
        val nearby = frame(25_000L)!!
        assertEquals(SeekPreviewOrigin.MEMORY, nearby.origin)
        assertEquals(20_000L, nearby.actualPositionMs)
    }

    @Test
    fun aFailedDecodeRestsTheSourceAndAnUnsupportedCodecTurnsItsPreviewsOff() {
        val proxied = open("movie.mp4")
        // No frame there: the source rests, and a frame that turns up is not asked for meanwhile.
        assertNull(frame(60_000L, paused = true))
        assertEquals(SeekPreviewState.UNAVAILABLE, provider.status.value.state)
        ShadowMediaMetadataRetriever.addFrame(proxied, emptyMap(), 60_000_000L, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888))
        assertNull(frame(60_000L, paused = true))
        assertEquals(1, provider.active!!.failures)

        // A stream with no video the decoder can read: previews of that source stay off.
        val audioOnly = open("audio.m4a")
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(audioOnly, emptyMap()), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "no")
        assertNull(frame(10_000L))
        assertTrue(provider.active!!.decoderDisabled)

        provider.close()
        assertNull(frame(10_000L))
    }
}
