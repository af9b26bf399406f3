/*
 * Exercises SyncProviderStore against real Robolectric DataStores, reading raw keys back through
 * the store's key helpers to check what was actually persisted. Each test starts from empty
 * settings, tracker and profile stores, so every value seen was written by the store during that
 * test. The tests cover tracker selection and write targets per profile, MDBList API key and OAuth
 * replacement with a compare-and-set guard, the MDBList reconnect flag, Simkl watermark cleanup,
 * and timestamp-driven export and import of a profile's choices.
 */
package com.zenvaria.tv.data.repository.sync

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.util.traktDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Which tracker a profile reads and writes, and the MDBList and Simkl credentials it keeps. */
@RunWith(RobolectricTestRunner::class)
class SyncProviderStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var store: SyncProviderStore

    @Before
    fun setUp() = runBlocking {
        // All three stores are cleared before the store is built, so defaults such as NONE and
        // null write flags come from the store and not from an earlier test.
        context.settingsDataStore.edit { it.clear() }
        context.traktDataStore.edit { it.clear() }
        context.profilesDataStore.edit { it.clear() }
        store = SyncProviderStore(context, ProfileManager(context, ProfileRepository(context)))
    }

    @Test
    fun connectingAProviderMakesItTheTrackerAndAWriteTarget() = runBlocking {
        // WETRAKR is connected first. Connecting TRAKT afterwards adds Trakt as a write target,
        // but the assertions expect WETRAKR to stay the tracker.
        store.onProviderConnected(SyncProvider.WETRAKR, "p1")
        store.onProviderConnected(SyncProvider.TRAKT, "p1")

        val connected = store.getTrackingPreferences("p1")
        assertEquals(SyncProvider.WETRAKR, connected.provider)
        assertEquals(true, connected.writeToWeTrakr)
        assertEquals(true, connected.writeToTrakt)
        // Null here means Simkl was never chosen either way, which is different from an explicit
        // false.
        assertNull(connected.writeToSimkl)
        assertEquals(TrackingReadMode.AUTO, connected.watchedReadMode)
        // Profile p2 was never touched, so its preferences fall back to NONE; settings are kept
        // per profile id.
        assertEquals(SyncProvider.NONE, store.getTrackingPreferences("p2").provider)

        // Disconnecting the tracker resets the provider to NONE and turns off only its own write
        // flag; Trakt's flag survives.
        store.onProviderDisconnected(SyncProvider.WETRAKR, "p1")

        val after = store.getTrackingPreferences("p1")
        assertEquals(SyncProvider.NONE, after.provider)
        assertEquals(false, after.writeToWeTrakr)
        assertEquals(true, after.writeToTrakt)
        // Every change to tracking preferences also stamps a positive update time, which export
        // and import compare later.
        assertTrue(context.settingsDataStore.data.first()[store.trackingUpdatedAtKeyFor("p1")]!! > 0L)
    }

    @Test
    fun oauthTokensReplaceTheApiKeyOnlyWhileTheExpectedCredentialIsStored() = runBlocking {
        // Leading and trailing whitespace is trimmed before the key is saved.
        store.setMdbListApiKey("  key-1 ", "p1")
        assertEquals("key-1", context.traktDataStore.data.first()[store.mdbListKeyFor("p1")])

        // Without an expected credential the write is unconditional and returns true.
        assertTrue(store.setMdbListOAuthTokens("access-1", "refresh-1", 100L, profileId = "p1"))
        val stale = SyncProviderStore.MdbListCredential.OAuth("access-0", "refresh-0", 50L)
        // The expected credential does not match what is stored, so the call returns false and
        // stores nothing; access-1 stays in place.
        assertFalse(store.setMdbListOAuthTokens("access-2", "refresh-2", 200L, expected = stale, profileId = "p1"))
        val current = SyncProviderStore.MdbListCredential.OAuth("access-1", "refresh-1", 100L)
        // Null refresh token and expiry remove those keys instead of keeping the old values, as
        // the assertions below show.
        assertTrue(store.setMdbListOAuthTokens("access-3", null, null, expected = current, profileId = "p1"))

        val credentials = context.traktDataStore.data.first()
        assertEquals("access-3", credentials[store.mdbListAccessTokenKeyFor("p1")])
        assertNull(credentials[store.mdbListRefreshTokenKeyFor("p1")])
        assertNull(credentials[store.mdbListTokenExpiresAtKeyFor("p1")])
        // Once OAuth tokens are stored, the plain API key for that profile is gone.
        assertNull(credentials[store.mdbListKeyFor("p1")])
    }

    @Test
    fun theConnectionShowsARejectedCredentialUntilANewOneIsStored() = runBlocking {
        // The profiles store is cleared again so the active profile resolves to "default", which
        // the mdbListConnection flow reports on.
        context.profilesDataStore.edit { it.clear() }
        store.setMdbListApiKey("key-1", "default")
        // Setting the reconnect flag directly simulates a credential that was rejected.
        context.traktDataStore.edit { it[store.mdbListReconnectKeyFor("default")] = true }
        assertEquals(MdbListConnection("default", true, true), store.mdbListConnection.first())

        store.setMdbListApiKey("key-2", "default")
        // Saving any new key clears the reconnect flag while the connection stays on.
        assertEquals(MdbListConnection("default", true, false), store.mdbListConnection.first())

        store.clearAllMdbListCredentials(listOf("default"))
        assertEquals(MdbListConnection("default", false, false), store.mdbListConnection.first())
    }

    @Test
    fun clearingTheSimklTokenDropsThatProfilesWatermarkOnly() = runBlocking {
        // Watermarks are kept separately per profile.
        store.setSimklWatermark(" 2024-01-01 ", "p1")
        store.setSimklWatermark("2024-02-02", "p2")
        // A blank access token counts as clearing Simkl for p1, and it takes only p1's watermark
        // with it.
        store.setSimklAccessToken(" ", "p1")

        val credentials = context.traktDataStore.data.first()
        assertNull(credentials[store.simklWatermarkKeyFor("p1")])
        assertEquals("2024-02-02", credentials[store.simklWatermarkKeyFor("p2")])
    }

    @Test
    fun importTakesOnlyWhatChangedLaterThanTheLocalCopy() = runBlocking {
        store.setProvider(SyncProvider.TRAKT, "p1")
        store.setMdbListApiKey("local-key", "p1")
        // Exporting the local copy yields the timestamps the import below is measured against.
        val local = store.exportForProfiles(listOf("p1")).getValue("p1")

        // Each part of a selection is judged by its own timestamp. For p1 the provider is 1 ms
        // older than local and is ignored, while the MDBList credential is 1 ms newer and replaces
        // the local key. Profile p2 has no local data, so its cloud values are taken.
        store.importForProfiles(
            mapOf(
                "p1" to SyncProviderStore.ProfileSyncSelection(
                    provider = SyncProvider.SIMKL,
                    updatedAt = local.updatedAt!! - 1,
                    mdbListApiKey = "cloud-key",
                    mdbListCredentialUpdatedAt = local.mdbListCredentialUpdatedAt!! + 1
                ),
                "p2" to SyncProviderStore.ProfileSyncSelection(provider = SyncProvider.NONE, writeToSimkl = true, updatedAt = 5L)
            )
        )

        assertEquals(SyncProvider.TRAKT, store.getTrackingPreferences("p1").provider)
        assertEquals("cloud-key", context.traktDataStore.data.first()[store.mdbListKeyFor("p1")])
        assertEquals(true, store.getTrackingPreferences("p2").writeToSimkl)
    }

    @Test
    fun exportStampsChoicesStoredWithoutATime() = runBlocking {
        // A provider written straight to settings with no update time, as older stored data would
        // look.
        context.settingsDataStore.edit { it[store.providerKeyFor("old")] = SyncProvider.SIMKL.toStorage() }

        // "empty" has nothing stored at all.
        val selection = store.exportForProfiles(listOf("old", "empty"))

        val stamp = selection.getValue("old").updatedAt
        assertEquals(SyncProvider.SIMKL, selection.getValue("old").provider)
        // Export writes the stamp it invents back to settings, so later exports and imports see
        // the same time.
        assertEquals(stamp, context.settingsDataStore.data.first()[store.trackingUpdatedAtKeyFor("old")])
        // A profile with no stored choice gets no stamp, which means it never outranks incoming
        // data on import.
        assertNull(selection.getValue("empty").updatedAt)
    }
}
