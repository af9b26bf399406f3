/*
 * Drives the whole app on a TV-shaped Robolectric device from a cleared start. It picks the first
 * profile, seeds that profile's watchlist with one title, walks the top bar by D-pad to the
 * watchlist tab, and checks that a long press on the title's card empties the list. Key input goes
 * through press, which dispatches D-pad key events to the activity, and closeApp takes the
 * activity down after each test.
 */
package com.zenvaria.tv.ui.screens.watchlist

import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.R
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.NewsNavigation
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.topBarSelectedIndex
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.util.traktDataStore
import com.zenvaria.tv.whileLooping
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowInstrumentation

/** The library grid's cells (the given cell closure) from the program's start, on a TV. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class, qualifiers = "en-w960dp-h540dp-land-television-xhdpi")
class WatchlistGridCardTest {

    /**
     * Set only once the activity is built, so it stays null when the test fails before that.
     */
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun closeApp() {
        // Returns early when no activity was ever built, since there is then nothing to tear down.
        val activity = controller?.get() ?: return
        // Runs the lifecycle down in the order the platform would, so the app's pause and stop
        // work finishes before destroy.
        controller?.pause()?.stop()?.destroy()
        AppScreen(activity).settleAfterClose()
    }

    private fun MainActivity.press(code: Int) {
        val now = SystemClock.uptimeMillis()
        // Each press is a DOWN followed by an UP with the same timestamps, both marked as coming
        // from a D-pad, as a remote's key would arrive.
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            dispatchKeyEvent(KeyEvent(now, now, action, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD))
            // Idling the main looper after each event lets the app handle the DOWN before the UP
            // is sent.
            shadowOf(Looper.getMainLooper()).idle()
        }
        AppScreen(this).settle(100)
    }

    @Test
    fun aTitleOfTheProfilesWatchlistShowsAsACardAndALongPressRemovesIt() {
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            // Emptying the three stores makes every run start with no profile, settings or Trakt
            // sign-in left by another test, so the profile picker shows its first default profile.
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
            app.traktDataStore.edit { it.clear() }
        }
        // Declaring a leanback TV without a touchscreen, and leaving touch mode, puts the app on
        // the D-pad navigation path that the presses below rely on.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEVISION, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false)
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false)
        // Giving the window focus lets the dispatched key events reach the focused view.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true)
            .also { controller = it }.get()
        val screen = AppScreen(activity)
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        screen.click("Profile 1")
        var profileId: String? = null
        // Waits until the repository and the manager agree on the same active profile, so the
        // watchlist seeded next belongs to the profile the screen shows.
        screen.waitUntil("the profile to become active") {
            profileId = runBlocking { activity.profileRepository.get().getActiveProfile() }?.id
            profileId != null && activity.profileManager.get().getProfileIdSync() == profileId
        }
        whileLooping {
            activity.watchlistRepository.get().syncFromTraktOrder(listOf(MediaItem(id = 603, title = "The Matrix")), profileId!!)
        }

        NewsNavigation.open()
        screen.waitUntil("the news screen") { screen.shows(activity.getString(R.string.news_top_stories)) }
        activity.press(KeyEvent.KEYCODE_BACK)
        // The number of left presses is the distance between the news and watchlist entries in the
        // top bar. If news sat at index 4 and the watchlist at index 2, two presses would move
        // focus from one to the other; this assumes BACK left focus on the news entry.
        repeat(topBarSelectedIndex(SidebarItem.NEWS, true) - topBarSelectedIndex(SidebarItem.WATCHLIST, true)) {
            activity.press(KeyEvent.KEYCODE_DPAD_LEFT)
        }
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)

        screen.waitUntil("the title's card") { screen.shows("The Matrix") }
        // On the profile's own watchlist a long press takes the title off it.
        screen.longClick("The Matrix")
        screen.waitUntil("the emptied watchlist") { screen.shows(activity.getString(R.string.empty_watchlist)) }
    }
}
