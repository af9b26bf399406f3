/*
 * Checks that activating a Kids profile makes the running application add four starter rows after
 * the two default rows, exactly once, and then flag the profile. It then checks that a starter row
 * backed by a TMDB genre address is paged through the TV discover endpoint on a loopback server.
 * The test clears both DataStores, creates and activates the profile, and polls the active profile
 * until the flag is set, idling the main looper each round. It then reads the saved catalogs and
 * sends every request of the app's own OkHttp client to the MockWebServer through an interceptor.
 */
package com.zenvaria.tv.data.repository

import android.os.Looper
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.di.AppModule
import com.zenvaria.tv.flushDataStores
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's Kids starter rows: added once when a Kids profile becomes active, loaded from TMDB (on loopback). */
@RunWith(RobolectricTestRunner::class)
class KidsStarterCatalogsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        flushDataStores()
    }

    @Test
    fun aKidsProfileGetsItsStarterRowsOnceAndARowLoadsItsGenreFromTmdb() {
        val profiles = ProfileRepository(app)
        val kid = runBlocking {
            app.settingsDataStore.edit { it.clear() }
            app.profilesDataStore.edit { it.clear() }
            // An empty id is passed in, so the id that is activated and later used to read
            // catalogs comes from the returned profile.
            profiles.createProfile(Profile(id = "", name = "Kid", isKids = true, kidsAgeLevel = "LITTLE")).also { profiles.setActiveProfile(it.id) }
        }
        // The application's starter adds the rows, then marks the profile.
        val deadline = System.currentTimeMillis() + 10_000
        // Polls against a ten-second deadline; idling the main looper lets work posted to the main
        // thread run, and the 10 ms sleep leaves time for background writes.
        while (runBlocking { profiles.getActiveProfile() }?.kidsStarterRowsAdded != true) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for the starter rows" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val catalogs = CatalogRepository(app, AppModule.provideGson(), ProfileManager(app, profiles))
        val saved = runBlocking { catalogs.readCatalogsFromPrefs(kid.id, app.settingsDataStore.data.first()) }
        // The default rows stay first; each starter row is there once.
        assertEquals(listOf("trending_movies", "trending_tv", "kids_movies", "kids_shows", "kids_animated", "kids_family_shows"), saved.map { it.id })
        val shows = saved.first { it.id == KidsStarterCatalogs.ROW_SHOWS }
        assertEquals(CatalogSourceType.TMDB to "https://www.themoviedb.org/genre/10762-kids/tv", shows.sourceType to shows.sourceUrl)

        // Page 1 reports three pages, so the first load has more; the empty page 2 only answers
        // the follow-up load.
        server.enqueue(MockResponse().setBody("""{"page":1,"total_pages":3,"results":[{"id":7,"name":"Bluey"}]}"""))
        server.enqueue(MockResponse().setBody("""{"page":2,"total_pages":3,"results":[]}"""))
        server.start()
        // Only scheme, host and port are rewritten to the loopback server; path and query stay as
        // the app built them, so they can be checked below.
        val client = AppModule.provideOkHttpClient().newBuilder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().url(chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()).build())
        }.build()
        val media = MediaRepository(AppModule.provideTmdbApi(client, AppModule.provideGson()))
        val first = runBlocking { media.loadCustomCatalogPage(shows, 0, 20) }
        assertEquals(listOf(7 to MediaType.TV), first.items.map { it.id to it.mediaType })
        // Offset 0 with limit 20 maps to page 1, total_pages 3 means more pages follow, and the
        // next offset is 0 + 20 = 20.
        assertEquals(true to 20, first.hasMore to first.nextOffset)
        // The genre id 10762 is the leading number of the "10762-kids" segment in the row's source
        // URL, and a tv address sends the request to the TV discover path.
        assertEquals("10762", server.takeRequest().requestUrl!!.let { assertEquals("/3/discover/tv", it.encodedPath); it.queryParameter("with_genres") })
        // The next page starts at the offset the first gave; an address that names no genre asks nothing.
        runBlocking { media.loadCustomCatalogPage(shows, 20, 20) }
        // Offset 20 with limit 20 becomes page 2.
        assertEquals("2", server.takeRequest().requestUrl!!.queryParameter("page"))
        assertEquals(emptyList<Any>(), runBlocking { media.loadCustomCatalogPage(shows.copy(sourceUrl = "https://www.themoviedb.org/movie"), 0, 20) }.items)
        // Two requests in all: the movie address with no genre segment sent none.
        assertEquals(2, server.requestCount)
    }
}
