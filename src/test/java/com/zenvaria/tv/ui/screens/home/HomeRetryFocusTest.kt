package com.zenvaria.tv.ui.screens.home

import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowInstrumentation

/** Home on a TV whose load failed: once Retry gives way to rows, focus is on the first card. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class, qualifiers = "en-w960dp-h540dp-land-television-xhdpi")
class HomeRetryFocusTest {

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

    @Test
    fun afterRetryTheFirstCardThatComesTakesFocus() {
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
        // TMDB can't be reached here: the load fails and Retry has focus; OK on it loads again.
        val retry = activity.getString(R.string.retry)
        screen.waitUntil("Retry", 20_000) { screen.shows(retry) }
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
}
