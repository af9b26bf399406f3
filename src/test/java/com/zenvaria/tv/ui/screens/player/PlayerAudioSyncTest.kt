/*
 * Starts MainActivity under Robolectric, takes the activity-scoped PlayerViewModel, and drives its
 * audio-sync hooks directly rather than through the screen. The test sets the sync target and its
 * raw SRT text, feeds a measured offset and then a switch through
 * PlayerViewModelAudioSyncOrNullClosure2 and PlayerViewModelAudioSyncOrNullClosure3, and reads the
 * results from uiState. start and stop bracket each test; stop flushes the view model's data
 * stores before the activity is torn down.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.lifecycle.ViewModelProvider
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.flushDataStores
import com.zenvaria.tv.ui.screens.player.audiosync.SubtitleSyncModel
import java.io.File
import java.net.URI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Audio-subtitle sync's reports reaching the running app's player view model. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class PlayerAudioSyncTest {
    /**
     * Nullable, and used with safe calls in stop, so teardown still runs if start failed before
     * the activity was built.
     */
    private var controller: ActivityController<MainActivity>? = null
    private lateinit var screen: AppScreen
    /**
     * Set only once the test takes the view model, so stop flushes data stores only when a view
     * model was used.
     */
    private var model: PlayerViewModel? = null

    @Before
    fun start() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        screen = AppScreen(controller!!.get())
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
    }

    @After
    fun stop() {
        model?.let { flushDataStores(it) }
        controller?.pause()?.stop()?.destroy()
        screen.settleAfterClose()
    }

    @Test
    fun theMeasuredOffsetShowsTheSubtitleMovedByItAndWithoutASpeechModelTheFallbackFails() {
        val vm = ViewModelProvider(controller!!.get())[PlayerViewModel::class.java].also { model = it }
        val original = Subtitle("s1", "https://subs.test/a.srt", "en", "English", provider = "addon")
        vm.audioSyncTarget = original
        // One cue from 10.000 s to 11.500 s; the shifted times checked below are measured against
        // these.
        vm.audioSyncRaw = "1\n00:00:10,000 --> 00:00:11,500\nHello\n"
        // What audio sync reports for the subtitle it took over: the model, then the switch.
        PlayerViewModelAudioSyncOrNullClosure2(vm)(original.url, SubtitleSyncModel(2_500L, 30_000L, 1))
        assertEquals(2_500L, vm.uiState.value.autoSync!!.offsetMs)
        PlayerViewModelAudioSyncOrNullClosure3(vm)(original.url)
        // The shifted copy appears later, so the test waits until selectedSubtitle holds a file:
        // URL before reading it.
        screen.waitUntil("the synced copy") { vm.uiState.value.selectedSubtitle?.url?.startsWith("file:") == true }
        val shown = File(URI(vm.uiState.value.selectedSubtitle!!.url)).readText()
        // 10,000 + 2,500 = 12,500 and 11,500 + 2,500 = 14,000: the whole cue moves later by the
        // measured offset and keeps its 1.5 s length.
        assertTrue(shown, shown.startsWith("1\n00:00:12,500 --> 00:00:14,000\nHello"))
        // A report about another subtitle changes nothing.
        PlayerViewModelAudioSyncOrNullClosure2(vm)("https://subs.test/other.srt", SubtitleSyncModel(9_000L, 0L, 1))
        assertEquals(2_500L, vm.uiState.value.autoSync!!.offsetMs)
        // Nothing can listen here (no speech model): the hearing fallback fails at once.
        var failed = false
        vm.startHearingFallback(original) { failed = true }
        assertTrue(failed)
        // After the failed fallback, audioSyncOrNull returns null.
        assertNull(vm.audioSyncOrNull())
    }
}
