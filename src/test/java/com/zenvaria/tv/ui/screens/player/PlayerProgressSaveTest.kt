/*
 * Checks the player view model's progress saving and skip-segment handling by driving it inside a
 * real MainActivity under Robolectric, with a local MockWebServer returning the same 2048-byte
 * video/mp4 body for every path. Each test starts from empty Trakt and settings stores, a launched
 * activity showing the first profile, and episode 1x2 of show 1399 loaded with its stream
 * selected. Saves go through saveProgressAndWait, and the result is read back from the
 * repository's local continue-watching list. Suspending calls are run through whileLooping so the
 * main looper keeps turning while they complete.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Player
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.R
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.api.IntroDbSegment
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.ContinueWatchingItem
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.util.traktDataStore
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import com.zenvaria.tv.whileLooping
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * Progress saving and the skippable parts through the app's own player view model (Hilt graph, TraktRepository's local
 * continue watching), with the episode's stream served on loopback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class PlayerProgressSaveTest {

    private val server = MockWebServer()
    private var controller: ActivityController<MainActivity>? = null
    private lateinit var screen: AppScreen
    private lateinit var vm: PlayerViewModel

    @Before
    fun start() {
        // Every request gets the same body, so the episode, live and clip URLs loaded later all
        // resolve without further setup.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                MockResponse().setHeader("Content-Type", "video/mp4").setBody(Buffer().write(ByteArray(2048)))
        }
        server.start()
        // Both stores are cleared before the activity starts, so items or settings from an earlier
        // test cannot reach this one; the single() reads in the tests depend on the list starting
        // empty.
        runBlocking {
            RuntimeEnvironment.getApplication().traktDataStore.edit { it.clear() }
            RuntimeEnvironment.getApplication().settingsDataStore.edit { it.clear() }
        }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller!!.get()
        screen = AppScreen(activity)
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        // Asking the provider on the activity returns the view model instance tied to that
        // activity, the same one the player screen would use.
        vm = ViewModelProvider(activity)[PlayerViewModel::class.java]
        // The title is cached up front so the saved item can carry "The Show" without any metadata
        // lookup.
        vm.mediaRepository.cacheItem(MediaItem(id = 1399, title = "The Show", mediaType = MediaType.TV))
        vm.loadMedia(MediaType.TV, 1399, 1, 2, streamUrl = server.url("/s01e02.mp4").toString(), preferredAddonId = "local")
        // Tests assume a selected stream, because the saved item takes its source (streamAddonId)
        // from it.
        screen.waitUntil("the episode's stream") { vm.uiState.value.selectedStream != null }
    }

    @After
    fun stop() {
        // The activity is torn down before the server stops, so anything still reading the stream
        // fails only after the screen is gone.
        controller?.pause()?.stop()?.destroy()
        screen.settleAfterClose()
        server.shutdown()
    }

    private fun saved(): List<ContinueWatchingItem> = whileLooping { vm.traktRepository.loadLocalContinueWatching() }

    /**
     * The position is derived from the percent: 25 of 2_400_000 ms gives 2_400_000 * 25 / 100 =
     * 600_000 ms. The state defaults to READY, so only the ended case needs to pass it.
     */
    private fun save(percent: Int, state: Int = Player.STATE_READY, durationMs: Long = 2_400_000L) =
        whileLooping { vm.saveProgressAndWait(durationMs * percent / 100, durationMs, percent, playbackState = state) }

    @Test
    fun aPausedEpisodeIsSavedToContinueWatchingWithItsSource() {
        save(25)
        val item = saved().single()
        assertEquals(1399, item.id)
        assertEquals(1, item.season)
        assertEquals(2, item.episode)
        assertEquals(25, item.progress)
        // 600_000 ms from save(25) is stored as 600 seconds.
        assertEquals(600L, item.resumePositionSeconds)
        assertEquals("local", item.streamAddonId)
        assertEquals("The Show", item.title)
    }

    @Test
    fun theEndMarksItWatchedOnceAndUnknownLengthsLiveStreamsAndClipsAreNotSaved() {
        // A first save puts an item in the list, so the ended save below has something to remove.
        save(40)
        assertEquals(40, saved().single().progress)
        // Ended: the episode leaves continue watching (no TMDB here, so no next episode is added).
        save(100, state = Player.STATE_ENDED)
        assertTrue(vm.hasMarkedWatched)
        assertTrue(saved().isEmpty())

        // A stream whose length is not known is not saved unless forced.
        assertNull(vm.saveProgress(60_000L, 0L, 0))

        // A live stream is kept out of the history and never marked watched.
        vm.loadMedia(MediaType.TV, 1399, 1, 3, streamUrl = server.url("/live.ts").toString(), preferredAddonId = "local")
        // The wait is on the URL, because the previous episode's stream is still selected until
        // the new load finishes.
        screen.waitUntil("the live stream") { vm.uiState.value.selectedStreamUrl?.endsWith("/live.ts") == true }
        vm.onLivePlaybackDetected()
        save(30)
        // Even at 95 percent, a stream flagged as live stays out of the list.
        save(95)
        assertTrue(saved().isEmpty())
        assertEquals(false, vm.hasMarkedWatched)

        // A YouTube video playing on the title is a clip: not saved either.
        vm.loadMedia(MediaType.MOVIE, 603, streamUrl = server.url("/clip.mp4").toString(), preferredAddonId = "arvio_youtube")
        screen.waitUntil("the clip's stream") { vm.uiState.value.selectedStream?.addonId == "arvio_youtube" }
        save(30)
        assertTrue(saved().isEmpty())
    }

    @Test
    fun theEndClosesThePlayerWhenItsSaveOutlastsTwoSeconds() {
        // An earlier save still holds the save lock, so this one waits past its two seconds.
        val saving = PlayerViewModel::class.java.getDeclaredField("progressSaveMutex").apply { isAccessible = true }.get(vm) as Mutex
        runBlocking { saving.lock() }
        var exited = false
        // The closure gets the exit callback, the view model and two 2_400_000 values, and runs
        // inside a coroutineScope. The test passes only if the callback runs while the lock is
        // still held.
        whileLooping { coroutineScope { PlayerScreenPlayerScreenContentFinishPlaybackClosure1x1x1({ exited = true }, vm, 2_400_000L, 2_400_000L).invoke(this) } }
        // Unlocking afterwards lets the blocked save finish, so teardown does not stall on it.
        saving.unlock()
        assertTrue(exited)
    }

    @Test
    fun anIntroIsOfferedToSkipUntilTurnedDownAndAnEndingIsSkippedWhenTheProfileSaysSo() {
        // IntroDB cannot be reached here: the episode has no parts to skip.
        whileLooping { vm.fetchSkipIntervals("tt0944947", 1, 2) }
        assertTrue(vm.skipSegments.isEmpty())

        val intro = IntroDbSegment(10_000L, 70_000L)
        val ending = IntroDbSegment(2_300_000L, 2_400_000L)
        // Segments are set by hand, each paired with the string resource used as its label: an
        // intro from 10 to 70 seconds and an ending from 2_300 to 2_400 seconds.
        vm.skipSegments = listOf(R.string.player_skip_intro to intro, R.string.player_skip_ending to ending)
        // At 5_000 ms no segment contains the position, so nothing is returned and no interval
        // becomes active.
        assertNull(whileLooping { vm.updateSkipInterval(5_000L) })
        assertNull(vm.uiState.value.activeSkipInterval)
        // At 20_000 ms the intro becomes active, but the result is still null, so reaching an
        // intro does not seek.
        assertNull(whileLooping { vm.updateSkipInterval(20_000L) })
        assertEquals(intro, vm.uiState.value.activeSkipInterval)
        assertEquals(R.string.player_skip_intro, vm.skipIntervalLabel())
        vm.dismissSkipInterval()
        // 30_000 ms is still inside the intro, so the dismissal set above stays in force.
        whileLooping { vm.updateSkipInterval(30_000L) }
        assertTrue(vm.uiState.value.skipIntervalDismissed)

        vm.setAutoSkipOutro(true)
        // The flag is stored under a key built per profile, and the write is asynchronous, so the
        // test polls the store until it reads true.
        screen.waitUntil("auto-skip outro to be stored") {
            runBlocking { vm.context.settingsDataStore.data.first()[vm.profileManager.profileBooleanKey("auto_skip_outro")] } == true
        }
        // At 2_350_000 ms the ending is active and auto-skip is on, so the call returns the
        // ending's end, 2_400_000, as the position to jump to. The earlier dismissal no longer
        // applies.
        assertEquals(2_400_000L, whileLooping { vm.updateSkipInterval(2_350_000L) })
        assertEquals(ending, vm.uiState.value.activeSkipInterval)
        assertFalse(vm.uiState.value.skipIntervalDismissed)
    }
}
