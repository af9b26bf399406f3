/*
 * Starts the real application and its dependency graph under Robolectric, and drives
 * MainActivity's profile selection screen through AppScreen. Results are read back through the
 * activity's own ProfileRepository and idle-return coordinator. Each test begins with cleared
 * profile and settings stores and builds the activity through start, which records the controller.
 * closeApp later takes that controller through pause, stop and destroy. Tests wait until a label
 * shows, click by label, settle, and then assert on what the repository stored.
 */
package com.zenvaria.tv

import android.widget.EditText
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.util.SKIP_PROFILE_SELECTION_KEY
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The program from its start: the real application and Hilt graph, MainActivity, and the profile
 * selection screen it opens on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class ProgramStartTest {

    /** The data stores outlive a test in this JVM; each test starts from a fresh install. */
    @Before
    fun freshInstall() {
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
        }
    }

    /**
     * Set only by start. In a test that never calls start it stays null, and closeApp returns at
     * once.
     */
    private var controller: ActivityController<MainActivity>? = null

    private fun start(): Pair<MainActivity, AppScreen> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        return activity to AppScreen(activity)
    }

    /** Closes the app, so nothing of it runs on into the next test. */
    @After
    fun closeApp() {
        val activity = controller?.get() ?: return
        controller?.pause()?.stop()?.destroy()
        AppScreen(activity).settleAfterClose()
    }

    /**
     * Reads the repository from the activity's own field, so assertions see the same store the
     * screens write to.
     */
    private fun MainActivity.repository(): ProfileRepository = profileRepository.get()

    @Test
    fun comingBackAfterAnIdleHourPullsTheLatestProgressOnce() {
        val (activity, screen) = start()
        val coordinator = activity.idleReturnCoordinator.get()
        // Both counters are captured before any pause. The test checks differences from them,
        // never absolute values.
        val returns = coordinator.idleReturns.value
        val pulls = coordinator.syncCompleted.value

        // Away for less than the hour: nothing to pull.
        controller!!.pause()
        // The clock moves while the activity is paused. 59 minutes is under the hour, so this
        // resume must not count a return; the 61 minutes below must raise idleReturns by exactly
        // one.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(59))
        controller!!.resume()
        assertEquals(returns, coordinator.idleReturns.value)

        controller!!.pause()
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(61))
        controller!!.resume()
        assertEquals(returns + 1, coordinator.idleReturns.value)
        // With no cloud account the pull ends at once; a key press right after is no new return.
        screen.waitUntil("the pull") { coordinator.syncCompleted.value == pulls + 1 }
        // A D-pad press right after the pull must leave the return count where it was.
        activity.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_DOWN))
        assertEquals(returns + 1, coordinator.idleReturns.value)
    }

    /**
     * runBlocking makes the suspending read synchronous on the test thread, so it can sit inside
     * waitUntil conditions and assertions.
     */
    private fun MainActivity.activeProfile(): Profile? = runBlocking { repository().getActiveProfile() }

    @Test
    fun startsOnProfileSelectionWithTheFirstProfile() {
        val (activity, screen) = start()
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        assertTrue(screen.shows(activity.getString(R.string.whos_watching)))
        // A fresh install holds exactly one profile, Profile 1.
        assertEquals(listOf("Profile 1"), runBlocking { activity.repository().getProfiles() }.map { it.name })
        // Nobody is picked until someone chooses.
        assertNull(activity.activeProfile())
    }

    @Test
    fun createdProfileIsPickedAndBecomesActive() {
        val (activity, screen) = start()
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }

        screen.click(activity.getString(R.string.add_profile))
        screen.waitUntil("the name field") { screen.view(EditText::class.java) != null }
        // The name is typed straight into the field, and the settle lets the screen take it up
        // before Save is clicked.
        screen.view(EditText::class.java)!!.setText("Ana")
        screen.settle()
        screen.click(activity.getString(R.string.save))
        screen.waitUntil("the new profile") { screen.shows("Ana") }

        screen.click("Ana")
        screen.waitUntil("Ana to become active") { activity.activeProfile()?.name == "Ana" }
        // A lastUsedAt above zero shows that picking the profile stamped a use time.
        assertTrue(activity.activeProfile()!!.lastUsedAt > 0L)
    }

    @Test
    fun lockedProfileAsksForItsPinAndRefusesAWrongOne() {
        val (activity, screen) = start()
        // The locked profile, with PIN 1234, is written through the repository while the screen is
        // already up, so the screen has to show it without being restarted.
        whileLooping { activity.repository().createProfile(Profile(id = "", name = "Locked", isLocked = true, pin = "1234")) }
        screen.waitUntil("the locked profile") { screen.shows("Locked") }

        screen.click("Locked")
        val prompt = activity.getString(R.string.profile_enter_pin)
        screen.waitUntil("the PIN prompt") { screen.shows(prompt) }
        // Keypad digits are clicked by their labels. 9999 is not 1234, so no profile becomes
        // active and the prompt stays open for another try, which then uses the right PIN.
        listOf("9", "9", "9", "9").forEach(screen::click)
        screen.click(activity.getString(R.string.confirm))
        val wrongPin = activity.getString(R.string.profile_pin_invalid)
        screen.waitUntil("the wrong PIN error") { screen.shows(wrongPin) }
        screen.settle()
        assertNull(activity.activeProfile())
        assertTrue(screen.shows(prompt))

        listOf("1", "2", "3", "4").forEach(screen::click)
        screen.click(activity.getString(R.string.confirm))
        screen.waitUntil("the locked profile to become active") { activity.activeProfile()?.name == "Locked" }
        assertFalse(screen.shows(prompt))
    }

    @Test
    fun pinSetupThatDoesNotMatchLeavesTheProfileUnlocked() {
        val (activity, screen) = start()
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }

        screen.click(activity.getString(R.string.manage_profiles))
        screen.settle()
        screen.click("Profile 1")
        screen.waitUntil("the edit dialog") { screen.shows(activity.getString(R.string.profile_set_pin)) }
        screen.click(activity.getString(R.string.profile_set_pin))
        // The keypad counts as open once exactly one label reads 1, so each digit click below has
        // a single target.
        screen.waitUntil("the PIN setup") { screen.labels().count { it == "1" } == 1 }
        listOf("1", "2", "3", "4").forEach(screen::click)
        screen.click(activity.getString(R.string.confirm))
        screen.waitUntil("the confirmation step") { screen.shows(activity.getString(R.string.profile_confirm_pin)) }
        // 4321 does not confirm 1234. The setup ends in a mismatch, and the single profile keeps
        // no lock and no PIN.
        listOf("4", "3", "2", "1").forEach(screen::click)
        screen.click(activity.getString(R.string.confirm))
        screen.waitUntil("the mismatch error") { screen.shows(activity.getString(R.string.profile_pin_mismatch)) }
        screen.settle()

        val profile = runBlocking { activity.repository().getProfiles() }.single()
        assertFalse(profile.isLocked)
        assertNull(profile.pin)
    }

    @Test
    fun skippingSelectionPicksTheMostRecentlyUsedProfile() {
        val app = RuntimeEnvironment.getApplication()
        // A separate ProfileRepository on the application fills the same data store before the
        // activity exists, so the activity starts with this state.
        val repository = ProfileRepository(app)
        runBlocking {
            val older = repository.createProfile(Profile(id = "", name = "Older"))
            val recent = repository.createProfile(Profile(id = "", name = "Recent"))
            repository.setActiveProfile(older.id)
            // The sleep keeps the two activations apart in time, so Recent carries the later use
            // stamp. Clearing the active profile afterwards leaves recency as the only thing that
            // decides.
            Thread.sleep(10)
            repository.setActiveProfile(recent.id)
            repository.clearActiveProfile()
            // With selection skipped, starting the app must activate the most recently used
            // profile without the picker being answered.
            app.settingsDataStore.edit { it[SKIP_PROFILE_SELECTION_KEY] = true }
        }
        val (activity, screen) = start()
        screen.waitUntil("a profile to become active") { activity.activeProfile() != null }
        assertEquals("Recent", activity.activeProfile()!!.name)
    }
}
