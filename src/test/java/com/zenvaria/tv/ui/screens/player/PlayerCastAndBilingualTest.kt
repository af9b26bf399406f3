/*
 * Opens the Player route of the full app under Robolectric on a loopback stream, then tests the
 * cast button, smart bilingual subtitles and the per-profile subtitle preferences. start composes
 * ZenvariaApp with a NavHostController that it captures through a SideEffect, navigates to the
 * Player route and, once the PlayerView has a media item, takes the PlayerViewModel scoped to that
 * back-stack entry through the Hilt factory. That is the same instance the screen uses.
 * dialogNodes reaches into dialog windows, which sit outside the activity's view tree, by walking
 * their views to every Compose root and flattening each root's semantics tree.
 */
package com.zenvaria.tv.ui.screens.player

import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.hilt.lifecycle.viewmodel.HiltViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.media3.ui.PlayerView
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.ZenvariaApp
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.cast.CastManagerEntryPoint
import com.zenvaria.tv.cast.DlnaDiscovery
import com.zenvaria.tv.cast.LoopbackRenderer
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.navigation.Screen
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.BilingualPlayerBridge
import com.zenvaria.tv.util.settingsDataStore
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The player's cast button and smart bilingual subtitles, from the app's start and its Player route. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class PlayerCastAndBilingualTest {

    /**
     * Only one response is queued: the stream the player opens in start.
     */
    private val server = MockWebServer()
    /**
     * A renderer on the loopback interface that the cast chooser can discover; stop closes it.
     */
    private val renderer = LoopbackRenderer()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var screen: AppScreen
    private lateinit var vm: PlayerViewModel

    @Before
    fun start() {
        server.enqueue(MockResponse().setHeader("Content-Type", "video/mp4").setBody(Buffer().write(ByteArray(2048))))
        server.start()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        screen = AppScreen(activity)
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        // Captured from inside the composition so the test can navigate and read the back stack.
        var host: NavHostController? = null
        activity.setContent {
            val nav = rememberNavController()
            SideEffect { host = nav }
            ZenvariaApp(activity.profileRepository.get(), true, null, {}, nav)
        }
        controller.start().postCreate(null).resume().visible()
        screen.waitUntil("the app's navigation") { host?.currentDestination != null }
        host!!.navigate(Screen.Player.createRoute(MediaType.MOVIE, 603, streamUrl = server.url("/movie.mp4").toString(), addonId = "local"))
        screen.waitUntil("the player to get the stream") { screen.view(PlayerView::class.java)?.player?.currentMediaItem != null }
        val entry = host!!.currentBackStackEntry!!
        // The view model has to come from the back-stack entry through the Hilt factory; taking it
        // from the activity would give a different instance from the screen's.
        vm = ViewModelProvider(entry, HiltViewModelFactory(activity, entry.defaultViewModelProviderFactory))[PlayerViewModel::class.java]
    }

    @After
    fun stop() {
        controller.pause().stop().destroy()
        screen.settleAfterClose()
        renderer.close()
        server.shutdown()
    }

    /** Text, descriptions and click actions of the latest dialog's window. */
    private fun dialogNodes(): List<SemanticsNode> {
        // Only a dialog that is still showing counts, so a dismissed chooser yields an empty list.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return emptyList()
        // Collects the view and all its descendants, depth first.
        fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        fun flatten(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::flatten)
        // Each Compose root in the dialog window exposes its semantics owner, and the nodes of all
        // roots are merged into one list.
        return views(dialog.window!!.decorView).filterIsInstance<ViewRootForTest>().flatMap { flatten(it.semanticsOwner.rootSemanticsNode) }
    }

    private fun SemanticsNode.labels() =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    @Test
    fun theCastButtonOpensTheChooserAndEndsACastingSession() {
        assertTrue("the renderer joins the SSDP group", renderer.answerSearches())
        screen.click("Player cd cast to tv")
        // The longer 15 s wait allows time for the renderer to be discovered.
        screen.waitUntil("the renderer in the chooser", timeoutMs = 15_000) { dialogNodes().any { "Test Renderer" in it.labels() } }
        // The stream is served from this device, which no TV can reach: the choice reports it.
        val target = dialogNodes().first { "Test Renderer" in it.labels() && it.config.getOrNull(SemanticsActions.OnClick) != null }
        // Invoking the action runs the click handler directly, without any touch dispatch.
        target.config[SemanticsActions.OnClick].action!!.invoke()
        screen.waitUntil("the local-source error") { screen.shows("Cast error local source") }
        // The chooser has closed after the choice.
        assertTrue(dialogNodes().isEmpty())

        // A session to a renderer pauses the local player; the button then ends it.
        val castManager = EntryPointAccessors.fromApplication(controller.get().applicationContext, CastManagerEntryPoint::class.java).castManager()
        // The renderer is given this address as its media; connectDlna then opens the session from
        // the renderer's parsed description, without the chooser.
        castManager.setMedia("http://media.test/movie.mp4", "Movie", "video/mp4", 0L)
        castManager.connectDlna(DlnaDiscovery.parseDescription(renderer.location, LoopbackRenderer.DESCRIPTION)!!)
        screen.waitUntil("the stop button") { screen.shows("Player cd stop casting") }
        assertFalse(screen.view(PlayerView::class.java)!!.player!!.playWhenReady)
        screen.click("Player cd stop casting")
        screen.waitUntil("the session to end") { !castManager.isCasting.value }
        // Ending the session sets the local player to play again.
        assertTrue(screen.view(PlayerView::class.java)!!.player!!.playWhenReady)
    }

    @Test
    fun smartBilingualShowsThePlannedSubtitleAndLeavingRestoresTheUsersPick() {
        val french = Subtitle(id = "fr1", url = server.url("/fr.srt").toString(), lang = "fr", label = "French")
        val english = Subtitle(id = "en1", url = "file:/tmp/en1.srt", lang = "en", label = "English")
        // Setting _uiState directly gives the player two subtitles without any search.
        vm._uiState.value = vm._uiState.value.copy(subtitles = listOf(french, english))
        // Without an AI provider and with no embedded second track, the primary is shown alone.
        BilingualPlayerBridge.requestSmartMode()
        screen.waitUntil("smart bilingual to pick the primary") { vm.uiState.value.smartBilingualActive }
        assertEquals("fr1", vm.uiState.value.selectedSubtitle?.id)
        assertFalse(vm.translationManager.isEnabled)

        // A pick of the user's own while it runs is what stopping it comes back to.
        vm.selectSubtitle(english)
        // Gives the pick time to land before the mode stops, so stopping treats it as the user's
        // choice.
        screen.settle(800)
        BilingualPlayerBridge.stopSmartMode()
        screen.waitUntil("smart bilingual to stop") { !vm.uiState.value.smartBilingualActive }
        assertEquals("en1", vm.uiState.value.selectedSubtitle?.id)
        assertTrue(vm.uiState.value.smartBilingualRequest.suppressedForVideo)
    }

    @Test
    fun subtitlePreferencesGovernTheAutomaticPickAndTheLanguageFilterPerProfile() {
        val forced = Subtitle(id = "f", url = "file:/tmp/f.srt", lang = "en", label = "Forced", isForced = true)
        val full = Subtitle(id = "e", url = "file:/tmp/e.srt", lang = "en", label = "Full")
        val german = Subtitle(id = "d", url = "file:/tmp/d.srt", lang = "de", label = "German")
        // With the original language set to en, the filter keeps the en tracks, forced and full
        // alike, and drops de.
        vm.currentOriginalLanguage = "en"
        assertEquals(listOf("f", "e"), vm.filterSubsByPreferredLanguage(listOf(forced, full, german)).map { it.id })
        vm.setFilterSubtitlesByLanguage(false)
        assertEquals(3, vm.filterSubsByPreferredLanguage(listOf(forced, full, german)).size)

        // A forced track is passed over by the automatic pick unless forced subtitles are wanted.
        vm._uiState.value = vm._uiState.value.copy(subtitles = listOf(forced, full), selectedSubtitle = null)
        // The pick is scheduled rather than immediate, so each check waits for selectedSubtitle to
        // be set.
        vm.scheduleSubtitleSelection("en")
        screen.waitUntil("the automatic pick") { vm.uiState.value.selectedSubtitle != null }
        assertEquals("e", vm.uiState.value.selectedSubtitle?.id)
        vm.setUseForcedSubtitles(true)
        // Clearing the selection lets the next scheduled pick run again under the new setting.
        vm._uiState.value = vm._uiState.value.copy(selectedSubtitle = null)
        vm.scheduleSubtitleSelection("en")
        screen.waitUntil("the automatic pick") { vm.uiState.value.selectedSubtitle != null }
        assertEquals("f", vm.uiState.value.selectedSubtitle?.id)

        // The switches reach the settings data store later, so the test polls until they appear.
        vm.setSubtitlePreloadEnabled(false)
        val prefs = controller.get().settingsDataStore
        screen.waitUntil("the switches to be stored") {
            // The wait is on the last switch set; the two earlier switches are then read from one
            // fresh snapshot.
            runBlocking { prefs.data.first() }[vm.subtitlePreloadKey] == false
        }
        val stored = runBlocking { prefs.data.first() }
        assertEquals(false, stored[vm.filterSubtitlesByLanguageKey()])
        assertEquals(true, stored[vm.useForcedSubtitlesKey()])
    }
}
