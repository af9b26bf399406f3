package com.zenvaria.tv.ui.screens.player.preview

import android.os.Looper
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import com.zenvaria.tv.bindDeclaredService
import com.zenvaria.tv.ui.screens.player.PlayerPlaybackTest
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class KeyframeWorkerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: KeyframeWorkerService
    private lateinit var client: KeyframeWorkerClient

    @Before
    fun bindWorker() {
        service = bindDeclaredService(KeyframeWorkerService::class.java)
        client = KeyframeWorkerClient(app)
    }

    @After
    fun close() {
        client.close()
        shadowOf(Looper.getMainLooper()).idle()
        service.onDestroy()
    }

    /** Runs [block] off the main thread while the main looper, where both sides post, is idled. */
    private fun <T> awaitOnMain(block: suspend () -> T): T {
        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        val result: Deferred<T> = GlobalScope.async(Dispatchers.IO) { block() }
        val deadline = System.currentTimeMillis() + 10_000L
        while (!result.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
        return result.getCompleted()
    }

    @Test
    fun workerWithoutItsNativeDecoderReportsNotReadyAndAnswersEveryRequestWithNoFrame() {
        // The worker answers the readiness probe: the native decoder cannot load on this host.
        val started = System.currentTimeMillis()
        assertFalse(awaitOnMain { client.prepare() })
        // A real reply, not the client's 2.5 s give-up.
        assertTrue(System.currentTimeMillis() - started < 2_000L)
        // Every request still gets exactly one reply, here without a frame, so the caller moves on.
        assertNull(awaitOnMain { client.frameAt("http://127.0.0.1:9/media", 10_000L, 1_000_000L) })
        assertNull(awaitOnMain { client.frameAt("http://example.com/media", 10_000L, 1_000_000L) })
    }

    @Test
    @Config(shadows = [PlayerPlaybackTest.AnyFrameRetriever::class])
    fun theProviderAsksTheWorkerOnlyForSourcesItDecodesAndDecodesItselfWhileTheWorkerIsNotReady() {
        val server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) =
                    MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes 0-0/1000000").setBody("x")
            }
            start()
        }
        val provider = SeekPreviewFrameProvider(app, OkHttpClient())
        try {
            for (native in listOf(false, true)) {
                val source = SeekPreviewSource(server.url("/v$native.mkv").toString(), emptyMap(), "v$native", 600_000L, false, false, useNativeKeyframes = native)
                awaitOnMain { provider.setSource(source) }
                // The worker, asked first for a source it decodes, has no native decoder here: the frame extractor decodes.
                assertEquals(SeekPreviewOrigin.DECODER, awaitOnMain { provider.frameAt(10_000L) }?.origin)
                assertEquals(if (native) 1 else 0, shadowOf(app).boundServiceConnections.size)
            }
        } finally {
            provider.close()
            server.shutdown()
        }
    }
}
