/*
 * Drives InAppYouTubeExtractor against a MockWebServer whose dispatcher answers the watch page,
 * the player endpoint and an HLS manifest from three mutable fields. Each test reassigns those
 * fields before its first extractor call. Robolectric's codec list is seeded with a single H.264
 * decoder, so the tests can check that video with no decoder is passed over. The extractor's
 * client rewrites the scheme, host and port of every request to the loopback server and keeps path
 * and query, so the extractor's fixed absolute URLs end up here. The tests cover id parsing,
 * candidate ordering, choosing video, audio and a muxed fallback, retrying without the page key,
 * choosing an HLS variant, and caching.
 */
package com.zenvaria.tv.data.api

import android.app.Application
import android.media.MediaCodecInfo
import android.media.MediaFormat
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * Which trailer stream the extractor keeps. The extractor takes its client by injection; the
 * client handed in here carries YouTube's fixed hosts to the loopback server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InAppYouTubeExtractorTest {
    /**
     * One server per test instance: started in start and shut down in stop.
     */
    private val server = MockWebServer()
    /**
     * The list of inputs that must be rejected includes this id with its last character removed.
     */
    private val id = "dQw4w9WgXcQ"

    /** Player answers by client id ("28" android_vr, "5" ios) and whether a key was sent. */
    private var player: (client: String, key: String?) -> MockResponse = { _, _ -> MockResponse().setResponseCode(500) }
    /**
     * The default watch page carries INNERTUBE_API_KEY "PAGEKEY" inside a ytcfg.set script, and
     * the first player test asserts that this key arrives on player calls.
     */
    private var watchPage = MockResponse().setBody("""<script>ytcfg.set({"INNERTUBE_API_KEY":"PAGEKEY","VISITOR_DATA":"VD"})</script>""")
    /**
     * The manifest answers 404 unless a test replaces it; only the HLS test does.
     */
    private var manifest = MockResponse().setResponseCode(404)

    /**
     * Built on first use; the interceptor reads the server's host and port at request time, after
     * start has run.
     */
    private val extractor by lazy {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build()
        InAppYouTubeExtractor(client)
    }

    @Before
    fun start() {
        // This device decodes H.264 only.
        val avc = MediaFormat().apply { setString(MediaFormat.KEY_MIME, "video/avc") }
        // Adds one decoder whose format is video/avc, so in the player test the 2160 VP9 format
        // has no decoder and is skipped.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("c2.test.avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                    .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)).build())
                .build()
        )
        // The dispatcher reads player, watchPage and manifest on each request, so values a test
        // assigns before calling the extractor take effect; player receives the
        // X-YouTube-Client-Name header and the key query parameter.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/watch" -> watchPage
                "/youtubei/v1/player" -> player(request.getHeader("X-YouTube-Client-Name")!!, request.requestUrl!!.queryParameter("key"))
                "/hls/master.m3u8" -> manifest
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Builds one format JSON object; quotes in the mime type are escaped because codec strings
     * contain them, and height and bitrate default to 0, so audio entries have height 0 and video
     * entries bitrate 0.
     */
    private fun format(url: String, mime: String, height: Int = 0, bitrate: Int = 0) =
        """{"url":"$url","mimeType":"${mime.replace("\"", "\\\"")}","height":$height,"bitrate":$bitrate,"itag":1}"""

    /**
     * Builds an OK playability answer; the hlsManifestUrl field is added only when hls is given.
     */
    private fun ok(formats: List<String> = emptyList(), adaptive: List<String> = emptyList(), hls: String? = null) =
        MockResponse().setBody(
            """{"playabilityStatus":{"status":"OK"},"streamingData":{"formats":[${formats.joinToString()}],
               "adaptiveFormats":[${adaptive.joinToString()}]${hls?.let { ""","hlsManifestUrl":"$it"""" } ?: ""}}}"""
        )

    /**
     * The score is passed in two positions, and the boolean is set when the URL contains "n=".
     */
    private fun candidate(url: String, score: Int, ext: String = "mp4", priority: Int = 0) =
        StreamCandidate(url, 1, "video/$ext", ext, score, 0, score, url.contains("n="), priority)

    @Test
    fun videoIdsAreReadFromEveryYouTubeUrlFormAndNothingElse() {
        // Accepted forms include the bare id, the id padded with spaces, watch URLs where v is not
        // the first parameter, youtu.be with a query, and the embed, shorts, live and nocookie
        // paths.
        val found = listOf(
            id, " $id ", "https://www.youtube.com/watch?v=$id&t=10", "https://m.youtube.com/watch?feature=share&v=$id",
            "https://youtu.be/$id?si=x", "https://www.youtube.com/embed/$id", "https://youtube.com/shorts/$id",
            "https://www.youtube.com/live/$id", "https://www.youtube-nocookie.com/embed/$id",
        )
        // The URL is passed as the assertion message, so a failure names the input.
        for (url in found) assertEquals(url, id, extractor.extractVideoId(url))
        // Rejected: empty text, a ten-character id, a non-YouTube host with a v parameter, a watch
        // URL with a short v value, and a channel path.
        val none = listOf("", "dQw4w9WgXc", "https://vimeo.com/watch?v=$id", "https://www.youtube.com/watch?v=short", "https://www.youtube.com/channel/UC1")
        for (url in none) assertNull(url, extractor.extractVideoId(url))
    }

    @Test
    fun candidatesSortByScoreThenWithoutNThenContainerThenClientPriority() {
        val sorted = extractor.sortCandidates(
            listOf(
                candidate("https://x/low", 360),
                candidate("https://x/ios-mp4", 720, priority = 1),
                candidate("https://x/webm", 720, ext = "webm"),
                candidate("https://x/3gp", 720, ext = "3gp"),
                candidate("https://x/vr-mp4", 720),
                candidate("https://x/n?n=abc", 720),
                candidate("https://x/high?n=abc", 1080, ext = "3gp", priority = 1),
            )
        )
        // Trace: high comes first on score 1080, despite n=, 3gp and priority 1; among the 720s,
        // the ones without n= come before n?n=abc, and among those mp4 precedes webm and 3gp, with
        // priority 0 (vr) before priority 1 (ios); low at 360 comes last.
        assertEquals(
            listOf("high?n=abc", "vr-mp4", "ios-mp4", "webm", "3gp", "n?n=abc", "low"),
            sorted.map { it.url.substringAfter("https://x/") }
        )
    }

    @Test
    fun theBestDecodableVideoGoesWithTheBestAudioAndTheBestMuxedStreamIsTheFallback() {
        // Every player call must carry the page key; a missing key fails the assertion inside the
        // dispatcher.
        player = { client, key ->
            assertEquals("PAGEKEY", key)
            if (client == "28") {
                ok(
                    formats = listOf(format("http://h/m360", "video/mp4; codecs=\"avc1.42001E\"", 360)),
                    adaptive = listOf(
                        format("http://h/vp9-2160", "video/webm; codecs=\"vp9\"", 2160),
                        format("http://h/avc-1080", "video/mp4; codecs=\"avc1.640028\"", 1080),
                        format("http://h/avc-720", "video/mp4; codecs=\"avc1.4d401f\"", 720),
                        format("http://h/a64", "audio/mp4; codecs=\"mp4a.40.5\"", bitrate = 64_000),
                        format("http://h/a128", "audio/webm; codecs=\"opus\"", bitrate = 128_000),
                    )
                )
            } else {
                // The ios answer is LOGIN_REQUIRED, so its 1080 format is not used even though
                // streaming data is present.
                MockResponse().setBody("""{"playabilityStatus":{"status":"LOGIN_REQUIRED"},"streamingData":{"formats":[${format("http://h/ios-1080", "video/mp4; codecs=\"avc1\"", 1080)}]}}""")
            }
        }
        // Trace: VP9 2160 is skipped for lack of a decoder, so avc-1080 is the video; a128 beats
        // a64 on bitrate although it is webm/opus; the 360 muxed format is the fallback.
        val source = runBlocking { extractor.extractPlaybackSource("https://youtu.be/$id") }
        assertEquals(TrailerPlaybackSource("http://h/avc-1080", "http://h/a128", "http://h/m360"), source)

        // Within five minutes the same video is answered from the cache, whatever URL form names it.
        val asked = server.requestCount
        // The cached source is returned without any request; the request count checked below
        // proves it.
        assertEquals(source, runBlocking { extractor.getMuxedStreamUrls(id) })
        // getPlayableStreamUrl gives the muxed fallback here, not the adaptive video.
        assertEquals("http://h/m360", runBlocking { extractor.getPlayableStreamUrl(id) })
        // A watch URL names the same video as the bare id, so it reads the same cache entry.
        assertEquals("http://h/m360", extractor.getCachedPlayableStreamUrl("https://www.youtube.com/watch?v=$id", 60_000))
        assertEquals(asked, server.requestCount)
    }

    @Test
    fun aRejectedPageKeyIsDroppedAndTheHigherHlsVariantBeatsASmallerAdaptiveVideo() {
        // The variant paths in the manifest are relative and resolve against this URL, as the
        // expected result below shows.
        val hls = server.url("/hls/master.m3u8").toString()
        // Both 1080 variants share a resolution; 1080-low has the higher AVERAGE-BANDWIDTH but the
        // lower BANDWIDTH, and the expected result picks 1080-high.
        manifest = MockResponse().setBody(
            """
            #EXTM3U
            #EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720
            720/index.m3u8
            #EXT-X-STREAM-INF:BANDWIDTH=2500000,AVERAGE-BANDWIDTH=9000000,RESOLUTION=1920x1080
            1080-low/index.m3u8
            #EXT-X-STREAM-INF:BANDWIDTH=4000000,RESOLUTION=1920x1080
            1080-high/index.m3u8
            """.trimIndent()
        )
        player = { client, key ->
            when {
                // Every call that carries a key is refused, so the results below can only come
                // from calls sent without the key.
                key != null -> MockResponse().setResponseCode(403)
                client == "5" -> ok(formats = listOf(format("http://h/m360", "video/mp4; codecs=\"avc1\"", 360)), hls = hls)
                else -> ok(
                    adaptive = listOf(
                        format("http://h/avc-720", "video/mp4; codecs=\"avc1\"", 720),
                        format("http://h/a128", "audio/mp4; codecs=\"mp4a\"", bitrate = 128_000),
                    )
                )
            }
        }
        // Trace: the HLS 1080 variant beats the 720 adaptive video, audio is null because the HLS
        // video needs no separate audio, and m360 is the fallback.
        val source = runBlocking { extractor.extractPlaybackSource(id) }
        assertEquals(TrailerPlaybackSource(server.url("/hls/1080-high/index.m3u8").toString(), null, "http://h/m360"), source)
        // Here the playable URL is the HLS variant itself.
        assertEquals(source!!.videoUrl, runBlocking { extractor.getPlayableStreamUrl(id) })
        // getMuxedStreamUrls returns null for this source, whose audioUrl is null.
        assertNull(runBlocking { extractor.getMuxedStreamUrls(id) })
    }

    @Test
    fun nothingPlayableGivesNullAndIsNotCached() {
        // The status is UNPLAYABLE and there is no streaming data at all.
        player = { _, _ -> MockResponse().setBody("""{"playabilityStatus":{"status":"UNPLAYABLE"}}""") }
        assertNull(runBlocking { extractor.extractPlaybackSource(id) })
        val asked = server.requestCount
        assertNull(runBlocking { extractor.extractPlaybackSource(id) })
        // The second attempt makes as many requests as the first, so a null result is not cached.
        assertEquals(asked * 2, server.requestCount)
        assertNull(extractor.getCachedPlayableStreamUrl(id, 60_000))
        // A non-YouTube URL gives null without any request, as the unchanged count shows.
        assertNull(runBlocking { extractor.extractPlaybackSource("https://example.org/video") })
        assertEquals(asked * 2, server.requestCount)
    }
}
