/*
 * Launches MainActivity under Robolectric as either a TV or a phone, then checks which of home's
 * row layers it draws. openHome wipes the profile and settings stores, selects "Profile 1", and
 * waits until home has loaded or shows its Retry error. Only after that does it seed a movie in
 * continue watching and write the per-profile sync provider and Netflix-style flags. topOf walks
 * every Compose root inside the window and returns the vertical position of a test-tagged node.
 * That position lets the TV test require the Netflix row to sit below the billboard. closeApp
 * tears the activity down after each test.
 */
package com.zenvaria.tv.ui.screens.home

import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.R
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Home's own row layers from the program's start: the Netflix-style rows on a TV, the phone's rows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class HomeNetflixAndPhoneRowsTest {

    /**
     * Set by openHome; it stays null when a test fails before the launch, and closeApp then does
     * nothing.
     */
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun closeApp() {
        val activity = controller?.get() ?: return
        // Runs the lifecycle in order (pause, stop, destroy) so the activity ends the way a real
        // one would.
        controller?.pause()?.stop()?.destroy()
        AppScreen(activity).settleAfterClose()
    }

    /** Starts the app (a TV when [tv], else a phone), picks the first profile, saves a title in progress with [netflix] home. */
    private fun openHome(tv: Boolean, netflix: Boolean): Pair<MainActivity, AppScreen> {
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            // Clearing both stores means that no profile or setting from an earlier test carries
            // over, so the profile picker shows "Profile 1" again.
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
        }
        // On a TV, leanback and television are on and touchscreen is off; a phone gets the
        // reverse.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, tv)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEVISION, tv)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, !tv)
        // windowFocusChanged(true) gives the window focus, which the screen's focus handling
        // needs.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true)
            .also { controller = it }.get()
        val screen = AppScreen(activity)
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        screen.click("Profile 1")
        // Home shows its rows, or its load error with Retry when TMDB can't be reached.
        screen.waitUntil("home", 20_000) { screen.shows(activity.getString(R.string.retry)) || screen.labels().size > 12 }
        runBlocking {
            // Movie id 13 saved at 40% (1200 of 3000 seconds); the id reappears in the
            // netflix_morph_MOVIE_13 tag checked below.
            activity.traktRepository.get().saveLocalContinueWatching(
                MediaType.MOVIE, 13, "Ronin", null, null, null, null, episodeTitle = null, progressPercent = 40, positionSeconds = 1200, durationSeconds = 3000
            )
            // The per-profile settings keys are prefixed with this id, as in
            // profile_<id>_sync_provider.
            val profileId = activity.profileManager.get().getProfileIdSync()
            activity.settingsDataStore.edit {
                it[stringPreferencesKey("profile_${profileId}_sync_provider")] = "trakt"
                // This flag chooses between the Netflix-style layer and the standard one; setting
                // it together with the provider change makes home read its rows again.
                it[booleanPreferencesKey("profile_${profileId}_netflix_home_style")] = netflix
            }
        }
        return activity to screen
    }

    /** The top of the first element tagged [tag], in pixels, or null when none is shown. */
    private fun MainActivity.topOf(tag: String): Float? {
        // Depth-first list of a view followed by all of its descendants.
        fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        fun flatten(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::flatten)
        // Compose hosts are the views that implement ViewRootForTest; the first node tagged with
        // the name wins, and its top is measured from its own Compose root.
        return views(window.decorView).filterIsInstance<ViewRootForTest>().flatMap { flatten(it.semanticsOwner.rootSemanticsNode) }
            .firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }?.boundsInRoot?.top
    }

    @Test
    @Config(qualifiers = "en-w960dp-h540dp-land-television-xhdpi")
    fun theNetflixStyleHomeOnATvShowsItsRowsOfCardsUnderTheBillboard() {
        val (activity, screen) = openHome(tv = true, netflix = true)
        // A larger top means lower on screen, so row > billboard places the continue-watching row
        // under the billboard. The movie's morph tag and the More Info label must also be present.
        screen.waitUntil("the Netflix row of continue watching under the billboard") {
            val row = activity.topOf("netflix_row_continue_watching")
            val billboard = activity.topOf("home-billboard")
            row != null && billboard != null && row > billboard && activity.topOf("netflix_morph_MOVIE_13") != null &&
                screen.shows(activity.getString(R.string.home_more_info))
        }
    }

    /**
     * Portrait phone qualifiers, which match the touchscreen-only features that openHome sets for
     * a phone.
     */
    @Test
    @Config(qualifiers = "en-w411dp-h914dp-port-xxhdpi")
    fun aPhonesHomeShowsItsRowsWithTheirCards() {
        val (activity, screen) = openHome(tv = false, netflix = false)
        screen.waitUntil("the phone's continue watching row with its card") {
            // The mobile rows container must exist and show both the Continue watching header and
            // the saved title.
            activity.topOf("home-mobile-rows") != null && screen.shows(activity.getString(R.string.continue_watching)) && screen.shows("Ronin")
        }
        // Once the phone's rows are up, no Netflix-style row tag exists, because openHome saved
        // the Netflix flag as false.
        assertTrue(activity.topOf("netflix_row_continue_watching") == null)
    }
}
