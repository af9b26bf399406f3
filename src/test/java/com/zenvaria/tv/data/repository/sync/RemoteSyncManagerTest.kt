package com.zenvaria.tv.data.repository.sync

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrRemoteProvider
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrRepository
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A tracker chosen and written to, but not signed in, is neither written nor read. */
@RunWith(RobolectricTestRunner::class)
class RemoteSyncManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun aTrackerThatIsNotSignedInIsLeftAlone() = runBlocking {
        context.settingsDataStore.edit { it.clear() }
        context.getSharedPreferences("wetrakr_device_sessions", Context.MODE_PRIVATE).edit().clear().commit()
        val profiles = ProfileManager(context, ProfileRepository(context))
        val store = SyncProviderStore(context, profiles)
        val manager = RemoteSyncManager(store, WeTrakrRemoteProvider(WeTrakrRepository(context, profiles)))
        store.onProviderConnected(SyncProvider.WETRAKR)

        assertFalse(manager.addToWatchlist(MediaType.MOVIE, 603))
        assertFalse(manager.dismissContinueWatching(MediaType.TV, 1399, 1, 2))
        manager.scrobbleStart(MediaType.MOVIE, 603, 10f, null, null, false)

        assertEquals(RemoteSyncManager.WatchlistResult(connected = false, items = null), manager.getWatchlist())
        assertTrue(manager.getContinueWatching().isEmpty())
        assertTrue(manager.getWatchedMovies().isEmpty())
    }
}
