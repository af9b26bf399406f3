package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.whileLooping
import com.zenvaria.tv.ui.components.toggleCatalogueRowLayoutMode
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.R
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.topBarSelectedIndex
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowInstrumentation

/** Home on a TV, from the program's start: Up reaches the top bar, Left walks it, OK opens Search. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class, qualifiers = "en-w960dp-h540dp-land-television-xhdpi")
class HomeTopBarTest {

    private var controller: ActivityController<MainActivity>? = null

    @After
    fun closeApp() {
        val activity = controller?.get() ?: return
        controller?.pause()?.stop()?.destroy()
        AppScreen(activity).settleAfterClose()
    }

    private fun MainActivity.press(code: Int) {
        val now = SystemClock.uptimeMillis()
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            dispatchKeyEvent(KeyEvent(now, now, action, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD))
            shadowOf(Looper.getMainLooper()).idle()
        }
        AppScreen(this).settle(100)
    }

    /** Holds [code] down for a second before its release: a long press. */
    private fun MainActivity.hold(code: Int) {
        val down = SystemClock.uptimeMillis()
        dispatchKeyEvent(KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD))
        // The long press is timed on the real clock.
        repeat(20) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        }
        dispatchKeyEvent(KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD))
        shadowOf(Looper.getMainLooper()).idle()
        AppScreen(this).settle(100)
    }

    /** Starts the app on a TV, picks the first profile and waits for home. */
    private fun openHome(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
        }
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEVISION, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false)
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true)
            .also { controller = it }.get()
        val screen = AppScreen(activity)
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        screen.click("Profile 1")
        // Home shows its rows, or its load error with Retry when TMDB can't be reached.
        screen.waitUntil("home", 20_000) {
            screen.shows(activity.getString(R.string.retry)) || screen.labels().size > 12
        }
        return activity
    }

    @Test
    fun upFromHomeReachesTheTopBarAndOkOnSearchOpensSearch() {
        val activity = openHome()
        val screen = AppScreen(activity)

        // Up leaves the content for the top bar, on Home; Left walks to Search, OK opens it. A held
        // Left whose repeats come faster than the repeat gate lets through moves one step only
        // (past Search would be the profile slot, where OK opens nothing).
        activity.press(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(1, topBarSelectedIndex(SidebarItem.HOME, true) - topBarSelectedIndex(SidebarItem.SEARCH, true))
        val now = SystemClock.uptimeMillis()
        for (repeat in 0..3) activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, repeat, 0, -1, 0, 0, InputDevice.SOURCE_DPAD))
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        screen.waitUntil("the search screen") { screen.shows(activity.getString(R.string.search_filter_anime)) }
    }

    @Test
    fun okOnTheProfileSlotSwitchesProfileBackToWhoIsWatching() {
        val activity = openHome()
        val screen = AppScreen(activity)
        assertTrue(runBlocking { activity.profileRepository.get().getActiveProfileId() } != null)
        // The profile slot is left of Search.
        activity.press(KeyEvent.KEYCODE_DPAD_UP)
        activity.press(KeyEvent.KEYCODE_DPAD_LEFT)
        activity.press(KeyEvent.KEYCODE_DPAD_LEFT)
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        screen.waitUntil("who is watching") { screen.shows(activity.getString(R.string.whos_watching)) }
        screen.waitUntil("no active profile") { runBlocking { activity.profileRepository.get().getActiveProfileId() } == null }
        assertEquals("default", activity.profileManager.get().getProfileIdSync())
    }

    @Test
    fun aLongOkOnAContinueWatchingCardOpensItsContextMenuWhoseRemoveTakesTheCardAway() {
        val activity = openHome()
        val screen = AppScreen(activity)
        // A title in progress; a change of the tracking settings reads continue watching again.
        runBlocking {
            activity.traktRepository.get().saveLocalContinueWatching(
                MediaType.MOVIE, 11, "Heat", null, null, null, null, episodeTitle = null, progressPercent = 40, positionSeconds = 1200, durationSeconds = 3000
            )
            val profileId = activity.profileManager.get().getProfileIdSync()
            activity.settingsDataStore.edit { it[stringPreferencesKey("profile_${profileId}_sync_provider")] = "trakt" }
        }
        screen.waitUntil("the continue watching card") { screen.shows("Heat") }

        // Focus is on the card once Retry has gone; Down keeps it there (no row below).
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN)
        activity.hold(KeyEvent.KEYCODE_DPAD_CENTER)
        val remove = activity.getString(R.string.component_remove_continue_watching)
        screen.waitUntil("the context menu") { screen.shows(remove) && screen.shows(activity.getString(R.string.component_mark_watched)) }
        // Details, mark watched, remove: Down twice reaches remove.
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN)
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN)
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        // The row goes with its last card (the hero keeps the title), and the toast tells so.
        screen.waitUntil("the toast") { screen.shows(activity.getString(R.string.home_removed_continue_watching)) }
        assertTrue(!screen.shows(activity.getString(R.string.continue_watching)) && !screen.shows(remove))
    }

    @Test
    fun aRowShowsLandscapeCardsUntilItsLayoutIsSwitchedToPosters() {
        val activity = openHome()
        val screen = AppScreen(activity)
        val title = "The Lord of the Rings: The Return of the King"
        runBlocking {
            activity.traktRepository.get().saveLocalContinueWatching(
                MediaType.MOVIE, 12, title, null, null, null, null, episodeTitle = null, progressPercent = 40, positionSeconds = 1200, durationSeconds = 3000
            )
            val profileId = activity.profileManager.get().getProfileIdSync()
            activity.settingsDataStore.edit { it[stringPreferencesKey("profile_${profileId}_sync_provider")] = "trakt" }
        }
        val posterWidth = HOME_TV_POSTER_CARD_WIDTH_DP * activity.resources.displayMetrics.density
        screen.waitUntil("the continue watching card, landscape") { (screen.narrowestClickable(title) ?: 0) > posterWidth }
        // Settings switch the row's cards to posters (for the active profile).
        whileLooping { toggleCatalogueRowLayoutMode(activity, "home:continue_watching") }
        screen.waitUntil("poster cards") { (screen.narrowestClickable(title) ?: Int.MAX_VALUE) <= posterWidth }
    }

    @Test
    fun afterRetryTheFirstCardThatComesTakesFocus() {
        val activity = openHome()
        val screen = AppScreen(activity)
        // TMDB can't be reached here: the load fails and Retry has focus; OK on it loads again.
        val retry = activity.getString(R.string.retry)
        screen.waitUntil("Retry") { screen.shows(retry) }
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        screen.waitUntil("Retry after the second load", 20_000) { screen.shows(retry) }
        // A title in progress brings the continue watching row in place of Retry.
        runBlocking {
            activity.traktRepository.get().saveLocalContinueWatching(
                MediaType.MOVIE, 11, "Heat", null, null, null, null, episodeTitle = null, progressPercent = 40, positionSeconds = 1200, durationSeconds = 3000
            )
            val profileId = activity.profileManager.get().getProfileIdSync()
            activity.settingsDataStore.edit { it[stringPreferencesKey("profile_${profileId}_sync_provider")] = "trakt" }
        }
        screen.waitUntil("the continue watching card") { screen.shows("Heat") && !screen.shows(retry) }
        // Focus comes to the card (the hero then shows its title too): Menu opens its context menu.
        screen.waitUntil("the card's title in the hero") { screen.labels().count { it == "Heat" } == 3 }
        activity.press(KeyEvent.KEYCODE_MENU)
        screen.waitUntil("the card's context menu") { screen.shows(activity.getString(R.string.component_remove_continue_watching)) }
    }

    @Test
    fun theHeroFollowsFocusOnceItRestsOnACard() {
        val activity = openHome()
        val screen = AppScreen(activity)
        runBlocking {
            for ((id, title) in listOf(11 to "Heat", 12 to "Alien")) {
                activity.traktRepository.get().saveLocalContinueWatching(
                    MediaType.MOVIE, id, title, null, null, null, null, episodeTitle = null, progressPercent = 40, positionSeconds = 1200, durationSeconds = 3000
                )
            }
            val profileId = activity.profileManager.get().getProfileIdSync()
            activity.settingsDataStore.edit { it[stringPreferencesKey("profile_${profileId}_sync_provider")] = "trakt" }
        }
        // The focused card's title stands in the hero too; Right moves to the other card and the hero follows.
        fun inHero(title: String) = screen.labels().count { it == title } == 3
        screen.waitUntil("a card's title in the hero") { inHero("Heat") || inHero("Alien") }
        val next = if (inHero("Heat")) "Alien" else "Heat"
        activity.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        screen.waitUntil("the next card's title in the hero") { inHero(next) }
        // Menu opens that card's context menu; Back closes it, and focus is back on that card.
        val remove = activity.getString(R.string.component_remove_continue_watching)
        activity.press(KeyEvent.KEYCODE_MENU)
        screen.waitUntil("the context menu") { screen.shows(remove) }
        activity.press(KeyEvent.KEYCODE_BACK)
        screen.settle(2_000)
        assertTrue(!screen.shows(remove) && inHero(next))
    }

    @Test
    fun theNetflixStyleHomeShowsATitleOfItsRowsInTheBillboard() {
        val activity = openHome()
        val screen = AppScreen(activity)
        runBlocking {
            activity.traktRepository.get().saveLocalContinueWatching(
                MediaType.MOVIE, 13, "Ronin", null, null, null, null, episodeTitle = null, progressPercent = 40, positionSeconds = 1200, durationSeconds = 3000
            )
            val profileId = activity.profileManager.get().getProfileIdSync()
            activity.settingsDataStore.edit {
                it[stringPreferencesKey("profile_${profileId}_sync_provider")] = "trakt"
                it[booleanPreferencesKey("profile_${profileId}_netflix_home_style")] = true
            }
        }
        // The billboard, with its Play and More Info buttons, takes the hero's place and shows the card's title.
        screen.waitUntil("the billboard") {
            screen.shows(activity.getString(R.string.home_more_info)) && screen.labels().count { it == "Ronin" } >= 2
        }
    }
}
