/*
 * Runs the real app under Robolectric with a MockWebServer acting as a Subsonic server, then
 * drives MusicSourcesViewModel.connect and watches MusicViewModel's state. Setup clears the
 * profile, settings and music DataStores before the activity starts, so nothing saved by an
 * earlier test is loaded. It then starts the server, launches MainActivity and waits for the
 * profile screen before it takes both view models. The dispatcher accepts a request only when its
 * t parameter is the MD5 hex of "secret" followed by the s salt. Teardown flushes the stores
 * through the view models, ends the activity and only then stops the server.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.flushDataStores
import com.zenvaria.tv.music.MusicServerType
import com.zenvaria.tv.music.SubsonicSource
import com.zenvaria.tv.music.musicDataStore
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.runBlocking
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * A Subsonic server connected from the sources dialog's view model reaches the music view model,
 * both from the running app's Hilt graph; the server (a user setting) is a loopback MockWebServer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class MusicSourcesTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server and port.
     */
    private val server = MockWebServer()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var sources: MusicSourcesViewModel
    private lateinit var music: MusicViewModel

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
            app.musicDataStore.edit { it.clear() }
        }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val salt = request.requestUrl!!.queryParameter("s").orEmpty()
                // Only the salted token is compared and the username is not checked, so any user
                // with password "secret" is accepted.
                val good = request.requestUrl!!.queryParameter("t") ==
                    SubsonicSource.md5Hex("secret$salt")
                // Both replies use MockResponse's default HTTP 200, so a refusal shows up only in
                // the body's status and error fields.
                return MockResponse().setBody(
                    if (good) """{"subsonic-response":{"status":"ok","albumList2":{}}}"""
                    else """{"subsonic-response":{"status":"failed","error":{"code":40,"message":"Wrong username or password"}}}""",
                )
            }
        }
        server.start()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppScreen(controller.get()).run { waitUntil("the first profile") { shows("Profile 1") } }
        // A provider on the activity uses its ViewModelStore, so these are the same instances the
        // activity's own screens get for these classes.
        val provider = ViewModelProvider(controller.get())
        sources = provider[MusicSourcesViewModel::class.java]
        music = provider[MusicViewModel::class.java]
    }

    @After
    fun stop() {
        // The flush runs before the activity is destroyed, while both view models still exist.
        flushDataStores(sources, music)
        controller.pause().stop().destroy()
        AppScreen(controller.get()).settleAfterClose()
        server.shutdown()
    }

    @Test
    fun `a wrong password saves nothing, the right one connects the server for the music screen`() {
        val screen = AppScreen(controller.get())
        val url = server.url("/").toString()

        // "wrong" yields a token that does not match, so the server answers with the code 40
        // failure body.
        sources.connect(MusicServerType.SUBSONIC, url, "ann", "wrong")
        screen.waitUntil("the refusal") { sources.status.value.connectError != null }
        assertEquals("Wrong username or password", sources.status.value.connectError)
        // A refused connection must leave the music state without a server.
        assertNull(music.state.value.library.server)

        // Errors are cleared first, so the null check below reflects only the second attempt.
        sources.clearErrors()
        sources.connect(MusicServerType.SUBSONIC, url, "ann", "secret")
        screen.waitUntil("the server in the music state") { music.state.value.library.server != null }
        assertEquals("ann", music.state.value.library.server?.username)
        assertNull(sources.status.value.connectError)
        // Both view models must expose an equal library after the connection succeeds.
        assertEquals(music.state.value.library, sources.library.value)
    }
}
