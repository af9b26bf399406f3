/*
 * Drives LauncherContinueWatchingRepository with a TraktRepository whose Trakt and TMDB APIs both
 * point at a loopback server that answers 404 to everything. It inspects the inserts and deletes
 * on the Watch Next table that Robolectric's shadow content resolver records. Two local continue
 * watching entries are saved, and a refresh on the default phone configuration must publish
 * nothing. After the package manager is switched to leanback without touchscreen, a refresh must
 * publish both entries as episode and movie programs with resume position, content poster URIs and
 * launch intents that parse back into requests.
 */
package com.zenvaria.tv.data.repository

import android.content.Intent
import android.content.pm.PackageManager
import android.media.tv.TvContract.WatchNextPrograms
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.api.TraktApi
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.traktDataStore
import com.zenvaria.tv.whileLooping
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The launcher's Watch Next row mirrors the profile's continue watching list, on a TV only. */
@RunWith(RobolectricTestRunner::class)
class LauncherContinueWatchingRepositoryTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun continueWatchingBecomesWatchNextProgramsThatOpenTheTitle() {
        // TMDB answers nothing, so the stored entries are published as they are.
        server.dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) = MockResponse().setResponseCode(404)
        }
        // Both APIs share the one loopback base URL and a plain OkHttpClient, so every call lands
        // on the 404 dispatcher.
        fun retrofit() = Retrofit.Builder().baseUrl(server.url("/")).client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(Gson())).build()
        val profiles = ProfileManager(app, ProfileRepository(app))
        val traktApi = retrofit().create(TraktApi::class.java)
        val trakt = TraktRepository(traktApi, retrofit().create(TmdbApi::class.java), profiles, TraktSession(app, profiles, traktApi))
        val repository = LauncherContinueWatchingRepository(app, trakt, LauncherArtworkRepository(app))
        runBlocking {
            app.traktDataStore.edit { it.clear() }
            app.profilesDataStore.edit { it.clear() }
            trakt.saveLocalContinueWatching(MediaType.MOVIE, 11, "Dune", null, null, null, null, episodeTitle = null,
                progressPercent = 40, positionSeconds = 1200, durationSeconds = 3000)
            // The short pause keeps the two saves from sharing a timestamp; the later save, Dark,
            // is published first.
            Thread.sleep(2)
            trakt.saveLocalContinueWatching(MediaType.TV, 22, "Dark", null, null, 1, 2, episodeTitle = "Lies",
                progressPercent = 10, positionSeconds = 300, durationSeconds = 3000)
        }
        val resolver = shadowOf(app.contentResolver)
        // Only inserts into the Watch Next URI count, and the shadow keeps every recorded
        // statement, so each call returns the whole history.
        fun published() = resolver.insertStatements.filter { it.uri == WatchNextPrograms.CONTENT_URI }.map { it.contentValues }

        // A phone has no Watch Next row.
        whileLooping { repository.refreshForCurrentProfile() }
        assertTrue(published().isEmpty())

        // Leanback on and touchscreen off make the next refresh treat the device as a TV.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false)
        whileLooping { repository.refreshForCurrentProfile() }
        val programs = published()
        assertEquals(listOf("Dark", "Dune"), programs.map { it.getAsString(WatchNextPrograms.COLUMN_TITLE) })
        assertEquals(listOf(WatchNextPrograms.TYPE_TV_EPISODE, WatchNextPrograms.TYPE_MOVIE), programs.map { it.getAsInteger(WatchNextPrograms.COLUMN_TYPE) })
        // The 1200 seconds saved as the position become 1,200,000 milliseconds.
        assertEquals(1_200_000, programs[1].getAsInteger(WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS))
        // TMDB answered 404, so the posters are the rendered launcher artwork served as content
        // URIs.
        assertTrue(programs.all { it.getAsString(WatchNextPrograms.COLUMN_POSTER_ART_URI).startsWith("content://") })
        // Each program's intent opens its title at the episode to resume.
        val requests = programs.map {
            // The intent column holds an intent URI in URI_INTENT_SCHEME form, which is parsed
            // back here.
            LauncherContinueWatchingRequest.fromIntent(Intent.parseUri(it.getAsString(WatchNextPrograms.COLUMN_INTENT_URI), Intent.URI_INTENT_SCHEME))
        }
        // The episode request carries season 1 and episode 2, and the movie request has neither;
        // the phone refresh deleted nothing, so the single Watch Next delete checked next comes
        // from the TV refresh.
        assertEquals(listOf(LauncherContinueWatchingRequest(MediaType.TV, 22, 1, 2), LauncherContinueWatchingRequest(MediaType.MOVIE, 11)), requests)
        // A refresh replaces the app's earlier programs.
        assertEquals(1, resolver.deleteStatements.count { it.uri == WatchNextPrograms.CONTENT_URI })
    }
}
