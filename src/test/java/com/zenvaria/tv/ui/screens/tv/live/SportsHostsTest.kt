package com.zenvaria.tv.ui.screens.tv.live

import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.R
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.SportsFollow
import com.zenvaria.tv.data.model.SportsReminder
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import com.zenvaria.tv.navigation.Screen
import com.zenvaria.tv.ui.components.NewsNavigation
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.whileLooping
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The app shell's sports hosts, past profile selection: a due reminder's banner, and a score alert
 * for a followed team, the scoreboard (the app's fixed sports service) served by a local server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class SportsHostsTest {
    private val server = MockWebServer()
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun closeApp() {
        controller?.get()?.let { activity ->
            controller?.pause()?.stop()?.destroy()
            AppScreen(activity).settleAfterClose()
        }
        server.shutdown()
    }

    /** Starts the app and picks the first profile; the view model is the one the shell's host uses. */
    private fun openApp(): Triple<MainActivity, AppScreen, SportsScoreAlertViewModel> {
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        val screen = AppScreen(activity)
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        screen.click("Profile 1")
        // The sports settings are the active profile's: kept once the app has switched to it.
        screen.waitUntil("the profile's settings") {
            runBlocking { activity.profileRepository.get().getActiveProfile() }?.id == activity.profileManager.get().getProfileIdSync()
        }
        return Triple(activity, screen, ViewModelProvider(activity)[SportsScoreAlertViewModel::class.java])
    }

    @Test
    fun aDueReminderShowsItsBannerAndWatchNowPlaysItsChannelOnLiveTv() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setBody("#EXTM3U\n#EXTINF:-1 tvg-id=\"sport.uk\" group-title=\"Sport\",Sport One\nhttp://127.0.0.1/sport.ts")
        }
        server.start()
        val (activity, screen, viewModel) = openApp()
        val preferences = viewModel.preferences
        // The profile's playlist, saved the way the live TV settings save it, has the event's channel.
        val iptv = activity.iptvRepository.get()
        whileLooping { iptv.saveConfig(IptvConfig(playlists = listOf(IptvPlaylistEntry("p1", "p1", server.url("/list.m3u").toString())))) }
        val reminder = SportsReminder("e1", "Arsenal v Spurs", System.currentTimeMillis() + 30_000, listOf("c1", "p1:sport.uk"))
        whileLooping { preferences.updateReminders { it + reminder } }

        screen.waitUntil("the reminder's banner") { screen.shows("Arsenal v Spurs") }
        // Watch now asks live TV for the event's channels and opens it; the banner closes and the
        // first channel the playlist has plays (listed and on the mini player), the event watched.
        screen.click(RuntimeEnvironment.getApplication().getString(R.string.sports_reminder_watch_now))
        val navController = NewsNavigation.open.javaClass.declaredFields
            .map { field -> field.isAccessible = true; field.get(NewsNavigation.open) }
            .filterIsInstance<NavHostController>().single()
        screen.waitUntil("live TV") { navController.currentDestination?.route == Screen.Tv.route && !screen.shows("Arsenal v Spurs") }
        screen.waitUntil("the event's channel playing") { screen.labels().count { it == "Sport One" } == 2 }
        assertEquals(null, preferences.pendingSwitch.value)
        assertEquals("e1", preferences.watchingEventId.value)
    }

    @Test
    fun cancellingAReminderSavesItAsNotified() {
        val (_, screen, viewModel) = openApp()
        val preferences = viewModel.preferences
        whileLooping { preferences.updateReminders { it + SportsReminder("e2", "Chelsea v Leeds", System.currentTimeMillis() + 30_000) } }

        screen.waitUntil("the reminder's banner") { screen.shows("Chelsea v Leeds") }
        screen.click(RuntimeEnvironment.getApplication().getString(R.string.sports_reminder_cancel))
        screen.waitUntil("the banner closed") { !screen.shows("Chelsea v Leeds") }
        screen.settle()
        val stored = whileLooping { preferences.reminders.first() }
        assertEquals(listOf(true), stored.map { it.notified })
        // After a restart nothing is handled yet, and the notified reminder still stays quiet.
        assertEquals(null, stored.dueReminder(System.currentTimeMillis(), emptySet()))
    }

    @Test
    fun aFollowedTeamsGoalBetweenTwoPollsShowsAnAlert() {
        val polls = AtomicInteger()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.requestUrl?.queryParameter("scores") == null) return MockResponse().setResponseCode(404)
                val goals = if (polls.getAndIncrement() == 0) 0 else 1
                return MockResponse().setBody(
                    """{"version":1,"events":[{"id":"f1","homeTeam":"Arsenal","awayTeam":"Chelsea","status":"live",
                    "homeScore":$goals,"awayScore":0,"startsAt":${System.currentTimeMillis()},"sport":"Soccer"}]}"""
                )
            }
        }
        server.start()
        val (_, screen, viewModel) = openApp()
        viewModel.metadata.endpoint = { server.url("/sports").toString() }
        whileLooping { viewModel.preferences.toggleFollow(SportsFollow(kind = "team", name = "Arsenal")) }

        // The first poll is the baseline; a live match is polled again a minute later. The host's
        // delay runs on the coroutines' own timer, not the looper's clock, so the minute is waited out.
        screen.waitUntil("the first poll") { polls.get() == 1 }
        screen.waitUntil("the score alert", timeoutMs = 75_000) { screen.shows("Arsenal  1 \u2013 0  Chelsea") }
        assertEquals(2, polls.get())
    }
}
