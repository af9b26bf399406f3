package com.zenvaria.tv.ui.screens.player

import androidx.lifecycle.ViewModelProvider
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.flushDataStores
import com.zenvaria.tv.whileLooping
import java.io.ByteArrayOutputStream
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The subtitle auto-match in the running app: an add-on's Matroska stream, whose index lists an
 * embedded subtitle track's cue times, and two external subtitles from the add-on, served on loopback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class PlayerSubtitleMatchTest {
    private val server = MockWebServer()
    private var controller: ActivityController<MainActivity>? = null
    private lateinit var screen: AppScreen
    private var model: PlayerViewModel? = null

    private fun element(id: Long, payload: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        generateSequence(id) { it shr 8 }.takeWhile { it > 0 }.toList().reversed().forEach { out.write((it and 0xFF).toInt()) }
        out.write(0x01)
        for (shift in 48 downTo 0 step 8) out.write(((payload.size.toLong() shr shift) and 0xFF).toInt())
        return out.toByteArray() + payload
    }
    private fun uint(id: Long, value: Long) = element(id, ByteArray(8) { ((value shr (56 - it * 8)) and 0xFF).toByte() })
    private fun concat(vararg parts: ByteArray) = parts.fold(ByteArray(0)) { acc, b -> acc + b }
    private fun seek(id: ByteArray, at: Long) = element(0x4DBB, concat(element(0x53AB, id), uint(0x53AC, at)))

    /** A file whose English track has a cue every 10 s from 0 s, 1.5 s long, in its index. */
    private fun movie(): ByteArray {
        val tracks = element(0x1654AE6B, element(0xAE, concat(uint(0xD7, 2), uint(0x83, 0x11), element(0x86, "S_TEXT/UTF8".toByteArray()), element(0x22B59C, "eng".toByteArray()))))
        val cues = element(0x1C53BB6B, concat(*Array(30) { i -> element(0xBB, concat(uint(0xB3, i * 10_000L), element(0xB7, concat(uint(0xF7, 2), uint(0xB2, 1_500))))) }))
        val tracksId = byteArrayOf(0x16, 0x54, 0xAE.toByte(), 0x6B)
        val cuesId = byteArrayOf(0x1C, 0x53, 0xBB.toByte(), 0x6B)
        val headSize = element(0x114D9B74, concat(seek(tracksId, 0), seek(cuesId, 0))).size.toLong()
        val head = element(0x114D9B74, concat(seek(tracksId, headSize), seek(cuesId, headSize + tracks.size)))
        return concat(element(0x1A45DFA3, element(0x4282, "matroska".toByteArray())), element(0x18538067, concat(head, tracks, cues)))
    }

    private fun srt(starts: List<Long>) = starts.mapIndexed { i, ms ->
        "${i + 1}\n00:%02d:%02d,%03d --> 00:%02d:%02d,%03d\nLine $i\n".format(ms / 60_000, ms / 1000 % 60, ms % 1000, (ms + 1_500) / 60_000, (ms + 1_500) / 1000 % 60, (ms + 1_500) % 1000)
    }.joinToString("\n")

    @Before
    fun start() {
        val file = movie()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/movie.mkv" -> request.getHeader("Range")?.let { range ->
                    val (from, to) = range.removePrefix("bytes=").split('-').map { it.toLong() }
                    MockResponse().setResponseCode(206).setBody(Buffer().write(file.copyOfRange(from.toInt(), minOf(to + 1, file.size.toLong()).toInt())))
                } ?: MockResponse().setHeader("Content-Type", "video/x-matroska").setBody(Buffer().write(file))
                // Cut for the stream's release, but timed for another cut: no offset lines it up.
                "/named.srt" -> MockResponse().setBody(srt((0 until 29).map { it * 9_300L + (it % 4) * 1_100L }))
                // Each line 2.5 s before the track's.
                "/early.srt" -> MockResponse().setBody(srt((1 until 30).map { it * 10_000L - 2_500L }))
                "/addon/manifest.json" -> json("""{"id":"org.test.match","name":"Loopback","version":"1.0.0","resources":["stream","subtitles"],"types":["movie"],"idPrefixes":["tt"],"catalogs":[]}""")
                "/addon/stream/movie/tt0000002.json" -> json("""{"streams":[{"name":"Film.2020.1080p.WEB-DL-GRP","url":"${server.url("/movie.mkv")}"}]}""")
                "/addon/subtitles/movie/tt0000002.json" -> json(
                    """{"subtitles":[{"id":"Film.2020.1080p.WEB-DL-GRP","url":"${server.url("/named.srt")}","lang":"eng"},
                       {"id":"Film.2020.DVDRip-OTHER","url":"${server.url("/early.srt")}","lang":"eng"}]}"""
                )
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        screen = AppScreen(controller!!.get())
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
    }

    @After
    fun stop() {
        model?.let { flushDataStores(it) }
        controller?.pause()?.stop()?.destroy()
        screen.settleAfterClose()
        server.shutdown()
    }

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    @Test
    fun theSubtitleTimedLikeTheStreamsOwnTrackIsShownMovedByItsOffsetAndARememberedMatchComesFirst() {
        val vm = ViewModelProvider(controller!!.get())[PlayerViewModel::class.java].also { model = it }
        whileLooping { vm.streamRepository.addCustomAddon(server.url("/addon/manifest.json").toString()).getOrThrow() }
        vm.mediaRepository.cacheItem(MediaItem(id = 2, title = "Film"))
        vm.loadMedia(MediaType.MOVIE, 2, imdbId = "tt0000002")
        screen.waitUntil("the auto-match", 20_000) { vm.uiState.value.autoSync != null && !vm.uiState.value.isFindingBestMatch }
        // The better-named file does not fit any offset; the other one, 2.5 s early, does.
        val shown = vm.uiState.value.selectedSubtitle!!
        assertEquals("Film.2020.DVDRip-OTHER", shown.id)
        assertEquals(2_500L, vm.uiState.value.autoSync!!.offsetMs)
        assertEquals("${shown.provider}|${shown.id}", vm.uiState.value.autoSyncSubtitleKey)
        // The player screen is told of the match: found by its timing, moved 2.5 s.
        assertEquals(false to 2_500L, vm.matchToast.value!!.let { it.remembered to it.offsetMs })
        val moved = java.io.File(java.net.URI(shown.url)).readText()
        assertTrue(moved, moved.startsWith("1\n00:00:10,000 --> 00:00:11,500\nLine 0"))

        // A match remembered for the title is shown again without scoring, with its offset.
        val named = vm.uiState.value.subtitles.first { it.id.endsWith("GRP") }
        whileLooping { vm.writeCachedMatch(named, 0L) }
        vm.prefetchSubtitleIndex(force = true)
        screen.waitUntil("the remembered match", 20_000) { vm.uiState.value.selectedSubtitle?.id == named.id && !vm.uiState.value.isFindingBestMatch }
        assertEquals(0L, vm.uiState.value.autoSync!!.offsetMs)
        assertTrue(vm.matchCacheConfirmed)
        assertEquals(true to 0L, vm.matchToast.value!!.let { it.remembered to it.offsetMs })

        // After the user's own pick the auto-match leaves the subtitle alone.
        vm.selectSubtitle(null)
        vm.prefetchSubtitleIndex(force = true)
        screen.settle(1_000)
        assertEquals(null, vm.uiState.value.selectedSubtitle)
    }
}
