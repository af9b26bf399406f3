/*
 * Tests AnimeMapper through the Kitsu client built by DetailsApiModule, pointed at a
 * MockWebServer. A dispatcher turns each request into a short route key. Each test registers a
 * JSON body per key in routes, and any key that is not registered gets a 404. This lets a test
 * leave out an endpoint, such as relationships or a mapping, to simulate that Kitsu has no such
 * data.
 */
package com.zenvaria.tv.util

import com.google.gson.Gson
import com.zenvaria.tv.data.model.EpisodeIdentity
import com.zenvaria.tv.di.AppModule
import com.zenvaria.tv.di.DetailsApiModule
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

/** Anime mapping through Kitsu, served by a local server in Kitsu's JSON:API shape. */
class AnimeMapperTest {
    private val server = MockWebServer()
    /**
     * Maps a route key to a response body; it is filled by each test before the mapper makes its
     * calls.
     */
    private val routes = mutableMapOf<String, String>()

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The key is the path after /api/edge/, followed by ?value for either filter. For
                // example, /api/edge/mappings?filter[externalId]=500 becomes mappings?500, and the
                // query value arrives decoded.
                val path = request.requestUrl!!.let { url ->
                    url.encodedPath.removePrefix("/api/edge/") +
                        (url.queryParameter("filter[externalId]")?.let { "?$it" } ?: "") +
                        (url.queryParameter("filter[text]")?.let { "?$it" } ?: "")
                }
                return routes[path]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Each call builds a new mapper, so the caching test reuses one instance on purpose.
     */
    private fun mapper() = AnimeMapper(
        DetailsApiModule.kitsuApi(server.url("/api/edge/").toString(), AppModule.provideOkHttpClient(), Gson())
    )

    /**
     * A single anime entry whose episodeCount drives the splitting of episodes across entries.
     */
    private fun anime(id: Int, episodes: Int) =
        """{"data":{"id":"$id","type":"anime","attributes":{"canonicalTitle":"T$id","episodeCount":$episodes}}}"""

    /**
     * A relationship list with one sequel, pointing at the anime with the given id.
     */
    private fun sequel(id: Int) =
        """{"data":[{"id":"r1","type":"mediaRelationships","attributes":{"role":"sequel"},
            "relationships":{"destination":{"data":{"id":"$id","type":"anime"}}}}]}"""

    /**
     * A mapping from a TVDB series id to a Kitsu anime id.
     */
    private fun seriesMapping(tvdbId: Int, kitsuId: Int) =
        """{"data":[{"id":"m1","type":"mappings","attributes":{"externalSite":"thetvdb/series","externalId":"$tvdbId"},
            "relationships":{"item":{"data":{"id":"$kitsuId","type":"anime"}}}}]}"""

    @Test
    fun anEpisodePastTheFirstEntryIsAskedForOnTheSequel() = runBlocking {
        // TVDB id 500 maps to entry 10 with 25 episodes, whose sequel 11 also has 25. Episode 30
        // minus 25 gives episode 5 of entry 11.
        routes["mappings?500"] = seriesMapping(500, 10)
        routes["anime/10"] = anime(10, 25)
        routes["anime/10/media-relationships"] = sequel(11)
        routes["anime/11"] = anime(11, 25)

        val query = mapper().resolveAnimeEpisodeQuery(
            tmdbId = 77, tvdbId = 500, title = "Show", imdbId = null, season = 1, episode = 30
        )

        assertEquals("kitsu:11:5", query)
    }

    @Test
    fun withoutATvdbMappingTheTitleSearchDecidesAndAFailedSearchGivesNoQuery() = runBlocking {
        routes["anime?Show"] = """{"data":[{"id":"42","type":"anime","attributes":{"episodeCount":12}}]}"""
        routes["anime/42"] = anime(42, 12)
        val mapper = mapper()

        // TVDB id 900 has no route and gets a 404, so the mapper falls back to the title search.
        assertEquals("kitsu:42:3", mapper.resolveAnimeEpisodeQuery(1, 900, "Show", null, 1, 3))
        // The title and the episode count are cached, so a second lookup asks the server nothing.
        val before = server.requestCount
        // The padded, lower-case title still hits the cache, so only the episode number changes.
        assertEquals("kitsu:42:4", mapper.resolveAnimeEpisodeQuery(1, null, " show ", null, 1, 4))
        assertEquals(before, server.requestCount)
        // An unmatched search gives null, and so does a blank title.
        assertNull(mapper.resolveAnimeEpisodeQuery(2, null, "Unknown", null, 1, 1))
        assertNull(mapper.resolveAnimeEpisodeQuery(2, null, " ", null, 1, 1))
    }

    @Test
    fun anEpisodeBeyondAnEntryWithoutSequelKeepsItsNumber() = runBlocking {
        routes["mappings?501"] = seriesMapping(501, 20)
        routes["anime/20"] = anime(20, 12)

        // Entry 20 has 12 episodes and no relationships route. Episode 14 therefore keeps its
        // number instead of moving to a sequel.
        assertEquals("kitsu:20:14", mapper().resolveAnimeEpisodeQuery(5, 501, "X", null, 1, 14))
    }

    @Test
    fun seasonsSplitByKitsuEntriesGiveDisplayNumbers() = runBlocking {
        routes["anime/10"] = anime(10, 25)
        routes["anime/10/media-relationships"] = sequel(11)
        routes["anime/11"] = anime(11, 25)

        // 50 TMDB episodes are split across two 25-episode entries, so TMDB 1x30 becomes display
        // season 2, episode 5.
        val structure = mapper().seasonStructure(kitsuId = 10, tmdbSeason = 1, tmdbEpisodeCount = 50)!!

        assertEquals(EpisodeIdentity(2, 5, 1, 30), structure.identityForTmdb(1, 30))
        assertEquals(EpisodeIdentity(1, 25, 1, 25), structure.identityForTmdb(1, 25))
        // Episodes past the season's count, and any other TMDB season, have no identity.
        assertNull(structure.identityForTmdb(1, 51))
        assertNull(structure.identityForTmdb(2, 1))
        // A single entry covering the whole season is nothing to split.
        routes["anime/30"] = anime(30, 50)
        // A single 50-episode entry covers the whole season, so no structure is returned.
        assertNull(mapper().seasonStructure(kitsuId = 30, tmdbSeason = 1, tmdbEpisodeCount = 50))
    }

    @Test
    fun animeIsJapaneseAnimation() {
        val mapper = mapper()
        // Only 16 combined with ja counts as anime; 16 with en, or ja without 16, does not.
        assertEquals(true, mapper.isAnimeContent(1, listOf(16, 10759), "ja"))
        assertEquals(false, mapper.isAnimeContent(1, listOf(16), "en"))
        assertEquals(false, mapper.isAnimeContent(1, listOf(18), "ja"))
    }
}
