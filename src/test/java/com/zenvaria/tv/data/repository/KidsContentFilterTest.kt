/*
 * Runs `KidsContentFilter` over the real profile and catalog repositories. The active profile is a
 * Kids profile, and TMDB answers come from a loopback server that counts requests per path.
 * `setUp` clears both data stores, creates and activates the Kids profile, and wires a Retrofit
 * `TmdbApi` to the server. The filter's state fills in the background, so `awaitState` pumps the
 * main looper until the state meets a condition. The tests check that unknown ages hide titles
 * until looked up, that known ages are not fetched twice, and that failed lookups are retried.
 * They also cover how approved catalogs, the parent PIN and a non-Kids profile change the answer.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import android.os.Looper
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.R
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.di.AppModule
import com.zenvaria.tv.flushDataStores
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Kids mode over the real repositories: the active profile is a Kids profile (ages up to 7), and
 * TMDB (on loopback) serves the titles' certifications.
 */
@RunWith(RobolectricTestRunner::class)
class KidsContentFilterTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Request counts per path. These let tests prove a cached age is not fetched again, and a
     * failed one is.
     */
    private val requests = ConcurrentHashMap<String, AtomicInteger>()
    private lateinit var profiles: ProfileRepository
    private lateinit var catalogs: CatalogRepository
    private lateinit var filter: KidsContentFilter
    private lateinit var kid: Profile

    @Before
    fun setUp() = runBlocking {
        // Port 0 takes any free port, and the server binds to loopback only.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl!!.encodedPath
                requests.getOrPut(path) { AtomicInteger() }.incrementAndGet()
                // Any other path, such as movie 9, gets a 500, which is how a failed lookup is
                // simulated.
                return when (path) {
                    "/movie/1/release_dates" -> dates("""{"certification":"G"}""")
                    "/movie/2/release_dates" -> dates("""{"certification":"PG-13"}""")
                    // A certification that maps to no age, and none at all.
                    "/movie/3/release_dates" -> dates("""{"certification":"Banned"}""")
                    "/movie/4/release_dates" -> dates("""{"certification":""}""")
                    "/tv/5/content_ratings" -> MockResponse().setBody("""{"results":[{"iso_3166_1":"US","rating":"TV-Y"}]}""")
                    else -> MockResponse().setResponseCode(500)
                }
            }
        }
        val tmdbApi = Retrofit.Builder().baseUrl(server.url("/")).client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(AppModule.provideGson())).build().create(TmdbApi::class.java)
        // Both stores are cleared before any repository is built, so no profile or setting from an
        // earlier test is active.
        context.profilesDataStore.edit { it.clear() }
        context.settingsDataStore.edit { it.clear() }
        profiles = ProfileRepository(context)
        // Its starter rows count as added, so the application adds none while the filter starts.
        kid = profiles.createProfile(Profile(id = "", name = "Kid", isKids = true, kidsAgeLevel = "LITTLE", parentPin = "1234", kidsStarterRowsAdded = true))
        profiles.setActiveProfile(kid.id)
        catalogs = CatalogRepository(context, AppModule.provideGson(), ProfileManager(context, profiles))
        val media = MediaRepository(tmdbApi)
        // The media repository is passed through a lambda, so the filter gets it only when it asks
        // for it.
        filter = KidsContentFilter(context, tmdbApi, profiles, catalogs) { media }
    }

    @After
    fun tearDown() {
        server.shutdown()
        // Flushes the data stores before the next test clears them again.
        flushDataStores()
    }

    private fun dates(vararg entries: String) =
        MockResponse().setBody("""{"results":[{"iso_3166_1":"US","release_dates":[${entries.joinToString(",")}]}]}""")

    private fun count(path: String) = requests[path]?.get() ?: 0

    /**
     * The filter's state updates on main-looper work and background lookups. Idling the looper and
     * sleeping 10 ms in a loop gives both a chance to run, and the 10-second deadline turns a
     * state that never arrives into a failure that shows the current state.
     */
    private fun awaitState(what: String, done: (KidsContentFilter.State) -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done(filter.state.value)) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what: ${filter.state.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun aKidsProfileSeesOnlyTitlesCertifiedForItsAge() {
        awaitState("the kids level") { it.isActive }
        val rows = listOf(MediaItem(id = 1, title = "Toddler film"), MediaItem(id = 2, title = "Teen film"),
            MediaItem(id = 5, title = "Cartoon", mediaType = MediaType.TV))
        // Ages are unknown at first: nothing shows, and the titles are looked up in the background.
        assertEquals(emptyList<MediaItem>(), filter.filter(rows))
        awaitState("the looked-up ages") { it.ages.size == 3 }
        // G and TV-Y are within the profile's level and PG-13 is not, so the teen film drops out.
        assertEquals(listOf("Toddler film", "Cartoon"), filter.filter(rows).map { it.title })

        // The gate asks with the profile's level; the ages already known are not fetched again.
        assertTrue(runBlocking { filter.isAllowed(MediaType.MOVIE, 1) })
        assertFalse(runBlocking { filter.isAllowed(MediaType.MOVIE, 2) })
        // Movie 1 was already known from the background lookup, so `isAllowed` served it without a
        // second request.
        assertEquals(1, count("/movie/1/release_dates"))
    }

    @Test
    fun unknownAndUncertifiedTitlesAreRefusedUnlessTrustedAndApprovalsNeedTheParentPin() = runBlocking {
        // A failed lookup refuses the title and is not kept: the next check asks TMDB again.
        assertFalse(filter.isAllowed(MediaType.MOVIE, 9))
        assertFalse(filter.isAllowed(MediaType.MOVIE, 9))
        // Two requests for the same failing title show that the failure was not cached.
        assertEquals(2, count("/movie/9/release_dates"))
        assertFalse(filter.isAllowed(MediaType.MOVIE, 0))

        // Without a certification a title passes only once it is a member of an approved catalog;
        // one whose certification maps to no age stays out even then.
        assertFalse(filter.isAllowed(MediaType.MOVIE, 4))
        context.settingsDataStore.edit {
            // Marks movies 4 and 3 as members of an approved catalog for this profile only, since
            // the key is built from the Kid's id.
            it[KidsTrustedCatalogs.membersKey(kid.id)] = setOf("3:abc|MOVIE/4", "3:abc|MOVIE/3")
        }
        assertTrue(filter.isAllowed(MediaType.MOVIE, 4))
        // Movie 3's certification maps to no age, so catalog membership does not let it through.
        assertFalse(filter.isAllowed(MediaType.MOVIE, 3))

        // Approving a list title checks the parent PIN before anything else.
        val list = CatalogConfig(id = "list", title = "List", sourceType = CatalogSourceType.TRAKT, sourceRef = "7")
        val error = runCatching {
            // `0000` differs from the parent PIN, so approval fails with the PIN-required message
            // before the list is touched.
            filter.approveListTitle(KidsListApprovalSession(kid.id, list, "0000"), MediaItem(id = 4, title = "x"))
        }.exceptionOrNull()
        assertEquals(R.string.kids_list_approval_pin_required, (error as CatalogException).messageRes)

        // A profile without a Kids level is not gated.
        profiles.setActiveProfile(profiles.createProfile(Profile(id = "", name = "Parent")).id)
        // The same PG-13 title refused to the Kid passes once a profile without a Kids level is
        // active.
        assertTrue(filter.isAllowed(MediaType.MOVIE, 2))
    }
}
