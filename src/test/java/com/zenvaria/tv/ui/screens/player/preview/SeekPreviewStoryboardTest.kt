package com.zenvaria.tv.ui.screens.player.preview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.zenvaria.tv.data.model.StreamPreviewMetadata
import com.zenvaria.tv.ui.screens.player.seekPreviewSource
import java.io.ByteArrayOutputStream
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * Seek previews of an HLS stream from the thumbnails it offers (its image playlist's sprite
 * sheets), served on loopback.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SeekPreviewStoryboardTest {
    private val app = RuntimeEnvironment.getApplication()
    private val quarters = intArrayOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW)
    private val sheet = png(64, 36) { canvas, paint ->
        quarters.forEachIndexed { i, color -> paint.color = color; canvas.drawRect(i % 2 * 32f, i / 2 * 18f, i % 2 * 32f + 32f, i / 2 * 18f + 18f, paint) }
    }
    private val whole = png(40, 20) { canvas, _ -> canvas.drawColor(Color.MAGENTA) }
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/show/master.m3u8" -> MockResponse().setBody(
                    "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720\nvideo.m3u8\n" +
                        "#EXT-X-IMAGE-STREAM-INF:BANDWIDTH=20000,RESOLUTION=1280x720,CODECS=\"jpeg\",URI=\"thumbs/large.m3u8\"\n" +
                        "#EXT-X-IMAGE-STREAM-INF:BANDWIDTH=5000,RESOLUTION=320x180,CODECS=\"jpeg\",URI=\"thumbs/small.m3u8\"\n"
                )
                "/show/thumbs/small.m3u8" -> MockResponse().setBody(
                    "#EXTM3U\n#EXT-X-TARGETDURATION:40\n#EXT-X-IMAGES-ONLY\n" +
                        "#EXTINF:40.0,\n#EXT-X-TILES:RESOLUTION=32x18,LAYOUT=2x2,DURATION=10.0\nsheet.png\n" +
                        "#EXTINF:20.0,\n/art/whole.png\n#EXT-X-ENDLIST\n"
                )
                "/show/thumbs/sheet.png" -> MockResponse().setBody(Buffer().write(sheet))
                "/art/whole.png" -> MockResponse().setBody(Buffer().write(whole))
                "/plain/master.m3u8" -> MockResponse().setBody("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nvideo.m3u8\n")
                else -> MockResponse().setResponseCode(404)
            }
        }
        start()
    }
    private val provider = SeekPreviewFrameProvider(app, OkHttpClient())

    @After
    fun stop() {
        provider.close()
        server.shutdown()
    }

    private fun png(width: Int, height: Int, draw: (Canvas, Paint) -> Unit): ByteArray {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap), Paint())
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /** The stream at [path] as the player screen hands it over; [offsetMs] is its storyboard's timeline offset. */
    private fun open(path: String, offsetMs: Long = 0L) = runBlocking {
        val source = seekPreviewSource(app, server.url(path).toString(), 60_000L, false, "local")
        withTimeout(10_000) { provider.setSource(source.copy(preview = StreamPreviewMetadata(timelineOffsetMs = offsetMs))) }
    }

    private fun frame(targetMs: Long) = runBlocking { withTimeout(15_000) { loadSeekPreviewFrame(provider, targetMs) } }

    private var taken = 0

    /** The paths asked for since the last call. */
    private fun requests(): List<String> = List(server.requestCount - taken) { server.takeRequest().requestUrl!!.encodedPath }.also { taken += it.size }

    @Test
    fun anHlsStreamsPreviewIsTheTileOfItsImagePlaylistThatTheSeekPositionFallsIn() {
        open("/show/master.m3u8")
        val tile = frame(25_000L)!!
        // The third tile of the sheet (second row, first column), standing for 20 to 30 s.
        assertEquals(SeekPreviewOrigin.PROVIDER, tile.origin)
        assertEquals(32 to 18, tile.bitmap.width to tile.bitmap.height)
        assertEquals(Color.BLUE, tile.bitmap.getPixel(16, 9))
        assertEquals(20_000L to 30_000L, tile.cueStartMs to tile.cueEndMs)
        assertTrue(tile.isValidFor(29_000L) && !tile.isValidFor(30_000L))
        assertEquals(Color.YELLOW, frame(39_000L)!!.bitmap.getPixel(16, 9))
        // A segment with no tiles is one image for its whole time.
        assertEquals(Color.MAGENTA, frame(50_000L)!!.bitmap.getPixel(20, 10))
        // Past the storyboard there is no preview, and the source does not rest.
        assertNull(frame(70_000L))
        assertEquals(SeekPreviewState.IDLE, provider.status.value.state)
        // The playlists are read once, the narrower image variant within the preview width; a sheet once for its tiles.
        assertEquals(listOf("/show/master.m3u8", "/show/thumbs/small.m3u8", "/show/thumbs/sheet.png", "/art/whole.png"), requests())
    }

    @Test
    fun theTimelineOffsetShiftsCuesAStreamWithoutImagesHasNoneAndAMissingSheetRestsTheSource() {
        // Stream time = position + offset: position 5 s is the tile from 20 to 30 s, shown from 5 to 15 s.
        open("/show/master.m3u8", offsetMs = 15_000L)
        val shifted = frame(5_000L)!!
        assertEquals(Color.BLUE, shifted.bitmap.getPixel(16, 9))
        assertEquals(5_000L to 15_000L, shifted.cueStartMs to shifted.cueEndMs)
        requests()

        // No image variant: no preview, and the playlist is not asked again.
        open("/plain/master.m3u8")
        assertNull(frame(10_000L))
        assertNull(frame(30_000L))
        assertEquals(listOf("/plain/master.m3u8"), requests())
        assertEquals(0, provider.active!!.failures)

        // A playlist that can't be read fails the load: the source rests.
        open("/gone/master.m3u8")
        assertNull(frame(10_000L))
        assertEquals(SeekPreviewState.UNAVAILABLE, provider.status.value.state)
        assertEquals(1, provider.active!!.failures)
    }
}
