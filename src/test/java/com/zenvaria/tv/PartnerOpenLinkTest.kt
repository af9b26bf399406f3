/*
 * Tests partner links in two ways. One test launches MainActivity with a link extra and drives the
 * dialog it raises; the other calls PartnerOpenLinkResolver directly against a MockWebServer.
 * Before each test both data stores are cleared and the settings store's backend URL key is
 * pointed at the mock server, so every backend call lands there and is counted. Teardown closes
 * and settles the activity when one was built, and otherwise only flushes the stores. The server
 * shuts down last.
 */
package com.zenvaria.tv

import android.content.Intent
import androidx.datastore.preferences.core.edit
import com.google.gson.JsonParser
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.AuthRepository
import com.zenvaria.tv.data.repository.NETLIFY_BACKEND_URL_KEY
import com.zenvaria.tv.data.repository.PartnerDeliveryRepository
import com.zenvaria.tv.data.repository.PartnerOpenLinkResolver
import com.zenvaria.tv.di.AppModule
import com.zenvaria.tv.navigation.PartnerOpenRequest
import com.zenvaria.tv.navigation.PartnerOpenTarget
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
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

/** Partner links opened from the start, their dialog, and the partner backend (MockWebServer) resolving them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class PartnerOpenLinkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private var controller: ActivityController<MainActivity>? = null
    /**
     * One link is shared by both tests; the resolver must send it back unchanged as the request
     * body's link field.
     */
    private val request = PartnerOpenRequest("https://partner.example/open/1")

    @Before
    fun start() {
        server.start()
        runBlocking {
            app.profilesDataStore.edit { it.clear() }
            // Clearing comes before the write, so nothing an earlier test left in this JVM
            // survives beside the mock server's URL.
            app.settingsDataStore.edit { it.clear(); it[NETLIFY_BACKEND_URL_KEY] = server.url("/").toString() }
        }
    }

    @After
    fun stop() {
        val activity = controller?.get()
        if (activity != null) {
            controller?.pause()?.stop()?.destroy()
            // The activity goes through pause, stop and destroy and then settles, all before the
            // server is shut down below.
            AppScreen(activity).settleAfterClose()
        } else {
            flushDataStores()
        }
        server.shutdown()
    }

    @Test
    fun aLinkFromTheStartShowsItsDialogAndCancelDropsIt() {
        // The link reaches MainActivity as an intent extra at launch, as if the app had been
        // opened by that link.
        val intent = Intent(app, MainActivity::class.java).putExtra(PartnerOpenRequest.EXTRA_LINK, request.link)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controller = it }.get()
        val screen = AppScreen(activity)
        val failed = activity.getString(R.string.partner_link_failed)

        // The link waits for a profile to be picked; signed out, the backend is not asked: the
        // link fails and waits for Retry or Cancel.
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        assertTrue(!screen.shows(failed))
        screen.click("Profile 1")
        screen.waitUntil("the failed partner link") { screen.shows(failed) && screen.shows(activity.getString(R.string.retry)) }
        screen.click(activity.getString(R.string.cancel))
        screen.waitUntil("the dialog to close") { !screen.shows(failed) }
        // After Cancel the inbox holds no pending request. A request count of zero shows that a
        // signed-out account never reached the backend.
        assertNull(activity.partnerOpenLinkInbox.get().pending.value)
        assertEquals(0, server.requestCount)
    }

    @Test
    fun theBackendTellsWhereALinkLeads() {
        // Three answers are queued in order, one for each resolveWithToken call below: a TV
        // episode target, a target whose media type the resolver refuses, and a 403. The last
        // call, resolve, has no account token and fails without a request, so the count ends at 3.
        server.enqueue(MockResponse().setBody("""{"target":{"mediaType":"tv","tmdbId":1399,"season":2,"episode":5}}"""))
        server.enqueue(MockResponse().setBody("""{"target":{"mediaType":"book","tmdbId":1}}"""))
        server.enqueue(MockResponse().setResponseCode(403))
        val client = AppModule.provideOkHttpClient()
        val auth = AuthRepository(app, client)
        val resolver = PartnerOpenLinkResolver(PartnerDeliveryRepository(app, auth, client), auth)

        // The first answer maps to TV id 1399, season 2, episode 5.
        assertEquals(PartnerOpenTarget(MediaType.TV, 1399, 2, 5), whileLooping { resolver.resolveWithToken("token-1", request) })
        // takeRequest returns the first recorded request. The checks below read what that call
        // sent: the token as a Bearer header, and a JSON body whose operation is open and whose
        // link is the request's link.
        val sent = server.takeRequest()
        val body = JsonParser.parseString(sent.body.readUtf8()).asJsonObject
        assertEquals("Bearer token-1", sent.getHeader("Authorization"))
        assertEquals("open", body["operation"].asString)
        assertEquals(request.link, body["link"].asString)
        // An unknown target, a refused token and a signed-out account all fail.
        assertTrue(whileLooping { runCatching { resolver.resolveWithToken("token-1", request) } }.isFailure)
        assertTrue(whileLooping { runCatching { resolver.resolveWithToken("token-1", request) } }.isFailure)
        // Without a signed-in account, resolve fails with this message.
        assertEquals("Authentication required", whileLooping { runCatching { resolver.resolve(request) } }.exceptionOrNull()?.message)
        assertEquals(3, server.requestCount)
    }
}
