/*
 * Exercises TraktRepository against one loopback MockWebServer that serves Trakt at its root and
 * TMDB under /tmdb/. Setup clears the Trakt and profile DataStores and stores, for the "default"
 * profile, an access token that expires a day later, so every Trakt call goes out already signed.
 * Tests cover the library watchlist, the per-profile local continue-watching list kept in the
 * Trakt DataStore, Trakt's own continue-watching snapshot and the import of cloud copies of lists
 * and tokens. Several tests replay server.takeRequest in arrival order to show which calls were
 * made.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.api.TraktApi
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.traktDataStore
import java.net.InetAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Trakt watchlist as the library reads it. Trakt and TMDB are served on loopback; both APIs
 * are built the way AppModule builds them, with the loopback address as their base URL.
 */
@RunWith(RobolectricTestRunner::class)
class TraktRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private val responses = mutableMapOf<String, MockResponse>()
    private lateinit var repository: TraktRepository

    @Before
    fun setUp() = runBlocking {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        server.dispatcher = object : Dispatcher() {
            // The path without its query is tried first, so a route such as /tmdb/movie/11 matches
            // whatever parameters are sent. The full path is then tried for page-specific routes,
            // and any other request gets "[]", an empty list for Trakt's list endpoints.
            override fun dispatch(request: RecordedRequest): MockResponse =
                responses[request.path!!.substringBefore('?')]
                    ?: responses[request.path!!]
                    ?: MockResponse().setBody("[]")
        }
        // One Retrofit builder per base path, so TMDB calls are rooted at /tmdb/ on the same
        // server.
        fun retrofit(path: String) = Retrofit.Builder()
            .baseUrl(server.url(path))
            .client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
        val traktApi = retrofit("/").create(TraktApi::class.java)
        context.traktDataStore.edit { it.clear() }
        context.profilesDataStore.edit { it.clear() }
        val profiles = ProfileManager(context, ProfileRepository(context))
        // Expiry is in seconds: now plus 86,400, one day ahead.
        context.traktDataStore.edit {
            it[profiles.profileStringKeyFor("default", "trakt_access_token")] = "access-1"
            it[profiles.profileLongKeyFor("default", "trakt_expires_at")] = System.currentTimeMillis() / 1000L + 86_400L
        }
        // The session shares the repository's ProfileManager and Trakt API, so it reads the token
        // stored above.
        repository = TraktRepository(
            traktApi,
            retrofit("/tmdb/").create(TmdbApi::class.java),
            profiles,
            TraktSession(context, profiles, traktApi)
        )
    }

    @After
    fun tearDown() = server.shutdown()

    private fun json(body: String) = MockResponse().setBody(body)

    /**
     * A null tmdb id is written as JSON null, which makes the title one with no TMDB id; the trakt
     * id is always 1.
     */
    private fun movie(tmdb: Int?, listedAt: String) =
        """{"listed_at":"$listedAt","type":"movie","movie":{"title":"M$tmdb","year":2020,"ids":{"trakt":1,"tmdb":${tmdb ?: "null"}}}}"""

    @Test
    fun theWatchlistComesFromTraktWithTmdbArt() = runBlocking {
        responses["/sync/watchlist/movies/added"] = json("[${movie(11, "2024-01-01T00:00:00.000Z")}]")
        responses["/sync/watchlist/shows/added"] =
            json("""[{"listed_at":"2024-02-01T00:00:00.000Z","type":"show","show":{"title":"S","ids":{"tmdb":22}}}]""")
        // A vote average of 7.25 is shown as "7.3", and the year is taken from the release date.
        responses["/tmdb/movie/11"] = json("""{"title":"Movie","poster_path":"/m.jpg","release_date":"2019-05-01","vote_average":7.25}""")
        responses["/tmdb/tv/22"] = json("""{"name":"Show","poster_path":"/s.jpg","first_air_date":"2021-03-01"}""")

        val items = repository.libraryWatchlist()

        // Newest listed first: the show was listed a month after the movie.
        assertEquals(listOf("Show", "Movie"), items.map { it.title })
        assertEquals(listOf(MediaType.TV, MediaType.MOVIE), items.map { it.mediaType })
        assertEquals("https://image.tmdb.org/t/p/w500/m.jpg", items[1].image)
        assertEquals("7.3", items[1].rating)
        assertEquals("2019", items[1].year)
        // The first recorded request is a Trakt call, carrying the stored token as a Bearer header
        // and API version 2.
        val traktCall = server.takeRequest()
        assertEquals("Bearer access-1", traktCall.getHeader("Authorization"))
        assertEquals("2", traktCall.getHeader("trakt-api-version"))
    }

    @Test
    fun aFullPageFetchesTheNextAndTitlesWithoutTmdbIdsAreLeftOut() = runBlocking {
        // A full page of 100 titles without TMDB ids, matching the limit of 100, so page 2 is
        // requested.
        val page = (1..100).joinToString(",", "[", "]") { movie(null, "2024-01-01T00:00:00.000Z") }
        responses["/sync/watchlist/movies/added?page=1&limit=100"] = json(page)
        // Page 2 holds one title, fewer than the limit, so paging stops there with no page 3.
        responses["/sync/watchlist/movies/added?page=2&limit=100"] = json("[${movie(11, "2023-01-01T00:00:00.000Z")}]")
        responses["/tmdb/movie/11"] = json("""{"title":"Movie"}""")

        val items = repository.libraryWatchlist()

        assertEquals(listOf("Movie"), items.map { it.title })
        val paths = (1..server.requestCount).map { server.takeRequest().path!! }
        assertTrue(paths.contains("/sync/watchlist/movies/added?page=2&limit=100"))
        assertTrue(paths.none { it.contains("page=3") })
    }

    @Test
    fun aTitleTmdbFailsOnIsDroppedAndKnownTitlesNeedNoSecondLookup() = runBlocking {
        responses["/sync/watchlist/movies/added"] = json(
            "[${movie(11, "2024-03-01T00:00:00.000Z")},${movie(12, "2024-02-01T00:00:00.000Z")}]"
        )
        // A 500 drops title 11 from the result; 12 succeeds.
        responses["/tmdb/movie/11"] = MockResponse().setResponseCode(500)
        responses["/tmdb/movie/12"] = json("""{"title":"Twelve"}""")

        assertEquals(listOf("Twelve"), repository.libraryWatchlist().map { it.title })
        val firstLoad = server.requestCount

        val again = repository.libraryWatchlist()

        assertEquals(listOf("Twelve"), again.map { it.title })
        // Drops the requests of the first load and keeps only those of the second.
        val secondLoadPaths = (1..server.requestCount).map { server.takeRequest().path!! }.drop(firstLoad)
        // Only the failed title is looked up on TMDB again.
        assertEquals(listOf("/tmdb/movie/11?api_key="), secondLoadPaths.filter { it.startsWith("/tmdb/") })
    }

    /**
     * Saves progress at 600 of 1,500 seconds, with a default progress of 40 percent.
     */
    private suspend fun play(type: MediaType, id: Int, season: Int? = null, episode: Int? = null, percent: Int = 40) =
        repository.saveLocalContinueWatching(
            mediaType = type, mediaId = id, title = "T$id", poster = null, backdrop = null, season = season,
            episode = episode, episodeTitle = null, progressPercent = percent, positionSeconds = 600L,
            durationSeconds = 1500L, streamSourceName = "1080p"
        )

    @Test
    fun playbackProgressIsKeptAsOneEntryPerTitleNewestFirst() = runBlocking {
        play(MediaType.TV, 22, season = 1, episode = 2)
        play(MediaType.MOVIE, 11)
        // Makes sure the third save gets a later timestamp than the others.
        Thread.sleep(2)
        // Replaces the entry for show 22 and moves it to the front; 120 percent is capped at 100.
        play(MediaType.TV, 22, season = 1, episode = 3, percent = 120)

        val items = repository.loadLocalContinueWatching()

        assertEquals(listOf(22 to 3, 11 to null), items.map { it.id to it.episode })
        assertEquals(listOf(100, 40), items.map { it.progress })
        assertEquals("1080p", items[1].streamTitle)
        // Another profile has its own list.
        context.profilesDataStore.edit { it[stringPreferencesKey("active_profile_id")] = "p2" }
        repository.profileManager.getProfileId()
        assertEquals(emptyList<ContinueWatchingItem>(), repository.loadLocalContinueWatching())
    }

    @Test
    fun removalDropsTheNamedEpisodeOrTheWholeTitle() = runBlocking {
        play(MediaType.TV, 22, season = 1, episode = 3)
        // The same id with a different media type is stored as a separate entry.
        play(MediaType.MOVIE, 22)

        // A finished episode that is no longer the stored one leaves the entry alone.
        repository.removeFromContinueWatchingCache(22, 1, 2, MediaType.TV)
        assertEquals(2, repository.loadLocalContinueWatching().size)
        repository.removeFromContinueWatchingCache(22, null, null, MediaType.TV)
        assertEquals(listOf(MediaType.MOVIE), repository.loadLocalContinueWatching().map { it.mediaType })

        // Entries stored without a title or type are not shown.
        val key = repository.profileManager.profileStringKeyFor("default", "local_continue_watching_v1")
        // Writes raw JSON under the profile's key; entry 5 has no title and is left out when the
        // list is read.
        context.traktDataStore.edit { it[key] = """[{"id":5,"mediaType":"MOVIE","progress":1},{"id":6,"title":"Six","mediaType":"MOVIE","progress":1}]""" }
        assertEquals(listOf("Six"), repository.loadLocalContinueWatching().map { it.title })
    }

    @Test
    fun cloudCopiesReplaceAListUnlessEveryEntryIsUnfit() = runBlocking {
        play(MediaType.MOVIE, 11)
        // Id 0 makes this entry unfit.
        val unfit = ContinueWatchingItem(id = 0, title = "Zero", mediaType = MediaType.MOVIE, progress = 5)
        val cloud = ContinueWatchingItem(id = 33, title = "Cloud", mediaType = MediaType.MOVIE, progress = 5)

        // default's copy holds only an unfit entry, so its local list stays; p2's null copy is
        // skipped.
        repository.importLocalContinueWatchingForProfiles(mapOf("default" to listOf(unfit), "p2" to null))
        assertEquals(listOf(11), repository.loadLocalContinueWatching().map { it.id })
        // One fit entry is enough to replace the list, and the unfit one is dropped from it.
        repository.importLocalContinueWatchingForProfiles(mapOf("default" to listOf(cloud, unfit)))
        assertEquals(listOf(33), repository.loadLocalContinueWatching().map { it.id })
        // An empty copy has no unfit entry, so it replaces the list and leaves it empty.
        repository.importLocalContinueWatchingForProfiles(mapOf("default" to emptyList()))
        assertEquals(0, repository.loadLocalContinueWatching().size)
    }

    @Test
    fun storedProgressGetsTmdbArtAndEpisodeCountsAndAFailedLookupKeepsTheEntry() = runBlocking {
        // Season 0 holds specials and is not counted.
        responses["/tmdb/tv/22"] = json(
            """{"poster_path":"/p.jpg","overview":"O","seasons":[{"season_number":0,"episode_count":5},""" +
                """{"season_number":1,"episode_count":10},{"season_number":2,"episode_count":8}]}"""
        )
        // Episode 4 airs in 2999, so it does not count as aired.
        responses["/tmdb/tv/22/season/2"] = json(
            """{"episodes":[{"episode_number":1,"air_date":"2020-01-01"},{"episode_number":2,"air_date":"2020-01-08"},""" +
                """{"episode_number":3,"air_date":"2020-01-15","still_path":"/e3.jpg","runtime":42,"name":"Three"},""" +
                """{"episode_number":4,"air_date":"2999-01-01"}]}"""
        )
        responses["/tmdb/movie/11"] = MockResponse().setResponseCode(500)
        play(MediaType.MOVIE, 11)
        play(MediaType.TV, 22, season = 2, episode = 3)

        // Newest first: the show was saved after the movie.
        val (show, movie) = repository.loadLocalContinueWatching()

        assertEquals("https://image.tmdb.org/t/p/w780/p.jpg", show.posterPath)
        assertEquals("https://image.tmdb.org/t/p/w1280/e3.jpg", show.episodeStillPath)
        assertEquals("Three", show.episodeTitle)
        // Season 1's ten and the three of season 2 aired so far; specials do not count.
        assertEquals(13 to 12, show.totalEpisodes to show.watchedEpisodes)
        // A 42-minute runtime gives 2,520 seconds, shown as "42m".
        assertEquals(42 * 60L to "42m", show.durationSeconds to show.duration)
        // The movie's TMDB lookup failed, so its stored duration and position are kept and it has
        // no poster.
        assertEquals(listOf(1500L, 600L), listOf(movie.durationSeconds, movie.resumePositionSeconds))
        assertEquals(null, movie.posterPath)
    }

    private fun continueWatchingAccount(activity: String) {
        // "all" is the activity signature that decides whether a stored snapshot can be reused.
        responses["/sync/last_activities"] = json("""{"all":"$activity"}""")
        // 204 means nothing is playing right now.
        responses["/users/me/watching"] = MockResponse().setResponseCode(204)
        responses["/sync/playback"] = json(
            """[{"progress":40.0,"paused_at":"2024-05-02T00:00:00.000Z","type":"movie","movie":{"title":"M","ids":{"tmdb":11}}}]"""
        )
        // Show S was watched on May 3, the day after the movie was paused, and Hidden on May 4.
        responses["/sync/watched/shows"] = json(
            """[{"last_watched_at":"2024-05-03T00:00:00.000Z","show":{"title":"S","ids":{"trakt":100,"tmdb":22}}},""" +
                """{"last_watched_at":"2024-05-04T00:00:00.000Z","show":{"title":"Hidden","ids":{"trakt":200,"tmdb":33}}}]"""
        )
        // Hidden is on the user's hidden list, so it is left out even though it was watched last.
        responses["/users/hidden/progress_watched"] = json("""[{"type":"show","show":{"title":"Hidden","ids":{"tmdb":33}}}]""")
        // 9 of 10 aired episodes are completed, and the next one is season 1 episode 10.
        responses["/shows/100/progress/watched"] = json(
            """{"aired":10,"completed":9,"next_episode":{"season":1,"number":10,"title":"Ten"}}"""
        )
        responses["/tmdb/tv/22"] = json("""{"poster_path":"/s.jpg","vote_average":8.04,"episode_run_time":[45]}""")
        responses["/tmdb/movie/11"] = json("""{"poster_path":"/m.jpg","runtime":100}""")
    }

    @Test
    fun traktContinueWatchingHoldsPausedTitlesAndNextEpisodesNewestFirst() = runBlocking {
        continueWatchingAccount("2024-05-04T00:00:00.000Z")

        val items = repository.getContinueWatching()

        // The hidden show stays out; the show watched after the movie was paused comes first.
        assertEquals(listOf(22 to 10, 11 to null), items.map { it.id to it.episode })
        // The show's progress is 9 of 10 completed, 90 percent; the movie keeps its playback 40.
        assertEquals(listOf(90, 40), items.map { it.progress })
        assertEquals("https://image.tmdb.org/t/p/w780/s.jpg", items[0].posterPath)
        // 8.04 is rounded to one decimal; the 45-minute runtime gives "45m".
        assertEquals("8.0" to "45m", items[0].tmdbRating to items[0].duration)
        // 100 minutes is shown as "1h 40m".
        assertEquals("1h 40m", items[1].duration)
        val progressCall = (1..server.requestCount).map { server.takeRequest().path!! }.first { it.startsWith("/shows/100") }
        assertEquals("/shows/100/progress/watched?hidden=false&specials=false&count_specials=false", progressCall)
    }

    @Test
    fun aSnapshotIsReusedUntilActivityChangesAndAFailedReadKeepsTheLastOne() = runBlocking {
        continueWatchingAccount("a1")
        // Show progress fails, so this read can return only the movie.
        responses["/shows/100/progress/watched"] = MockResponse().setResponseCode(500)
        // A show whose progress failed makes the snapshot incomplete: it is not kept.
        assertEquals(listOf(11), repository.getContinueWatching().map { it.id })
        // Same activity "a1", yet everything is fetched again because the incomplete snapshot was
        // not kept.
        continueWatchingAccount("a1")
        assertEquals(listOf(22, 11), repository.getContinueWatching().map { it.id })
        val requestsAfterCompleteRead = server.requestCount
        assertEquals(listOf(22, 11), repository.getContinueWatching().map { it.id })
        // Only the activity signature was asked for.
        assertEquals(requestsAfterCompleteRead + 1, server.requestCount)

        // New activity, but neither playback nor history can be read: the last snapshot stays.
        responses["/sync/last_activities"] = json("""{"all":"a2"}""")
        responses["/sync/playback"] = MockResponse().setResponseCode(500)
        // With activity changed and both reads failing, the snapshot from the complete read is
        // returned.
        responses["/sync/watched/shows"] = MockResponse().setResponseCode(500)
        assertEquals(listOf(22, 11), repository.getContinueWatching().map { it.id })
        // So does a rate-limited account.
        responses["/sync/last_activities"] = MockResponse().setResponseCode(429)
        assertEquals(listOf(22, 11), repository.getContinueWatching().map { it.id })
        // With no snapshot kept, a failed read gives nothing.
        repository.clearContinueWatchingCache()
        assertEquals(emptyList<Int>(), repository.getContinueWatching().map { it.id })
    }

    @Test
    fun cloudTraktSignInsReplaceOnlyOlderOnesAndABlankOneSignsOut() = runBlocking {
        val profiles = repository.profileManager
        fun key(profile: String, name: String) = profiles.profileStringKeyFor(profile, name)
        // Per-profile time of the last token change, in the same units as the cloud copies' last
        // field.
        fun stamp(profile: String) = profiles.profileLongKeyFor(profile, "trakt_token_updated_at_v3")
        suspend fun stored() = context.traktDataStore.data.first()
        // default's local sign-in is stamped 2,000, later than the first cloud copy below.
        context.traktDataStore.edit { it[stamp("default")] = 2_000L }

        // Older than the device's sign-in: kept as it is. p2 has none: the cloud one is taken.
        val changed = repository.importTokensForProfiles(
            mapOf(
                "default" to TraktRepository.CloudTraktToken("old", "r0", 9_000_000L, 1_000L),
                "p2" to TraktRepository.CloudTraktToken(" new ", "r2", 9_000_000L, null)
            )
        )
        assertTrue(changed)
        assertEquals("access-1", stored()[key("default", "trakt_access_token")])
        // The cloud token is trimmed, " new " becoming "new".
        assertEquals("new", stored()[key("p2", "trakt_access_token")])
        // The cloud expiry of 9,000,000 ms is stored as 9,000 seconds.
        assertEquals(9_000L, stored()[profiles.profileLongKeyFor("p2", "trakt_expires_at")])

        // A newer cloud copy without a token signs the profile out and records its time.
        assertTrue(repository.importTokensForProfiles(mapOf("default" to TraktRepository.CloudTraktToken(null, null, null, 3_000L))))
        assertEquals(null, stored()[key("default", "trakt_access_token")])
        assertEquals(3_000L, stored()[stamp("default")])
        // A copy stamped 3,000, the same as the stored time, is not newer, so nothing changes and
        // false is returned.
        assertEquals(false, repository.importTokensForProfiles(mapOf("default" to TraktRepository.CloudTraktToken("x", null, null, 3_000L))))
    }
}
