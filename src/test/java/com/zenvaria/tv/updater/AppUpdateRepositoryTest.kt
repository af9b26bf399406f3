/*
 * Checks what makes an update check fail and how an accepted release is read. Every test builds a
 * fresh repository over a plain OkHttpClient. The server address is stored in the shared settings
 * store only when giveAddress runs. Each failure is read as the message of the exception inside
 * the returned Result and compared with the app's own string resources, so the tests follow any
 * translated wording.
 */
package com.zenvaria.tv.updater

import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.R
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** What the update check refuses, and how it reads what it accepts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = UpdaterTestApp::class)
class AppUpdateRepositoryTest {
    private val server = MockWebServer()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use builds a new repository with no state left over from an earlier call.
     */
    private val repository get() = AppUpdateRepository_Factory.newInstance(app, OkHttpClient())

    @Before
    fun start() {
        server.start()
        // The settings store outlives a test; start without an address.
        runBlocking { app.settingsDataStore.edit { it.remove(UPDATE_SERVER_URL_KEY) } }
    }

    @After
    fun stop() = server.shutdown()

    private fun giveAddress() = runBlocking {
        app.settingsDataStore.edit { it[UPDATE_SERVER_URL_KEY] = server.url("/latest").toString() }
    }

    /**
     * A valid release with one APK asset, and the extra fields are appended after it. The cases
     * below rely on a repeated key, such as a second draft, taking effect over the earlier value.
     */
    private fun release(fields: String) =
        """{"tag_name":"v2.0.0","name":"Two","body":"notes","draft":false,"prerelease":false,
            "assets":[{"name":"app.apk","browser_download_url":"http://x/app.apk"}]$fields}"""

    @Test
    fun withoutAnAddressTheCheckFailsAndAsksNoServer() {
        val result = runBlocking { repository.getLatestUpdate() }
        assertEquals(app.getString(R.string.update_check_failed), result.exceptionOrNull()?.message)
        // A request count of zero shows that a missing address fails before any network call.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun refusalsAndReleasesThatCannotBeOfferedAreFailures() {
        giveAddress()
        // The HTTP status code is formatted into the message. A tag holding only spaces counts as
        // missing. In the last case no asset is both an APK and has a download URL, so the check
        // fails.
        val cases = listOf(
            MockResponse().setResponseCode(500) to app.getString(R.string.update_error_github_api, 500),
            MockResponse().setBody("") to app.getString(R.string.update_error_empty_release_response),
            MockResponse().setBody(release(""",
                "draft":true""")) to app.getString(R.string.update_error_draft_prerelease),
            MockResponse().setBody(release(""",
                "prerelease":true""")) to app.getString(R.string.update_error_draft_prerelease),
            MockResponse().setBody(release(""",
                "tag_name":"  """")) to app.getString(R.string.update_error_missing_release_tag),
            MockResponse().setBody(release(""",
                "assets":[{"name":"app.zip","browser_download_url":"http://x/app.zip"},{"name":"app.apk"}]""")) to
                app.getString(R.string.update_error_no_apk_asset),
        )
        // Each call consumes exactly one queued response, so the responses are enqueued one at a
        // time in step with the calls.
        for ((response, message) in cases) {
            server.enqueue(response)
            assertEquals(message, runBlocking { repository.getLatestUpdate() }.exceptionOrNull()?.message)
        }
    }

    @Test
    fun nullTitleAndNotesReadAsEmpty() {
        giveAddress()
        // A JSON null title and null notes come back as empty strings, not as a failure.
        server.enqueue(MockResponse().setBody(release(""","name":null,"body":null""")))
        assertEquals(
            AppUpdate("v2.0.0", "", "", "http://x/app.apk"),
            runBlocking { repository.getLatestUpdate() }.getOrThrow()
        )
    }
}
