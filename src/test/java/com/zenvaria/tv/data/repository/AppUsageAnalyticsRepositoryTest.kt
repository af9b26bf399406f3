/*
 * Tests AppUsageAnalyticsRepository on the real settings DataStore under Robolectric, with a real
 * AuthRepository whose sign-in check gates the app-open record. Before each test both analytics
 * keys are removed, so ids and timestamps from earlier tests cannot leak in, and flushDataStores
 * runs afterwards. The flow under test is recordAppOpen waiting on checkAuthState, then writing
 * the install id and send time that getOrCreateInstallId reads back.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.di.AppModule
import com.zenvaria.tv.flushDataStores
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** App usage analytics, kept on the device: the install id and the app-open record. */
@RunWith(RobolectricTestRunner::class)
class AppUsageAnalyticsRepositoryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val auth = AuthRepository(app, AppModule.provideOkHttpClient())
    private val repository = AppUsageAnalyticsRepository(app, auth)

    @Before
    fun clear() = runBlocking<Unit> {
        app.settingsDataStore.edit {
            it.remove(AppUsageAnalyticsRepository.INSTALL_ID_KEY)
            it.remove(AppUsageAnalyticsRepository.LAST_APP_OPEN_SENT_AT_KEY)
        }
    }

    @After
    fun flush() = flushDataStores()

    @Test
    fun anAppOpenWaitsForTheSignInCheckThenKeepsOneInstallId() = runBlocking {
        val before = System.currentTimeMillis()
        // Started on Dispatchers.Default so it can wait while this coroutine goes on to run the
        // sign-in check.
        val open = async(Dispatchers.Default) { repository.recordAppOpen() }
        // After 200 ms the record must still be pending, which shows it waits for the sign-in
        // check rather than for time to pass.
        delay(200)
        assertFalse(open.isCompleted)

        auth.checkAuthState()
        // The 10 s timeout turns a wait that never resumes into a failure instead of a hang.
        withTimeout(10_000) { open.await() }

        val prefs = app.settingsDataStore.data.first()
        val id = prefs[AppUsageAnalyticsRepository.INSTALL_ID_KEY]
        assertTrue(!id.isNullOrBlank())
        // The send time is at least the instant captured before the call.
        assertTrue((prefs[AppUsageAnalyticsRepository.LAST_APP_OPEN_SENT_AT_KEY] ?: 0L) >= before)
        // A later call returns the stored id rather than making a new one.
        assertEquals(id, repository.getOrCreateInstallId())
    }

    @Test
    fun aBlankStoredInstallIdIsReplaced() = runBlocking {
        // A stored blank id counts as missing: a new id is returned and written back.
        app.settingsDataStore.edit { it[AppUsageAnalyticsRepository.INSTALL_ID_KEY] = " " }

        val id = repository.getOrCreateInstallId()

        assertNotEquals(" ", id)
        assertEquals(id, app.settingsDataStore.data.first()[AppUsageAnalyticsRepository.INSTALL_ID_KEY])
    }
}
