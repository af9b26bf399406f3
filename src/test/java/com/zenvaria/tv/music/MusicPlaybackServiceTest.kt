/*
 * Runs the music playback service under Robolectric with the real application and its Hilt graph.
 * The first test finds the service through the MediaSessionService intent, asks it for a session
 * as a controller, and checks that removing the task with nothing playing makes the service stop
 * itself. The second loads a Subsonic album from a MockWebServer, binds the declared service and
 * plays the songs through MusicPlayer. It then alternately idles the main looper and reads server
 * requests until a stream request shows up. Cleanup destroys the service and idles the looper
 * before the server is shut down.
 */
package com.zenvaria.tv.music

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Process
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.bindDeclaredService
import dagger.hilt.android.EntryPointAccessors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The music playback service as the app declares it, started with the real application and Hilt graph. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class MusicPlaybackServiceTest {

    @Test
    fun `the declared media session service serves the music session and stops when nothing plays`() {
        val app = RuntimeEnvironment.getApplication()
        val declared = app.packageManager
            .queryIntentServices(Intent(MediaSessionService.SERVICE_INTERFACE).setPackage(app.packageName), 0)
            .map { it.serviceInfo.name }
        // create() runs the service's onCreate before any session is asked for.
        val controller = Robolectric.buildService(MusicPlaybackService::class.java).create()
        // This describes a controller from this app's own package and uid, with no connection
        // extras.
        val info = MediaSession.ControllerInfo.createTestOnlyControllerInfo(
            app.packageName, 0, Process.myUid(), 0, 0, false, Bundle.EMPTY
        )
        val session = controller.get().onGetSession(info)

        assertEquals(listOf(MusicPlaybackService::class.java.name), declared)
        assertEquals("arvio_music", session?.id)
        assertTrue(session?.player is ExoPlayer)
        assertNotNull(session?.sessionActivity)

        // Removing the task while nothing plays makes the service stop itself, which the shadow
        // reports through isStoppedBySelf.
        controller.get().onTaskRemoved(null)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
    }

    @Test
    fun `a song played through the music player is streamed by the bound service from the Subsonic server`() {
        val app = RuntimeEnvironment.getApplication()
        // getAlbum returns two 10-second songs. Every other path, including the stream request the
        // test waits for, gets an empty body.
        val server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                    if (request.path!!.startsWith("/rest/getAlbum")) """{"subsonic-response":{"status":"ok","album":{"id":"al1","song":[""" +
                        """{"id":"s1","title":"Low Water","album":"Tide Songs","albumId":"al1","duration":10},""" +
                        """{"id":"s2","title":"Pier Lights","album":"Tide Songs","albumId":"al1","duration":10}]}}}"""
                    else ""
                )
            }
            start()
        }
        // The config carries the derived token and salt, not the password.
        val (token, salt) = SubsonicSource.credentials("pier")
        val config = MusicServerConfig(MusicServerType.SUBSONIC, normalizeServerUrl(server.url("/").toString()), "ana", token, salt)
        // The songs are loaded up front so the queue holds stream URLs that point at the mock
        // server.
        val songs = runBlocking { SubsonicSource(OkHttpClient(), config).albumTracks("al1") }
        // The platform's part of the bind that the player's session token makes.
        val service = bindDeclaredService(MusicPlaybackService::class.java, MediaSessionService.SERVICE_INTERFACE)
        // The player gets its repository from the application's Hilt entry point, the same graph
        // the service uses.
        val player = MusicPlayer(app, EntryPointAccessors.fromApplication(app, MusicServiceEntryPoint::class.java).musicRepository())
        try {
            player.playQueue(songs)
            // The wait is capped at 10 s, after which check throws "no stream was asked for".
            val deadline = System.currentTimeMillis() + 10_000
            var stream: HttpUrl? = null
            while (stream == null) {
                check(System.currentTimeMillis() < deadline) { "no stream was asked for" }
                // Idling the main looper lets the player's main-thread work move on. Each pass
                // then waits up to 10 ms for a single request and ignores anything that is not
                // "/rest/stream".
                shadowOf(Looper.getMainLooper()).idle()
                stream = server.takeRequest(10, TimeUnit.MILLISECONDS)?.requestUrl?.takeIf { it.encodedPath == "/rest/stream" }
            }

            // The id s1 and the user "ana" show that the first queued song was streamed with the
            // configured account.
            assertEquals("s1" to "ana", stream.queryParameter("id") to stream.queryParameter("u"))
            assertEquals("Low Water", player.state.value.current?.title)
        } finally {
            // The service is destroyed and pending main-thread work is run before the server goes
            // away.
            service.onDestroy()
            shadowOf(Looper.getMainLooper()).idle()
            server.shutdown()
        }
    }
}
