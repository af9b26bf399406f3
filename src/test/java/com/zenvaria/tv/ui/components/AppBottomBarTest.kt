/*
 * Launches MainActivity on a Robolectric phone configuration, 411 dp wide and in portrait, and
 * checks the bottom bar that home shows there instead of the TV top bar. openHome wipes the
 * profile and settings DataStores, picks the first profile and waits for home's bar, so every test
 * starts from the app's defaults; closeApp tears the activity down afterwards. AppScreen finds
 * text on screen, clicks it, and polls with waitUntil.
 */
package com.zenvaria.tv.ui.components

import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.R
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.util.hiddenNavigationSectionsKey
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.whileLooping
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The app bottom bar on a phone, from the program's start: its sections, and a tap that opens one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class, qualifiers = "en-w411dp-h914dp-port-xxhdpi")
class AppBottomBarTest {

    /**
     * Kept so closeApp can take the activity through pause, stop and destroy; it stays null if a
     * test fails before launch.
     */
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun closeApp() {
        val activity = controller?.get() ?: return
        controller?.pause()?.stop()?.destroy()
        AppScreen(activity).settleAfterClose()
    }

    /** Starts the app on a phone, picks the first profile and waits for home's bottom bar. */
    private fun openHome(): Pair<MainActivity, AppScreen> {
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            // Both stores are cleared before launch so no profile or hidden section from an
            // earlier test affects this one.
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        val screen = AppScreen(activity)
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        screen.click("Profile 1")
        // Home counts as loaded once its bar item reads as selected; this wait allows up to 20 000
        // for the first screen to appear.
        screen.waitUntil("home's bottom bar", 20_000) { screen.selected(activity.getString(R.string.home)) }
        return activity to screen
    }

    @Test
    fun onAPhoneHomeHasTheBottomBarInPlaceOfTheTopBarAndItsSettingsOpensSettingsAndIsMarked() {
        val (activity, screen) = openHome()
        val settings = activity.getString(R.string.settings)
        // The TV top bar's plain section names are not drawn.
        assertFalse(screen.shows("Tv") || screen.shows("Watchlist"))
        assertFalse(screen.selected(settings))

        screen.click(settings)
        screen.waitUntil("the settings screen") { screen.shows(activity.getString(R.string.settings_cat_plugins_extensions)) }
        // Selection moves with the tap: settings is marked and home no longer is.
        assertTrue(screen.selected(settings) && !screen.selected(activity.getString(R.string.home)))
    }

    @Test
    fun aSectionHiddenForTheProfileHasNoItemInTheBar() {
        val (activity, screen) = openHome()
        val news = activity.getString(R.string.nav_news)
        assertTrue(screen.shows(news) && screen.shows(activity.getString(R.string.nav_music)))

        // Hidden sections are stored per profile, so the key needs the active profile's id.
        val profileId = runBlocking { activity.profileRepository.get().getActiveProfileId() }!!
        // The value is a JSON array of section ids; news is hidden by writing the setting
        // directly, with no action in the UI.
        whileLooping { activity.settingsDataStore.edit { it[hiddenNavigationSectionsKey(profileId)] = "[\"news\"]" } }
        screen.waitUntil("news to leave the bar") { !screen.shows(news) }
        // The other sections stay in the bar, and home stays selected.
        assertTrue(screen.shows(activity.getString(R.string.nav_music)) && screen.selected(activity.getString(R.string.home)))
    }
}
