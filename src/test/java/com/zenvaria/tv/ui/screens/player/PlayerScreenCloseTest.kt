/*
 * Checks that closing the player route releases the player, frees the account's IPTV connection
 * and restores the volume. A MockWebServer acts as an Xtream provider: player_api.php answers the
 * account query, one movie path serves a silent WAV slowly, and every other path returns 404.
 * Setup clears the profile, stream and settings stores, launches MainActivity, waits for the first
 * profile and saves an IPTV config pointing at the server. The test then recomposes ZenvariaApp
 * with a captured nav controller, navigates to the player, watches the connection count rise and
 * fall, and teardown resets the IPTV config.
 */
package com.zenvaria.tv.ui.screens.player

import android.content.Context
import android.media.AudioManager
import androidx.activity.compose.setContent
import androidx.compose.runtime.SideEffect
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.ZenvariaApp
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.streamDataStore
import com.zenvaria.tv.navigation.Screen
import com.zenvaria.tv.network.IptvPlaybackConnections
import com.zenvaria.tv.network.IptvProviderAccount
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.whileLooping
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * Closing the player screen, from the program's start: an Xtream provider's VOD file (twenty
 * seconds of silence) sent slowly on loopback plays on the player route, then Back closes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class PlayerScreenCloseTest {

    private val server = MockWebServer()
    private var controller: ActivityController<MainActivity>? = null
    private lateinit var activity: MainActivity
    private lateinit var screen: AppScreen

    /**
     * Builds a standard 44-byte WAV header: PCM format 1, one channel, 8000 Hz, byte rate 16000,
     * block align 2, 16 bits. The samples are left as zero bytes, which is silence. For 20
     * seconds, pcm is 8_000 * 2 * 20 = 320_000 bytes, the RIFF size is 320_036, and the buffer
     * holds 320_044 bytes.
     */
    private fun wav(seconds: Int): Buffer {
        val pcm = 8_000 * 2 * seconds
        val bytes = ByteBuffer.allocate(44 + pcm).order(ByteOrder.LITTLE_ENDIAN)
        bytes.put("RIFF".toByteArray()).putInt(36 + pcm).put("WAVE".toByteArray())
        bytes.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8_000).putInt(16_000).putShort(2).putShort(16)
        bytes.put("data".toByteArray()).putInt(pcm)
        return Buffer().write(bytes.array())
    }

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/player_api.php" -> MockResponse().setHeader("Content-Type", "application/json")
                    .setBody(if (request.requestUrl!!.queryParameter("action") == null) """{"user_info":{"active_cons":0,"max_connections":1}}""" else "[]")
                // Sent slowly, so it is still playing when the player closes.
                "/movie/u/p/42.wav" -> MockResponse().setHeader("Content-Type", "audio/wav").setBody(wav(20)).throttleBody(16_000, 1, TimeUnit.SECONDS)
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            app.profilesDataStore.edit { it.clear() }
            app.streamDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
        }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller!!.get()
        screen = AppScreen(activity)
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        val vm = ViewModelProvider(activity)[PlayerViewModel::class.java]
        // The username u and password p in this URL are the same ones in the movie path and the
        // account key used by the test.
        whileLooping { vm.streamRepository.iptvRepository.saveConfig(IptvConfig(m3uUrl = server.url("/get.php?username=u&password=p").toString())) }
    }

    @After
    fun stop() {
        // Restoring the default config keeps this server's URL out of later tests.
        whileLooping { ViewModelProvider(activity)[PlayerViewModel::class.java].streamRepository.iptvRepository.saveConfig(IptvConfig()) }
        controller?.pause()?.stop()?.destroy()
        screen.settleAfterClose()
        server.shutdown()
    }

    @Test
    fun closingReleasesThePlayerAndTheVodConnectionAndLeavesTheSoundAudible() {
        var host: NavHostController? = null
        // The app is recomposed with a nav controller created here. SideEffect hands it out after
        // composition, so the test can navigate directly.
        activity.setContent {
            val nav = rememberNavController()
            SideEffect { host = nav }
            ZenvariaApp(activity.profileRepository.get(), true, null, {}, nav)
        }
        // The activity is moved through start, post-create, resume and visible so the new content
        // is laid out and shown.
        controller!!.start().postCreate(null).resume().visible()
        screen.waitUntil("the app's navigation") { host?.currentDestination != null }
        val nav = host!!
        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // A volume of 5 is the baseline that closing the player must bring back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        ViewModelProvider(activity)[PlayerViewModel::class.java].mediaRepository.cacheItem(MediaItem(id = 550, title = "Fight Club"))
        // The account is keyed by the server's base URL without its trailing slash, then "|u".
        val account = IptvProviderAccount(IptvProviderAccount.Kind.XTREAM, "${server.url("/").toString().trimEnd('/')}|u")
        val sessions = IptvPlaybackConnections.sessions
        // No connection may be open before playback, so the count of one seen later comes from the
        // player alone.
        assertEquals(0, sessions.openCount(account))

        nav.navigate(Screen.Player.createRoute(MediaType.MOVIE, 550, streamUrl = server.url("/movie/u/p/42.wav").toString(), addonId = "iptv_vod:default"))
        // Both conditions are needed: a loaded media item alone does not show that the VOD
        // connection was counted.
        screen.waitUntil("the file to play") { screen.view(PlayerView::class.java)?.player?.currentMediaItem != null && sessions.openCount(account) == 1 }
        // The player is kept so its state can be checked after the screen holding it is gone.
        val player = screen.view(PlayerView::class.java)!!.player!!
        // While it plays the file holds one connection of its account; the sound is then turned off.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)

        // Popping the back stack does what Back does and leaves the player route.
        nav.popBackStack()
        screen.waitUntil("the player to close") { sessions.openCount(account) == 0 }
        // Released: the player holds no more media, and the volume of the opening is back.
        assertEquals(Player.STATE_IDLE, player.playbackState)
        // The volume was 0 just before closing, so reading 5 shows closing put back the volume
        // from when the player opened.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }
}
