/*
 * Tests HomeServerRepository against two MockWebServers: one dispatcher answers a Jellyfin-style
 * JSON API and the other a Plex-style XML API, and both check a token header before serving
 * libraries. Connections are kept as Gson JSON under KEY_CONNECTIONS in the settings DataStore,
 * and start removes that key before each test. savePlex writes a connection directly, while
 * connect and connectPlex save through the repository. Tests cover sign-in, library paging,
 * matching a movie to server files, per-server failures, PIN sign-in through a third mock, managed
 * connections, and the pure helpers for addresses, refs and row sorts.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.edit
import com.google.gson.JsonParser
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.di.AppModule
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Home servers on loopback: a Jellyfin server answering the API calls the repository makes, and a
 * Plex server answering with its XML. The addresses are typed in as a user types them in settings.
 */
@RunWith(RobolectricTestRunner::class)
class HomeServerRepositoryTest {
    private val jellyfin = MockWebServer()
    private val plex = MockWebServer()
    /**
     * A getter, so every use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Built on first use from the app's own OkHttp client and Gson providers.
     */
    private val repository by lazy {
        HomeServerRepository(app, AppModule.provideOkHttpClient(), AppModule.provideGson())
    }

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    private val jellyfinDispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val url = request.requestUrl!!
            // tok is the token the sign-in below hands out; every library call without it gets
            // 401.
            val authorized = request.getHeader("X-Emby-Token") == "tok"
            return when (url.encodedPath) {
                "/Users/AuthenticateByName" -> {
                    // Only Username ana with Pw pw succeeds, yielding user u1 and token tok.
                    val body = JsonParser.parseString(request.body.readUtf8()).asJsonObject
                    if (body["Username"].asString == "ana" && body["Pw"].asString == "pw") {
                        json("""{"User":{"Id":"u1","Name":"Ana","ServerId":"srv"},"AccessToken":"tok","ServerId":"srv"}""")
                    } else {
                        MockResponse().setResponseCode(401)
                    }
                }
                "/System/Info/Public" -> json("""{"ServerName":"Den","Id":"srv"}""")
                "/Users/u1/Views" -> if (authorized) {
                    json("""{"Items":[{"Id":"lib1","Name":"Films","CollectionType":"movies"}]}""")
                } else MockResponse().setResponseCode(401)
                "/Users/u1/Items" -> when {
                    !authorized -> MockResponse().setResponseCode(401)
                    // Listing by ParentId lib1 reports a total of 3 but returns two items, so a
                    // page of 2 has more after it.
                    url.queryParameter("ParentId") == "lib1" -> json(
                        """{"TotalRecordCount":3,"Items":[
                           {"Id":"m1","Name":"Arrival","Type":"Movie","ProductionYear":2016,"ProviderIds":{"Tmdb":"329865"}},
                           {"Id":"m2","Name":"Heat","Type":"Movie","ProductionYear":1995}]}"""
                    )
                    // The lookup by imdb provider id returns one movie with two media sources of
                    // different heights and sizes.
                    url.queryParameter("AnyProviderIdEquals") == "imdb.tt2543164" -> json(
                        """{"Items":[{"Id":"m1","Name":"Arrival","Type":"Movie","ProductionYear":2016,
                           "ProviderIds":{"Imdb":"tt2543164"},
                           "MediaSources":[
                             {"Id":"a","Name":"Arrival 720p","Size":2000000000,"MediaStreams":[{"Type":"Video","Height":720}]},
                             {"Id":"b","Name":"Arrival 2160p","Size":9000000000,"MediaStreams":[{"Type":"Video","Height":2160}]}]}]}"""
                    )
                    else -> json("""{"Items":[]}""")
                }
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    private val plexDispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val url = request.requestUrl!!
            // Every Plex-side call needs ptok, or it gets 401.
            if (request.getHeader("X-Plex-Token") != "ptok") return MockResponse().setResponseCode(401)
            return when (url.encodedPath) {
                "/library/sections" -> MockResponse().setBody(
                    """<MediaContainer><Directory key="7" type="movie" title="Movies"/></MediaContainer>"""
                )
                "/library/all" -> MockResponse().setBody(
                    """<MediaContainer size="2">
                      <Video ratingKey="41" type="movie" title="Arrival" year="2016">
                        <Media height="1080"><Part id="5" key="/library/parts/5/file.mkv" size="4000" file="/m/Arrival.mkv"/></Media>
                      </Video>
                      <Video ratingKey="42" type="movie" title="Arrival" year="1996">
                        <Media height="1080"><Part id="6" key="/library/parts/6/file.mkv" size="3000" file="/m/Arrival.1996.mkv"/></Media>
                      </Video>
                    </MediaContainer>"""
                )
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    @Before
    fun start() {
        jellyfin.dispatcher = jellyfinDispatcher
        plex.dispatcher = plexDispatcher
        jellyfin.start()
        plex.start()
        // Only the connections key is removed; other settings keep whatever earlier tests left.
        runBlocking { app.settingsDataStore.edit { it.remove(HomeServerRepository.KEY_CONNECTIONS) } }
    }

    @After
    fun stop() {
        jellyfin.shutdown()
        plex.shutdown()
    }

    /** The address as a user types it: host and port, no scheme, the web client's page. */
    private fun typedAddress(server: MockWebServer) = "${server.hostName}:${server.port}/web/index.html"

    private fun savePlex() = runBlocking {
        // The connection is given its libraries by withInitialLibraries and then written straight
        // to the store, skipping sign-in.
        val connection = repository.withInitialLibraries(
            HomeServerConnection(
                id = "p1",
                baseUrl = repository.normalizeServerUrl(typedAddress(plex)),
                serverName = "Attic",
                kind = HomeServerKind.PLEX,
                serverId = "plexsrv",
                accessToken = "ptok"
            )
        )
        // Stored as a JSON list of connections, the form the repository reads back.
        app.settingsDataStore.edit {
            it[HomeServerRepository.KEY_CONNECTIONS] = AppModule.provideGson().toJson(listOf(connection))
        }
    }

    @Test
    fun plexPinSignInConnectsTheOwnedServerAtItsFirstAddressThatAnswers() = runBlocking {
        // Flipped mid-test to simulate the user finishing the link; until then the pin poll sees a
        // null token.
        var linked = false
        val plexTv = MockWebServer()
        plexTv.dispatcher = object : Dispatcher() {
            // Of the resources, the shared server is not owned and the phone provides no server,
            // so only Attic qualifies; it lists the plex mock as remote and the jellyfin mock as
            // local.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/api/v2/pins" -> json("""{"id":9,"code":"ABCD"}""")
                "/api/v2/pins/9" -> json(if (linked) """{"id":9,"authToken":"acct"}""" else """{"id":9,"authToken":null}""")
                "/api/v2/resources" -> if (request.getHeader("X-Plex-Token") != "acct") MockResponse().setResponseCode(401) else json(
                    """[{"name":"Shared","clientIdentifier":"other","provides":"server","owned":false,"accessToken":"x",
                        "connections":[{"uri":"${plex.url("/")}","local":true}]},
                       {"name":"Phone","provides":"player,controller","owned":true},
                       {"name":"Attic","clientIdentifier":"plexsrv","provides":"server","owned":true,"accessToken":"ptok",
                        "connections":[{"uri":"${plex.url("/")}","local":false},{"uri":"${jellyfin.url("/")}","local":true}]}]"""
                )
                else -> MockResponse().setResponseCode(404)
            }
        }
        plexTv.start()
        try {
            // Points the repository's account calls at this mock through a settings key, removed
            // again in finally.
            app.settingsDataStore.edit { it[HomeServerRepository.PLEX_TV_URL_KEY] = plexTv.url("/").toString() }
            val pin = repository.createPlexPin()
            assertEquals("ABCD", pin.code)
            // Before linking, the poll returns null rather than throwing.
            assertNull(repository.pollPlexPin(pin))
            linked = true
            val token = repository.pollPlexPin(pin)!!

            val connection = repository.connectPlex(token)

            // The owned server; its local address (not a Plex server) fails, the next one answers.
            assertEquals(plex.url("/").toString().trimEnd('/'), connection.baseUrl)
            assertEquals(listOf("Attic", "plexsrv", "ptok"), listOf(connection.serverName, connection.serverId, connection.accessToken))
            assertEquals(listOf("Movies"), connection.collections.map { it.name })
            // connectPlex saved the connection, so it is the only one stored.
            assertEquals(listOf(connection.id), repository.currentConnections().map { it.id })
            // A token plex.tv refuses connects nothing.
            assertTrue(runCatching { repository.connectPlex("stale") }.isFailure)
            // The refused token added nothing to the stored connections.
            assertEquals(1, repository.currentConnections().size)
        } finally {
            plexTv.shutdown()
            app.settingsDataStore.edit { it.remove(HomeServerRepository.PLEX_TV_URL_KEY) }
        }
    }

    @Test
    fun connectBrowseAndMatchJellyfin() = runBlocking {
        // The typed host:port with the web page path normalizes to the server root with http
        // added.
        val connection = repository.connect(HomeServerKind.JELLYFIN, typedAddress(jellyfin), "ana", "pw", "")
        assertEquals(jellyfin.url("/").toString().trimEnd('/'), connection.baseUrl)
        assertEquals("Den", connection.serverName)

        val candidates = repository.getCatalogCandidates()
        assertEquals(listOf("Films"), candidates.map { it.name })
        // The ref from the candidate pages library lib1 with a limit of 2.
        val page = repository.loadCatalogItems(candidates.single().sourceRef, offset = 0, limit = 2)
        assertEquals(listOf("Arrival", "Heat"), page.items.map { it.title })
        // The card id comes from the Tmdb provider id, while the server's own item id is kept in
        // homeServerItemId.
        assertEquals(329865, page.items.first().id)
        assertEquals("m2", page.items[1].homeServerItemId)
        assertTrue(page.hasMore)
        // hasMore because 2 of the reported 3 have been read; nextOffset is the offset plus the 2
        // items returned.
        assertEquals(2, page.nextOffset)

        val sources = repository.resolveMovieSources("tt2543164", "Arrival", 2016, null)
        // Each media source becomes one source, labeled from its video height: 2160 as 4K and 720
        // as 720p, with the 2160 source listed first.
        assertEquals(listOf("4K", "720p"), sources.map { it.quality })
        // The stream URL names item m1 and the chosen media source b.
        assertTrue(sources.first().url!!.contains("/Videos/m1/stream") && sources.first().url!!.contains("MediaSourceId=b"))
    }

    @Test
    fun wrongPasswordSavesNothing() = runBlocking {
        try {
            // The 401 from sign-in surfaces as IllegalStateException with message HTTP 401.
            repository.connect(HomeServerKind.EMBY, typedAddress(jellyfin), "ana", "nope")
            fail("sign-in should fail")
        } catch (e: IllegalStateException) {
            assertEquals("HTTP 401", e.message)
        }
        assertTrue(repository.currentConnections().isEmpty())
    }

    @Test
    fun plexLibraryAndTitleMatchKeepOnlyTheRightYear() = runBlocking {
        savePlex()
        val candidate = repository.getCatalogCandidates().single()
        // The Plex section type movie becomes the candidate's collectionType movies.
        assertEquals("movies", candidate.collectionType)
        // With no imdb id, matching goes by title and year, so the 1996 Arrival is dropped.
        val sources = repository.resolveMovieSources(null, "Arrival", 2016, null)
        assertEquals(1, sources.size)
        // The source URL is the part key on the server with the token added as a query parameter,
        // and its size is the part size.
        assertTrue(sources.single().url!!.endsWith("/library/parts/5/file.mkv?X-Plex-Token=ptok"))
        assertEquals(4000L, sources.single().sizeBytes)
    }

    @Test
    fun aServerThatFailsGivesNoSourcesAndLeavesTheOthers() = runBlocking {
        savePlex()
        repository.connect(HomeServerKind.JELLYFIN, typedAddress(jellyfin), "ana", "pw")
        // From now on the Plex mock fails every call, yet Jellyfin's two media sources still come
        // back.
        plex.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(500)
        }
        val sources = repository.resolveMovieSources("tt2543164", "Arrival", 2016, null)
        assertEquals(2, sources.size)
        assertTrue(sources.all { it.url!!.startsWith(jellyfin.url("/").toString()) })
        // Only the chosen providers are asked.
        val plexOnly = repository.resolveMovieSources("tt2543164", "Arrival", 2016, null, setOf("p1"))
        assertTrue(plexOnly.isEmpty())
    }

