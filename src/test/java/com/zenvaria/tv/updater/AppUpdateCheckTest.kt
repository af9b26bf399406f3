/*
 * Runs one update check from start to finish against a local HTTP server. Setup stores the mock
 * server's address as the update-server setting and sets the installed version. The test then
 * fetches the latest release through the repository and checks that it is newer. It publishes the
 * release through the application's single status manager and renders the update modal for the
 * resulting status. Finally it drives the modal with remote-control key events and records which
 * callbacks fire.
 */
package com.zenvaria.tv.updater

import android.os.Looper
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import com.zenvaria.tv.ui.components.AppUpdateModal

/** Job: check for a newer version, publish its status and show the update modal. */
@RunWith(RobolectricTestRunner::class)
@Config(application = UpdaterTestApp::class)
class AppUpdateCheckTest {
    /**
     * MockWebServer has no port until start() runs, so server.url() is only valid after setup.
     */
    private val server = MockWebServer()
    private val app get() = RuntimeEnvironment.getApplication() as UpdaterTestApp

    @Before
    fun start() {
        server.start()
        // The repository reads its address from this setting, and the path given here is asserted
        // after the fetch.
        runBlocking { app.settingsDataStore.edit { it[UPDATE_SERVER_URL_KEY] = server.url("/releases/latest").toString() } }
        // An installed version of 1.4.0 makes the served tag v1.5.0 compare as newer.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.4.0"
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun newerReleaseBecomesAvailableAndItsModalOffersTheDownload() {
        // The APK asset comes second, after a text file, and the expected download URL is the
        // APK's, so the non-APK asset is passed over.
        server.enqueue(
            MockResponse().setBody(
                """{"tag_name":"v1.5.0","name":"Spring","body":"Faster start","draft":false,"prerelease":false,
                   "assets":[{"name":"notes.txt","browser_download_url":"http://x/notes.txt"},
                             {"name":"app-1.5.0.apk","browser_download_url":"http://x/app-1.5.0.apk"}]}"""
            )
        )
        val repository = AppUpdateRepository_Factory.newInstance(app, OkHttpClient())
        // This is the same manager instance that UpdaterTestApp hands to the install receiver.
        val manager = app.updateStatusManager

        // getOrThrow turns a failed check into a test error instead of a silent null.
        val update = runBlocking { repository.getLatestUpdate() }.getOrThrow()
        assertTrue(VersionUtils.isRemoteNewer(update.tag, repository.getInstalledVersionName()))
        manager.updateStatus(UpdateStatus.UpdateAvailable(update))

        // AppUpdate holds the tag, title, notes and APK download URL, in that order.
        assertEquals(AppUpdate("v1.5.0", "Spring", "Faster start", "http://x/app-1.5.0.apk"),
            (manager.status.value as UpdateStatus.UpdateAvailable).update)
        // takeRequest returns the first recorded request, which shows the repository asked exactly
        // the stored address.
        assertEquals("/releases/latest", server.takeRequest().path)

        val pressed = mutableListOf<String>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            AppUpdateModal(
                status = manager.status.value,
                onDismiss = { pressed += "dismiss" },
                onDownload = { pressed += "download" },
                onInstall = { pressed += "install" },
                onIgnore = { pressed += "ignore" },
                onHide = { pressed += "hide" },
            )
        }
        // Idling the main looper lets the composition run, so the dialog exists before
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        // Download is the first button; Right moves to Ignore.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        shadowOf(Looper.getMainLooper()).idle()
        // The callbacks only record a name, so the status never changes and the dialog stays open
        // between presses.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        shadowOf(Looper.getMainLooper()).idle()
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        shadowOf(Looper.getMainLooper()).idle()
        // The order proves that the first Enter hit Download and that Right then focused Ignore.
        assertEquals(listOf("download", "ignore"), pressed)
    }
}
