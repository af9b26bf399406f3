package com.zenvaria.tv.ui.screens.player.preview

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KeyframeWorkerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = Robolectric.buildService(KeyframeWorkerService::class.java).create().get()
    private lateinit var client: KeyframeWorkerClient

    @Before
    fun bindWorker() {
        val intent = Intent(app, KeyframeWorkerService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent,
            ComponentName(app, KeyframeWorkerService::class.java),
            service.onBind(intent),
        )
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
}
