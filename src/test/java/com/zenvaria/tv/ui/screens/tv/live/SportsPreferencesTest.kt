/*
 * Exercises SportsPreferencesRepository through the score-alert view model of a freshly started
 * MainActivity. start clears the profile and settings stores before launch and waits for "Profile
 * 1", so each test begins with no follows, reminders or channel memory. The tests write through
 * the repository's suspend calls inside runBlocking, so each write finishes before the next
 * starts. They read back through the first() value of each flow. stop destroys the activity and
 * then settles the screen.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.lifecycle.ViewModelProvider
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.data.model.SportsFollow
import com.zenvaria.tv.data.model.SportsReminder
import com.zenvaria.tv.data.repository.SportsPreferencesRepository
import com.zenvaria.tv.data.repository.SportsSwitchRequest
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.ZenvariaApplication
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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

/** Followed teams, reminders and channel memory, through the score-alert view model of the running app. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class SportsPreferencesTest {
    /**
     * Both lateinit fields are set in start before any test body runs.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var preferences: SportsPreferencesRepository

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
        }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The start settles (its first profile written) before the test goes on.
        AppScreen(controller.get()).run { waitUntil("the first profile") { shows("Profile 1") } }
        // The activity is the ViewModelProvider owner, so this is the repository the running app
        // uses.
        preferences = ViewModelProvider(controller.get())[SportsScoreAlertViewModel::class.java].preferences
    }

    @After
    fun stop() {
        // Tears the activity down through pause, stop and destroy, in lifecycle order.
        controller.pause().stop().destroy()
        AppScreen(controller.get()).settleAfterClose()
    }

    @Test
    fun `a followed team and a reminder are kept for the profile, and score alerts can be turned off`() = runBlocking {
        // Stored with its sportKey. The read-back at the end compares the whole object.
        val team = SportsFollow(kind = "team", name = "Arsenal FC", sportKey = "FOOTBALL")
        val reminder = SportsReminder(eventId = "e1", title = "Arsenal v Spurs", startsAt = 1_000L, channelIds = listOf("c1"))

        preferences.toggleFollow(team)
        preferences.updateReminders { it + reminder }
        // Score alerts are on by default. This turns them off, so the assertion below sees the
        // stored value.
        preferences.setScoreAlerts(false)

        // Exactly one follow: the toggle added it once.
        assertEquals(listOf(team), preferences.follows.first())
        assertEquals(listOf(reminder), preferences.reminders.first())
        assertFalse(preferences.scoreAlerts.first())
    }

    @Test
    fun `following again unfollows, bad reminders are dropped, and channel memory keeps the newest sixty`() = runBlocking {
        val team = SportsFollow(kind = "team", name = "Arsenal")
        preferences.toggleFollow(team)
        // Toggling "Arsenal FC" after "Arsenal" leaves no team follow, so the two names count as
        // the same follow and the second toggle removes it.
        preferences.toggleFollow(SportsFollow(kind = "team", name = "Arsenal FC"))
        // A player follow toggled once is not kept either: the follows end empty.
        preferences.toggleFollow(SportsFollow(kind = "player", name = "Saka"))
        // A reminder with a blank eventId is dropped, so the replaced list is empty.
        preferences.updateReminders { listOf(SportsReminder(eventId = "", title = "x", startsAt = 5L)) }

        (1..61).forEach { preferences.rememberChannel(listOf("fixture$it"), "channel$it") }
        // A blank channel id is ignored: fixture61 still maps to "channel61".
        preferences.rememberChannel(listOf("fixture61"), " ")
        val memory = preferences.channelMemory.first()

        assertEquals(emptyList<SportsFollow>(), preferences.follows.first())
        assertEquals(emptyList<SportsReminder>(), preferences.reminders.first())
        assertEquals(60, memory.size)
        assertEquals("channel61", memory["fixture61"])
        // fixture1 was the oldest entry, so it is the one evicted: 61 written leaves 60.
        assertNull(memory["fixture1"])

        val switch = SportsSwitchRequest(eventId = "e1", title = "t", channelIds = listOf("c1"))
        preferences.requestSwitch(switch)
        // consumeSwitch hands the request back once and then clears it.
        assertEquals(switch, preferences.consumeSwitch())
        assertNull(preferences.consumeSwitch())
        // Still true, because this test never called setScoreAlerts.
        assertTrue(preferences.scoreAlerts.first())
    }
}
