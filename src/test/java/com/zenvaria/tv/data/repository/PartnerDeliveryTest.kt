/*
 * Tests PartnerDeliveryRepository with a MockWebServer standing in for the partner backend, whose
 * address is written into the settings DataStore before each test. The first test starts
 * MainActivity so it uses the repository the activity holds. It fetches a delivery, parses it and
 * resolves its collection feeds and add-on services. The other tests build a standalone repository
 * on AppModule's client and check how refused, malformed or oversized answers fail. The controller
 * field keeps a started activity so tearDown can close it through its lifecycle before the server
 * shuts down.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.edit
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.di.AppModule
import com.zenvaria.tv.flushDataStores
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.whileLooping
import java.time.Instant
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * Partner delivery with MockWebServer as the partner backend, whose address is the
 * netlify_backend_url setting: the repository MainActivity runs, its backend answer, and the
 * resolving of the delivery's collection feeds and add-on services.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class PartnerDeliveryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun start() {
        server.start()
        // Clearing and setting in one edit leaves the backend URL, pointing at this server, as the
        // only setting.
        runBlocking { app.settingsDataStore.edit { it.clear(); it[NETLIFY_BACKEND_URL_KEY] = server.url("/").toString() } }
    }

    @After
    fun stop() {
        val activity = controller?.get()
        if (activity != null) {
            controller?.pause()?.stop()?.destroy()
            AppScreen(activity).settleAfterClose()
        } else {
            flushDataStores()
        }
        server.shutdown()
    }

    private fun standalone(): PartnerDeliveryRepository {
        val client = AppModule.provideOkHttpClient()
        return PartnerDeliveryRepository(app, AuthRepository(app, client), client)
    }

    /**
     * Writes one block of 1024 'x' more than size / 1024, so 1,048,576 yields 1025 blocks or
     * 1,049,600 bytes, just past the requested size.
     */
    private fun body(size: Long) = Buffer().apply { repeat((size / 1024).toInt() + 1) { writeUtf8("x".repeat(1024)) } }

    @Test
    fun aDeliveryIsFetchedAndResolvedThroughTheAppsRepository() {
        // The lease is an hour ahead in ISO-8601 form, so the parsed delivery is not expired.
        val lease = Instant.now().plusSeconds(3600).toString()
        // The partner endpoint, the feed and the add-on manifest are routed by path, and anything
        // else gets a 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/partner-api" -> MockResponse().setBody(
                    """{"managed":true,"active":true,"organizationId":"acme","revision":3,"leaseUntil":"$lease",
                    "config":{"catalogs":[{"id":"picks","name":"Picks","sourceType":"addon","addonId":"tv"}],
                    "collectionUrls":["${server.url("/feed.json")}"],"settings":{"clockFormat":"24h"}},
                    "permissions":{"editCatalogs":false,"addConnections":false,"editAppearance":true,"editPlayback":false,"editMetadata":false},
                    "services":[{"kind":"addon","id":"tv","url":"${server.url("/addon/manifest.json")}"}]}"""
                )
                "/feed.json" -> MockResponse().setBody(
                    """{"catalogs":[{"id":"picks","title":"Feed picks","sourceType":"ADDON"},
                    {"id":"more","title":"More","sourceType":"ADDON","addonId":"com.example.tv"}]}"""
                )
                "/addon/manifest.json" -> MockResponse().setBody("""{"id":"com.example.tv","name":"TV","resources":["stream"]}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        AppScreen(activity).settle()
        val repository = activity.partnerDeliveryRepository.get()
        // Signed out (this build has no cloud account host), the foreground session asks nothing.
        assertEquals("Not connected", repository.status.value)
        // Nothing has reached the server yet, so the first recorded request below is the partner
        // call.
        assertEquals(0, server.requestCount)

        val payload = whileLooping { repository.requestPartnerResponse("token-1", JsonObject()) }
        // Parsed against the current time; the !! relies on the hour-long lease making it valid.
        val delivery = PartnerIptvDelivery.parse(payload, System.currentTimeMillis())!!
        val resolved = whileLooping { repository.resolveCollections(delivery) }

        val request = server.takeRequest()
        assertEquals("/partner-api", request.path)
        assertEquals("Bearer token-1", request.getHeader("Authorization"))
        // The delivery's own catalog wins over the feed's of the same id; add-on ids are remapped.
        assertEquals(listOf("partner-acme-picks", "partner-acme-more"), resolved.catalogs.map { it.id })
        // The feed's picks shares an id with the delivery's picks, so the delivery's version,
        // titled Picks, is kept; ids are prefixed with partner-, the organization id acme and a
        // hyphen.
        assertEquals("Picks", resolved.catalogs[0].title)
        // The delivery's catalog names add-on tv, and the feed's names com.example.tv, the id in
        // service tv's manifest, so both map to partner-acme-tv.
        assertEquals(listOf("partner-acme-tv", "partner-acme-tv"), resolved.catalogs.map { it.addonId })
        val addon = resolved.addons.single()
        // The one service becomes a single add-on marked both custom and partner.
        assertTrue(addon.id == "partner-acme-tv" && addon.isCustom && addon.isPartner)
        // The delivery's clockFormat setting is renamed to the app key clock_format.
        assertEquals(mapOf("clock_format" to "24h"), resolved.settings)
        // A stored delivery counts only for the signed-in account it came for, and only with partner management on.
        repository.mutableState.value = PartnerDeliveryRepository.State("user-1", resolved)
        // The stored delivery is for user-1, and this run is signed out with partner management
        // off, so no active delivery is reported.
        assertNull(repository.activeDelivery())
    }

    @Test
    fun backendAnswersThatAreRefusedOrTooLargeFail() {
        val repository = standalone()
        // A stored state for user-1 lets the test see that a refused answer clears it.
        val delivery = PartnerIptvDelivery(revision = 1, expiresAt = Long.MAX_VALUE, playlists = emptyList())
        repository.mutableState.value = PartnerDeliveryRepository.State("user-1", delivery)
        // Three answers in order: a 401, a JSON array instead of an object, and a body just over 1
        // MiB sent in 64 KiB chunks.
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(MockResponse().setBody("[]"))
        server.enqueue(MockResponse().setChunkedBody(body(1_048_576L), 65_536))

        val refused = runCatching { runBlocking { repository.requestPartnerResponse("t", JsonObject()) } }.exceptionOrNull()
        assertEquals("Partner service unavailable (401)", refused?.message)
        // The 401 also cleared the stored state.
        assertNull(repository.mutableState.value)
        // An array body fails with IllegalStateException.
        assertTrue(runCatching { runBlocking { repository.requestPartnerResponse("t", JsonObject()) } }.exceptionOrNull() is IllegalStateException)
        val large = runCatching { runBlocking { repository.requestPartnerResponse("t", JsonObject()) } }.exceptionOrNull()
        assertEquals("Delivery too large", large?.message)

        // The device key is made once per account and kept.
        val key = runBlocking { repository.sessionKey("user-1") }
        // The same account gets the same key back, and another account gets a different one.
        assertEquals(key, runBlocking { repository.sessionKey("user-1") })
        assertNotEquals(key, runBlocking { repository.sessionKey("user-2") })
    }

    @Test
    fun badServicesAndFeedsAbortTheResolve() {
        val repository = standalone()
        fun resolve(delivery: PartnerIptvDelivery) =
            runCatching { runBlocking { repository.resolveCollections(delivery) } }.exceptionOrNull()?.message
        val base = PartnerIptvDelivery(revision = 1, expiresAt = Long.MAX_VALUE, playlists = emptyList(), organizationId = "acme")
        // This URL is not on the test server, so the queued answers stay for the two feed
        // resolves.
        val badService = JsonParser.parseString("""{"kind":"addon","id":"bad id","url":"http://127.0.0.1/"}""").asJsonObject
        server.enqueue(MockResponse().setResponseCode(500))
        // 4,194,304 / 1024 + 1 = 4097 blocks, or 4,195,328 bytes.
        server.enqueue(MockResponse().setChunkedBody(body(4_194_304L), 65_536))

        assertEquals("Invalid service ID", resolve(base.copy(additionalServices = listOf(badService))))
        val feed = listOf(server.url("/feed.json").toString())
        // The 500 makes the first feed resolve fail as unavailable, and the oversized body then
        // fails the second one on size.
        assertEquals("Collection feed unavailable", resolve(base.copy(collectionUrls = feed)))
        assertEquals("Collection feed too large", resolve(base.copy(collectionUrls = feed)))
    }
}
