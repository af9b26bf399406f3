/*
 * Checks RemoteSyncManager with WeTrakr as the chosen tracker, both without a stored sign-in and
 * with one pointed at a loopback server. SyncProviderStore records which provider is connected.
 * WeTrakrRepository reads its session from the "wetrakr_device_sessions" preferences and its API
 * address from settingsDataStore. The first test shows that choosing the provider is not enough
 * without a session. The second builds continue-watching from four tracking lists and checks which
 * titles are kept, their order and their progress.
 */
package com.zenvaria.tv.data.repository.sync

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrRemoteProvider
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrRepository
import com.zenvaria.tv.data.repository.wetrakr.Grant
import com.zenvaria.tv.data.repository.wetrakr.WETRAKR_API_URL_KEY
import com.zenvaria.tv.util.SecureStorage
import com.google.gson.Gson
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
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
        // With the session preferences cleared, no grant exists for any profile.
        context.getSharedPreferences("wetrakr_device_sessions", Context.MODE_PRIVATE).edit().clear().commit()
        val profiles = ProfileManager(context, ProfileRepository(context))
        val store = SyncProviderStore(context, profiles)
        val manager = RemoteSyncManager(store, WeTrakrRemoteProvider(WeTrakrRepository(context, profiles)))
        // The provider is marked as chosen, while the repository still has no grant.
        store.onProviderConnected(SyncProvider.WETRAKR)

        // Writes report false instead of throwing, and the scrobble call must simply return.
        assertFalse(manager.addToWatchlist(MediaType.MOVIE, 603))
        assertFalse(manager.dismissContinueWatching(MediaType.TV, 1399, 1, 2))
        manager.scrobbleStart(MediaType.MOVIE, 603, 10f, null, null, false)

        // Reads report not connected, with null items rather than an empty list.
        assertEquals(RemoteSyncManager.WatchlistResult(connected = false, items = null), manager.getWatchlist())
        assertTrue(manager.getContinueWatching().isEmpty())
        assertTrue(manager.getWatchedMovies().isEmpty())
    }

    @Test
    fun weTrakrContinueWatchingHoldsPausedTitlesAndAiredNextEpisodesNewestFirst() = runBlocking {
        context.settingsDataStore.edit { it.clear() }
        val profiles = ProfileManager(context, ProfileRepository(context))
        // Keys are paths after the /sync/tracking/ prefix, and any other path answers an empty
        // array.
        val rows = mapOf(
            "watched/movies" to """[{"type":"movie","ids":{"tmdb":11}}]""",
            "watched/episodes" to """[{"show":{"ids":{"tmdb":33}},"season_number":1,"number":1}]""",
            "playing/all" to """[
                {"type":"movie","ids":{"tmdb":11},"title":"Seen","playback":{"progress_percent":"50"}},
                {"type":"movie","ids":{"tmdb":12},"title":"Nearly done","playback":{"progress_percent":"95"}},
                {"type":"movie","ids":{"tmdb":13},"title":"Heat","playback":{"progress_percent":"40.7","runtime_seconds":6000,"tracked_at":"2024-05-02T00:00:00Z"}},
                {"type":"episode","season_number":1,"number":2,"show":{"ids":{"tmdb":22},"title":"S"},"playback":{"progress_percent":"30","tracked_at":"2024-05-03T00:00:00Z"}}]""",
            "watching/shows" to """[
                {"type":"show","ids":{"tmdb":22},"title":"S","next_watching_episode":{"season_number":1,"number":3,"air_date":"2020-01-01"}},
                {"type":"show","ids":{"tmdb":33},"title":"Seen show","next_watching_episode":{"season_number":1,"number":1,"air_date":"2020-01-01"}},
                {"type":"show","ids":{"tmdb":44},"title":"Next","tracked_at":"2024-05-04T00:00:00Z","next_watching_episode":{"season_number":2,"number":1,"air_date":"2020-01-01"}},
                {"type":"show","ids":{"tmdb":55},"title":"Later","next_watching_episode":{"season_number":1,"number":1,"air_date":"2999-01-01"}}]"""
        )
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // encodedPath excludes the query, so query parameters do not affect the lookup.
                val path = request.requestUrl!!.encodedPath.removePrefix("/sync/tracking/")
                // Any request without the grant's token gets 401, so a correct result also proves
                // the token was sent.
                return if (request.getHeader("Authorization") != "Bearer access-token") MockResponse().setResponseCode(401)
                else MockResponse().setBody(rows[path] ?: "[]")
            }
        }
        server.start()
        try {
            // A signed-in WeTrakr session, its API at the address the setting gives.
            context.settingsDataStore.edit { it[WETRAKR_API_URL_KEY] = server.url("/").toString() }
            val hour = 3_600_000L
            // Both millisecond timestamps lie one hour after now.
            val grant = Grant("access-token", "refresh-token", System.currentTimeMillis() + hour, System.currentTimeMillis() + hour, "c1")
            // The grant is stored as encrypted JSON under the current profile id, which is where
            // the repository reads it.
            context.getSharedPreferences("wetrakr_device_sessions", Context.MODE_PRIVATE).edit()
                .putString(profiles.getProfileIdSync(), SecureStorage.encrypt(Gson().toJson(grant), "arvio_wetrakr_grant")).commit()
            val store = SyncProviderStore(context, profiles)
            val manager = RemoteSyncManager(store, WeTrakrRemoteProvider(WeTrakrRepository(context, profiles)))
            store.onProviderConnected(SyncProvider.WETRAKR)

            val items = manager.getContinueWatching()

            // Watched titles, a nearly finished movie, the next episode of a show already paused
            // and one not aired yet stay out.
            assertEquals(listOf(44 to 1, 22 to 2, 13 to null), items.map { it.id to it.episode })
            // The up-next item has progress 0, and 40.7 percent becomes 40, dropping the fraction.
            assertEquals(listOf(0, 30, 40), items.map { it.progress })
            assertTrue(items[0].isUpNext)
            // 40 percent of a 6000-second runtime gives 2400 seconds, computed from the truncated
            // 40 rather than 40.7.
            assertEquals(2400L, items[2].resumePositionSeconds)
        } finally {
            // Cleanup runs even when an assertion fails, so the server stops and the stored grant
            // does not leak into other tests.
            server.shutdown()
            context.getSharedPreferences("wetrakr_device_sessions", Context.MODE_PRIVATE).edit().clear().commit()
        }
    }
}
