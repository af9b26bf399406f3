/*
 * Runs ApkDownloader against a MockWebServer and checks its Result for HTTP errors, empty bodies,
 * connections cut mid-body and bodies of unknown length. assertNothingLeft checks that neither the
 * target file nor its .part sibling survives a failed download.
 */
package com.zenvaria.tv.updater

import com.zenvaria.tv.R
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A download that does not complete leaves nothing that looks installable. */
@RunWith(RobolectricTestRunner::class)
@Config(application = UpdaterTestApp::class)
class ApkDownloaderTest {
    private val server = MockWebServer()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Builds a new downloader on each access, with a plain OkHttpClient.
     */
    private val downloader get() = ApkDownloader_Factory.newInstance(app, OkHttpClient())
    private val dest get() = File(app.cacheDir, "updates/update.apk")

    @Before
    fun start() = server.start()

    @After
    fun stop() = server.shutdown()

    /**
     * Returns the downloader's Result; progress collects only the total that each callback
     * reports.
     */
    private fun download(progress: MutableList<Long?> = mutableListOf()) = runBlocking {
        downloader.download(server.url("/app.apk").toString(), dest) { _, total -> progress += total }
    }

    private fun assertNothingLeft() {
        assertFalse(dest.exists())
        assertFalse(File(dest.path + ".part").exists())
    }

    @Test
    fun httpErrorsAndEmptyBodiesFailWithoutAFile() {
        // A 404 fails with the message that embeds the status code.
        server.enqueue(MockResponse().setResponseCode(404))
        assertEquals(app.getString(R.string.update_error_download_http, 404), download().exceptionOrNull()?.message)
        assertNothingLeft()

        server.enqueue(MockResponse().setBody(""))
        assertEquals(app.getString(R.string.update_error_empty_download_body), download().exceptionOrNull()?.message)
        assertNothingLeft()
    }

    @Test
    fun aCutDownloadFailsAndLeavesNoPartialFile() {
        // Sends 300_000 zero bytes, with the connection dropped partway through the body.
        server.enqueue(
            MockResponse().setBody(Buffer().write(ByteArray(300_000)))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
        )
        assertTrue(download().isFailure)
        assertNothingLeft()
    }

    @Test
    fun anUnknownSizeReportsNoTotal() {
        // Sent in 4096-byte chunks, so the response carries no length and every reported total
        // stays null, while all 100_000 bytes still reach the file.
        server.enqueue(MockResponse().setChunkedBody(Buffer().write(ByteArray(100_000) { 7 }), 4096))
        val totals = mutableListOf<Long?>()
        assertEquals(dest, download(totals).getOrThrow())
        assertEquals(100_000L, dest.length())
        assertTrue(totals.isNotEmpty() && totals.all { it == null })
    }
}