    @Test
    fun catalogPagesFailQuietlyUnlessAskedToPropagate() = runBlocking {
        repository.connect(HomeServerKind.JELLYFIN, typedAddress(jellyfin), "ana", "pw")
        val ref = repository.getCatalogCandidates().single().sourceRef
        jellyfin.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(503)
        }
        // By default a failed page becomes an empty page with no more.
        assertEquals(HomeServerCatalogPage(emptyList(), false), repository.loadCatalogItems(ref))
        try {
            // propagateErrors lets the HTTP error reach the caller instead of the empty page.
            repository.loadCatalogItems(ref, propagateErrors = true)
            fail("error should reach the caller")
        } catch (e: IllegalStateException) {
            assertEquals("HTTP 503", e.message)
        }
        // Refs that name no saved server give an empty page without a request.
        val before = jellyfin.requestCount
        // A ref naming no saved server and a zero limit both return empty pages without a request,
        // as the unchanged request count shows.
        assertEquals(HomeServerCatalogPage(emptyList(), false), repository.loadCatalogItems("homeserver|x|y"))
        assertEquals(HomeServerCatalogPage(emptyList(), false), repository.loadCatalogItems(ref, limit = 0))
        assertEquals(before, jellyfin.requestCount)
    }

    @Test
    fun managedConnectionsUseAStoredTokenWithoutSigningIn() = runBlocking {
        // The service carries a stored token and user id, so the connection needs no sign-in.
        val service = JsonParser.parseString(
            """{"url":"${typedAddress(jellyfin)}","kind":"jellyfin","name":"Office",
               "credentials":{"token":"tok","userId":"u1"}}"""
        ).asJsonObject
        // The connection takes the id it is given rather than one from the server.
        val connection = repository.resolveManagedConnection("org-1", service)
        assertEquals("org-1", connection.id)
        assertEquals(listOf("lib1"), connection.collections.map { it.id })
        // The first request the mock saw is u1's library listing, showing sign-in was skipped.
        assertTrue(jellyfin.takeRequest().path!!.startsWith("/Users/u1/Views"))

        val noCredentials = JsonParser.parseString("""{"url":"x","kind":"emby"}""").asJsonObject
        try {
            repository.resolveManagedConnection("org-2", noCredentials)
            fail("missing credentials")
        } catch (e: IllegalStateException) {
            assertEquals("Missing server credentials", e.message)
        }
    }

    @Test
    fun addressesSourceRefsAndRowSorts() {
        // Spaces are trimmed, http is added when no scheme is given, and the trailing web path is
        // stripped.
        assertEquals("http://nas:8096", normalizeHomeServerUrl(" nas:8096/web/ "))
        // An existing https scheme and the path prefix are kept; the web page, query and fragment
        // are dropped.
        assertEquals("https://h/jf", normalizeHomeServerUrl("https://h/jf/web/index.html?x=1#y"))
        // Blank input, and a scheme with no host, both normalize to an empty string.
        assertEquals("", normalizeHomeServerUrl("   "))
        assertEquals("", normalizeHomeServerUrl("http://"))

        // The third part contains the pipe that separates parts in refs like homeserver|x|y, yet
        // parsing returns all three parts unchanged.
        val ref = HomeServerRepository.catalogSourceRef("jellyfin-srv", "collection:9", "p|1")
        assertEquals(Triple("jellyfin-srv", "collection:9", "p|1"), HomeServerRepository.parseCatalogSourceRef(ref))
        // A ref without the home-server prefix parses to null.
        assertNull(HomeServerRepository.parseCatalogSourceRef("addon|x|y"))
        // This ref gives a title sort, while an unparseable one falls back to recently added.
        assertEquals(HomeServerLibrarySort.TITLE, homeServerHomeRowSort(ref))
        assertEquals(HomeServerLibrarySort.RECENTLY_ADDED, homeServerHomeRowSort("junk"))
        // The collection type is trimmed and matched regardless of case; an unknown type such as
        // music gives null.
        assertEquals(MediaType.TV, homeServerCatalogMediaType(" TVShows "))
        assertNull(homeServerCatalogMediaType("music"))
    }
}
