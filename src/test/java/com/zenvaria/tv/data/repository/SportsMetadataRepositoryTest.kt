/*
 * Checks SportsMetadataRepository, with the SportsTeamPages and SportsTeamBadges helpers, against
 * a MockWebServer whose /sports path replaces the repository endpoint. Answers are queued with
 * enqueue and used in order, so each test queues exactly what its calls consume.
 * server.requestCount then shows whether a cache or an address check skipped the network. Team
 * pages, crests and scores are all query parameters on that one path.
 */
package com.zenvaria.tv.data.repository

import android.app.Application
import com.zenvaria.tv.di.AppModule
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The sports metadata service, its fixed address stood in for by a loopback server: team pages
 * through [SportsTeamPages], crests, and live scores.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SportsMetadataRepositoryTest {
    private val server = MockWebServer()
    private lateinit var repository: SportsMetadataRepository

    @Before
    fun start() {
        server.start()
        // The endpoint is replaced right after construction, before any request.
        repository = SportsMetadataRepository(RuntimeEnvironment.getApplication(), AppModule.provideOkHttpClient())
        repository.endpoint = { server.url("/sports").toString() }
    }

    @After
    fun stop() = server.shutdown()

    /**
     * The second standings row has no rank and gives its points as 64.0. The second last game has
     * no startsAt.
     */
    private val teamPage = """{"version":1,"found":true,"name":"Arsenal","badge":"https://img.example/ars.png",
        "sport":"Soccer","league":"Premier League","standingsTitle":"Premier League",
        "standings":[{"rank":1,"team":"Arsenal","badge":"https://img.example/ars.png","points":70,"highlight":true},
                     {"team":"Chelsea","badge":"https://img.example/che.png","points":64.0}],
        "next":[{"id":"n1","startsAt":1900000000000,"homeTeam":"Arsenal","awayTeam":"Spurs","home":true,"awayBadge":"https://img.example/spu.png"}],
        "last":[{"id":"l1","startsAt":1700000000000,"homeTeam":"Everton","awayTeam":"Arsenal","home":false,"homeScore":0,"awayScore":2,"result":"W"},
                {"id":"bad","homeTeam":"Everton","awayTeam":"Arsenal"}]}"""

    @Test
    fun teamPagesComeThroughTheInstalledLoaderAndTeachCrests() {
        server.enqueue(MockResponse().setBody(teamPage))
        // No repository method is called here, yet the request reaches the server, so the helper
        // goes through the repository made in start.
        val page = runBlocking { SportsTeamPages.load("Arsenal|FC", "FOOTBALL") }!!

        // The pipe in the name becomes a space, and the sport is joined in front with a tilde. URL
        // encoding gives %7E and %20.
        assertEquals("/sports?team=FOOTBALL%7EArsenal%20FC", server.takeRequest().path)
        assertEquals(listOf("Arsenal", "Chelsea"), page.standings.map { it.team })
        // The row without a rank takes its place in the list, 2.
        assertEquals(2, page.standings[1].rank)
        // The position is the highlighted row.
        assertEquals(1, page.position?.rank)
        // The game is at home, so the opponent is the away team.
        assertEquals("Spurs", page.next.single().opponent)
        // The game without a start is left out.
        assertEquals(listOf("W"), page.form)
        // The next opponent's crest is learned into the crest cache as a side effect of loading
        // the page.
        assertEquals("https://img.example/spu.png", SportsTeamBadges.cached("Spurs"))

        // A second look within ten minutes asks no server.
        runBlocking { SportsTeamPages.load("Arsenal FC", "FOOTBALL") }
        assertEquals(1, server.requestCount)
    }

    @Test
    fun badTeamAnswersGiveNothing() {
        // In order: a server error, an unsupported version, text that is not JSON, and a body with
        // a 300,000-character name.
        val answers = listOf(
            MockResponse().setResponseCode(500),
            MockResponse().setBody("""{"version":2,"name":"Arsenal"}"""),
            MockResponse().setBody("not json"),
            MockResponse().setBody("""{"version":1,"name":"${"x".repeat(300_000)}"}"""),
        )
        answers.forEachIndexed { index, answer ->
            server.enqueue(answer)
            // Each loop uses a different team name, so no cached page can answer in place of the
            // queued response.
            assertNull(runBlocking { repository.loadTeam("Team $index", null) })
        }
    }

    @Test
    fun withoutAnAddressNothingIsAsked() {
        // An endpoint with no scheme or host makes every call return nothing without a request.
        repository.endpoint = { "/sports" }
        assertNull(runBlocking { repository.loadTeam("Arsenal", null) })
        assertNull(runBlocking { repository.loadBadges(listOf("Arsenal" to null)) })
        assertNull(runBlocking { repository.loadScores() })
        assertEquals(emptyList<Any>(), runBlocking { repository.load() })
        assertEquals(0, server.requestCount)
    }

    @Test
    fun crestsAreAskedForKnownSportsWithThePrefix() {
        server.enqueue(MockResponse().setBody("""{"version":1,"badges":{"Arsenal":"https://img.example/ars.png","Lakers":"ftp://x"}}"""))
        // Lakers is sent with no sport prefix. Its ftp crest address is dropped from the result.
        val badges = runBlocking { repository.loadBadges(listOf("Arsenal" to "FOOTBALL", "Lakers" to "Basketball")) }
        assertEquals(mapOf("Arsenal" to "https://img.example/ars.png"), badges)
        // Names are joined with a pipe, encoded as %7C, after the one sport prefix.
        assertEquals("/sports?badges=FOOTBALL%7EArsenal%7CLakers", server.takeRequest().path)
    }

    @Test
    fun scoresAreReadFreshEachTimeAndAFailureIsNull() {
        // The second event has only a home team and is left out, so single() below holds.
        val scores = """{"version":1,"events":[{"id":"f1","homeTeam":"Arsenal","awayTeam":"Chelsea","status":"live",
            "homeScore":1,"awayScore":0,"startsAt":1700000000000,"sport":"Soccer","league":"Premier League",
            "broadcasters":[{"name":"Sky Sports","country":"UK"}]},{"id":"f2","homeTeam":"Lakers"}]}"""
        server.enqueue(MockResponse().setBody(scores))
        server.enqueue(MockResponse().setResponseCode(503))

        val fixture = runBlocking { repository.loadScores() }!!.single().fixture!!
        assertEquals(listOf("f1", "live", "1", "0", "Sky Sports"), listOf(fixture.id, fixture.status, "${fixture.homeScore}", "${fixture.awayScore}", fixture.broadcasters.single().name))
        // The second call is not served from cache. It reaches the queued 503 and gives null.
        assertNull(runBlocking { repository.loadScores() })
        assert(server.takeRequest().path!!.startsWith("/sports?scores="))
    }
}
