/*
 * Tests the loopback range proxy against a mock server that answers each Range header with a 206
 * slice of a 100-byte array. Before each test, setup starts the server, wraps its URL in an
 * HttpRangeReader that sends a Referer header, and prepares the proxy. Each test opens a preview
 * request with beginRequest and then fetches through the proxy's URL with the same OkHttp client.
 */
package com.zenvaria.tv.ui.screens.player.preview

import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The loopback range proxy the preview decoder reads a stream through, over a media server that answers Range requests. */
@RunWith(RobolectricTestRunner::class)
class SeekPreviewRangeProxyTest {

    private val media = ByteArray(100) { it.toByte() }
    private val server = MockWebServer()
    private val client = OkHttpClient()
    private lateinit var proxy: SeekPreviewRangeProxy

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Only closed "bytes=a-b" ranges match here, so the proxy must ask the source for
                // ranges with both ends.
                val (from, to) = Regex("bytes=(\\d+)-(\\d+)").matchEntire(request.getHeader("Range").orEmpty())!!.destructured
                // The end is clamped to the last byte: "bytes=90-199" gives end 99, a 10-byte body
                // and "bytes 90-99/100".
                val end = minOf(to.toInt(), media.size - 1)
                return MockResponse().setResponseCode(206)
                    .setHeader("Content-Range", "bytes $from-$end/${media.size}")
                    .setBody(Buffer().write(media.copyOfRange(from.toInt(), end + 1)))
            }
        }
        server.start()
        proxy = SeekPreviewRangeProxy(HttpRangeReader(client, server.url("/movie.mkv").toString(), mapOf("Referer" to "https://site.test/")))
        // prepare suspends, so it runs to completion before any test reads contentLength or url.
        runBlocking { proxy.prepare() }
    }

    @After
    fun stop() {
        proxy.close()
        server.shutdown()
    }

    /**
     * With a null range the request carries no Range header.
     */
    private fun get(range: String?) = client.newCall(
        Request.Builder().url(proxy.url).apply { if (range != null) header("Range", range) }.build()
    ).execute()

    @Test
    fun aRangeIsServedFromTheSourceWithItsHeadersOnlyWhileARequestIsOpen() {
        assertEquals(100L, proxy.contentLength)
        assertTrue(proxy.url.startsWith("http://127.0.0.1:"))
        // No preview request open: nothing is served.
        get("bytes=10-19").use { assertEquals(503, it.code) }
        proxy.beginRequest(1_000L)
        get("bytes=10-19").use {
            assertEquals(206, it.code)
            assertEquals("bytes 10-19/100", it.header("Content-Range"))
            assertArrayEquals(media.copyOfRange(10, 20), it.body!!.bytes())
        }
        // The header given to HttpRangeReader must reach the source request.
        assertEquals("https://site.test/", server.takeRequest().getHeader("Referer"))
        // Past the end: 416 with the length.
        get("bytes=200-").use {
            assertEquals(416, it.code)
            assertEquals("bytes */100", it.header("Content-Range"))
        }
        // A request that ended cuts its streams off.
        proxy.endRequest()
        get("bytes=0-9").use { assertEquals(503, it.code) }
    }

    @Test
    fun aRequestGetsNoMoreThanItsByteBudget() {
        proxy.beginRequest(20L)
        val body = runCatching { get("bytes=0-99").use { it.body!!.bytes() } }
        // With a 20-byte budget, the test accepts either a read that fails partway or a body of at
        // most 20 bytes.
        assertTrue(body.isFailure || body.getOrThrow().size <= 20)
    }
}
