/*
 * Tests StalkerApi against a MockWebServer: a session opens with a handshake and a profile call,
 * and later calls carry the token as a Bearer header. The tests also cover how a portal address
 * maps to its load endpoint, when the token is renewed, which answers count as failures, and how
 * the guide is parsed. Answers are queued in the order calls consume them, so each test enqueues
 * exactly the answers its calls need, and taken reads the recorded requests back in the same
 * order.
 */
package com.zenvaria.tv.data.api

import android.app.Application
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A portal session: where requests go, how the token is got and renewed, and how the guide is read. */
// Robolectric, though no Android class is used: coroutine failures outside a sandbox make
// kotlinx.coroutines load android.os.Build unsandboxed, which breaks later Robolectric tests.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StalkerApiTest {
    private val server = MockWebServer()
    private val mac = "00:1a:79:ab:cd:ef"

    @After
    fun stop() = server.shutdown()

    /** The portal address as a user enters it in the playlist dialog. */
    private fun api(path: String = "/c/", token: String? = null) =
        StalkerApi(server.url(path).toString(), mac, OkHttpClient(), token)

    /**
     * Wraps a payload in the "js" envelope that portal answers use.
     */
    private fun js(json: String) = MockResponse().setBody("""{"js":$json}""")
    /**
     * Queues the pair of answers, token then profile, that precedes the first call of a session
     * that has no token.
     */
    private fun handshake(token: String = "T1") {
        server.enqueue(js("""{"token":"$token"}"""))
        server.enqueue(js("""{"id":1}"""))
    }

    private fun RecordedRequest.query(name: String) = requestUrl!!.queryParameter(name)
    private fun RecordedRequest.action() = query("action")
    /**
     * takeRequest blocks until a request arrives, so n must not exceed the number of requests
     * made.
     */
    private fun taken(n: Int) = List(n) { server.takeRequest() }

    @Test
    fun aSessionOpensWithAHandshakeAndTheProfileThenCallsCarryTheToken() {
        handshake("T1")
        server.enqueue(MockResponse().setBody("""{"js":{"phone":"x"}}"""))
        val body = runBlocking { api().getAccountInfoBody() }
        assertEquals("""{"js":{"phone":"x"}}""", body)

        val (hs, profile, info) = taken(3)
        assertEquals(listOf("handshake", "get_profile", "get_main_info"), listOf(hs, profile, info).map { it.action() })
        // The handshake goes without Authorization; the profile call and every call after it carry
        // the token it returned.
        assertNull(hs.getHeader("Authorization"))
        assertEquals("Bearer T1", profile.getHeader("Authorization"))
        assertEquals("Bearer T1", info.getHeader("Authorization"))
        // The MAC is URL-encoded in the cookie, each colon becoming %3A, and is followed by
        // stb_lang=en and timezone=UTC.
        assertEquals("mac=00%3A1a%3A79%3Aab%3Acd%3Aef; stb_lang=en; timezone=UTC", hs.getHeader("Cookie"))
        assertEquals("1-xml", info.query("JsHttpRequest"))
        assertEquals("/portal.php", info.requestUrl!!.encodedPath)
    }

    @Test
    fun portalAddressesMapToTheirLoadEndpoint() {
        // Addresses ending in /c/ or /c map to /portal.php at the root, a load.php address is kept
        // as given, and /stalker_portal/ gets portal.php appended.
        val cases = mapOf(
            "/c/" to "/portal.php",
            "/c" to "/portal.php",
            "/stalker_portal/server/load.php" to "/stalker_portal/server/load.php",
            "/stalker_portal/" to "/stalker_portal/portal.php",
        )
        for ((address, endpoint) in cases) {
            server.enqueue(js("""{"data":[]}"""))
            // A token is handed in, so no handshake is made and each pass consumes exactly one
            // queued answer.
            runBlocking { api(address, token = "T").loadPage("type=vod&action=get_ordered_list", 1) }
            assertEquals(address, endpoint, server.takeRequest().requestUrl!!.encodedPath)
        }
        // The cache identity is the endpoint with its host lowercased, a "|", and the MAC in upper
        // case.
        val identity = StalkerApi("http://Portal.Example:8080/c/", mac, OkHttpClient()).getEpgCacheIdentity()
        assertEquals("http://portal.example:8080/portal.php|00:1A:79:AB:CD:EF", identity)
    }

    @Test
    fun aHandedInTokenIsReusedUntilThePortalRejectsItThenRenewedOnce() {
        // A token handed in is used as is, so the first call makes no handshake.
        val api = api(token = "OLD")
        server.enqueue(MockResponse().setBody("""{"js":{"ok":1}}"""))
        runBlocking { api.getAccountInfoBody() }
        assertEquals("Bearer OLD", server.takeRequest().getHeader("Authorization"))

        // An "Authorization failed" answer and a 401 both renew the token and repeat the call.
        for (rejection in listOf(MockResponse().setBody("Authorization failed."), MockResponse().setResponseCode(401))) {
            // Each rejection costs four requests: the rejected call, the handshake, the profile
            // call and the repeated call.
            server.enqueue(rejection)
            handshake("NEW")
            server.enqueue(MockResponse().setBody("""{"js":{"ok":2}}"""))
            assertEquals("""{"js":{"ok":2}}""", runBlocking { api.getAccountInfoBody() })
            assertEquals(listOf("get_main_info", "handshake", "get_profile", "get_main_info"), taken(4).map { it.action() })
            // The renewed token replaces the held one and is used from then on.
            assertEquals("NEW", api.token)
        }
    }

    @Test
    fun aHandshakeWithoutATokenOrAServerErrorFails() {
        // An empty token, a missing token and HTTP 403 each make the handshake throw IOException,
        // without any further request.
        for (answer in listOf(js("""{"token":""}"""), js("""{"msg":"bad mac"}"""), MockResponse().setResponseCode(403))) {
            server.enqueue(answer)
            try {
                runBlocking { api().getAccountInfoBody() }
                fail("no token, yet the call went on")
            } catch (expected: IOException) {
            }
        }
        server.enqueue(MockResponse().setResponseCode(500))
        try {
            // loadPage is called directly here, and an error status comes back as an IOException
            // whose message is the status.
            api(token = "T").loadPage("type=itv&action=get_all_channels", 2)
            fail("HTTP 500 read as an answer")
        } catch (e: IOException) {
            assertEquals("HTTP 500", e.message)
        }
        // Three failed handshakes plus one failed page make four requests, so no failure was
        // retried.
        assertEquals(4, server.requestCount)
    }

    @Test
    fun theGuideKeepsProgrammesNotYetEndedInStartOrderUpToTheLimitPerChannel() {
        // Trace for start 100 and limit 2: Ended stops at 100 and is dropped, No times is dropped,
        // A, B and C are sorted by start and the first two kept; the entry of 12 takes its channel
        // from ch_id 99, keeps the empty name and reads the blank descr as null; the non-array
        // under 13 is skipped.
        server.enqueue(js("""{"data":{
            "11":[{"name":"C","start_timestamp":"300","stop_timestamp":"400"},
                  {"name":"Ended","start_timestamp":"0","stop_timestamp":"100"},
                  {"name":"A","descr":"first","start_timestamp":"100","stop_timestamp":"200"},
                  {"name":"B","start_timestamp":"200","stop_timestamp":"300"},
                  {"name":"No times"}],
            "12":[{"ch_id":"99","name":"","descr":" ","start_timestamp":"150","stop_timestamp":"250"}],
            "13":"none"}}"""))
        val guide = runBlocking { api(token = "T").getEpg(startUnixSeconds = 100, limitPerChannel = 2) }
        assertEquals(
            listOf(
                StalkerApi.StalkerEpgEntry("11", "A", "first", 100, 200),
                StalkerApi.StalkerEpgEntry("11", "B", null, 200, 300),
                StalkerApi.StalkerEpgEntry("99", "", null, 150, 250),
            ),
            guide
        )
        val request = server.takeRequest()
        assertEquals("get_epg_info", request.action())
        assertEquals("6", request.query("period"))
    }

    @Test
    fun theShortGuideOfAChannelIsReadFromTheJsArray() {
        // Bad has a non-numeric start and is dropped; every entry takes the channel id that was
        // asked for.
        server.enqueue(js("""[{"name":"Now","start_timestamp":"10","stop_timestamp":"20"},{"name":"Bad","start_timestamp":"x","stop_timestamp":"30"}]"""))
        val guide = runBlocking { api(token = "T").getShortEpg("ch 7") }
        assertEquals(listOf(StalkerApi.StalkerEpgEntry("ch 7", "Now", null, 10, 20)), guide)
        // The channel id is sent as given, including the space.
        assertEquals("ch 7", server.takeRequest().query("ch_id"))

        server.enqueue(MockResponse().setBody("not json"))
        // A body that is not JSON gives an empty list rather than an exception.
        assertEquals(emptyList<Any>(), runBlocking { api(token = "T").getShortEpg("1") })
    }

    @Test
    fun aPageIsAskedWithItsNumberAfterAHandshakeWhenNoTokenIsHeld() {
        // Without a held token, the page request follows a handshake and a profile call, which
        // makes three requests.
        handshake("T9")
        server.enqueue(js("""{"data":[{"id":"5"}],"total_items":"40","max_page_items":"14"}"""))
        val page = api().loadPage("type=vod&action=get_ordered_list&category=3", 2)!!
        // loadPage returns the object inside js, so total_items is read straight from it.
        assertEquals("40", page.get("total_items").asString)
        val request = taken(3).last()
        assertEquals("3", request.query("category"))
        // The page number is appended as p, and the query passed in, category included, is sent
        // unchanged.
        assertEquals("2", request.query("p"))
        assertEquals("Bearer T9", request.getHeader("Authorization"))
    }
}
