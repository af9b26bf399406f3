/*
 * Runs SubtitleTranslationService under Robolectric, with a loopback MockWebServer as the AI
 * endpoint. The service builds a protocol-specific request from a CustomAiConfig, sends the cue
 * texts as a JSON array, reads back a JSON array with one translated line per input, and turns
 * failures into error codes. SubtitleTranslationManager and BilingualCuePublisher carry a shown
 * cue through to the manager's bilingual bus. CustomAiConfigStore persists the profiles and
 * decides which one is active. All tests share one IO-dispatcher scope, which is cancelled
 * together with the server after each test.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import android.app.Application
import com.zenvaria.tv.ui.screens.player.subtitles.ai.AiProtocol
import com.zenvaria.tv.ui.screens.player.subtitles.ai.CustomAiConfig
import com.zenvaria.tv.ui.screens.player.subtitles.ai.CustomAiConfigStore
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.BilingualCuePublisher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * AI providers are outside services: the custom provider's base URL is handed in the way the
 * settings editor hands it (CustomAiConfig.baseUrl), pointing at a loopback MockWebServer, so no
 * key is needed (local endpoints take none) and none is made.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubtitleTranslationServiceTest {
    private val server = MockWebServer()
    /**
     * With SupervisorJob, a failing translation coroutine does not cancel its siblings in the
     * shared scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @After
    fun tearDown() {
        // The scope is cancelled first, so no background translation is still calling the server
        // when it shuts down.
        scope.cancel()
        server.shutdown()
    }

    /**
     * The reply carries choices[0].finish_reason and message.content, with "stop" unless a test
     * asks for a cut-off reply.
     */
    private fun chatReply(content: String, finish: String = "stop") = MockResponse().setBody(
        JSONObject().put(
            "choices",
            JSONArray().put(JSONObject().put("finish_reason", finish).put("message", JSONObject().put("content", content))),
        ).toString(),
    )

    /**
     * The base URL ends in /v1, and the request path is expected to be /v1/chat/completions. No
     * key is set, so no Authorization header is sent.
     */
    private fun localConfig(protocol: AiProtocol = AiProtocol.OPENAI_CHAT) = CustomAiConfig(
        name = "Local",
        protocol = protocol,
        baseUrl = server.url("/v1").toString(),
        model = "qwen2.5:7b",
    )

    @Test
    fun aSavedCustomProviderTranslatesTheCuesShownOnScreen() = runBlocking {
        // The user saves and selects a custom service in settings; the player's translation
        // manager then sends each new cue to it and the overlay's bus receives the translation.
        val store = CustomAiConfigStore.from(RuntimeEnvironment.getApplication())
        // Saving with activate = true makes this profile store.current, which the service reads
        // through the lambda below.
        store.save(localConfig(), activate = true)
        // The answer is wrapped in a fenced json block, and the service must read the array inside
        // it.
        server.enqueue(chatReply("```json\n[\"Hallo, Welt\"]\n```"))
        val service = SubtitleTranslationService({ "" }, { store.current })
        val manager = SubtitleTranslationManager(service, "German", scope)
        manager.setEnabled(true)
        assertTrue(manager.translationNeeded)

        BilingualCuePublisher(manager, scope).publish("<i>Hello, world</i>", 1_000_000L)
        // Translation arrives asynchronously on the scope, so the bus is polled every 10 ms for up
        // to 5 s.
        val frame = withTimeout(5_000) {
            while (manager.bilingualBus.frame.value?.translation == null) delay(10)
            manager.bilingualBus.frame.value!!
        }

        assertEquals("Hallo, Welt", frame.translation)
        val request = server.takeRequest()
        assertEquals("/v1/chat/completions", request.path)
        assertNull(request.getHeader("Authorization"))
        val body = JSONObject(request.body.readUtf8())
        assertEquals("qwen2.5:7b", body.getString("model"))
        // The second message carries the cue text as a JSON array with its markup intact.
        assertEquals(JSONArray(listOf("<i>Hello, world</i>")).toString(), body.getJSONArray("messages").getJSONObject(1).getString("content"))
        // The same cue again is answered from the cache.
        assertEquals("Hallo, Welt" to true, manager.translateDetailed("<i>Hello, world</i>"))
        // A single request total shows that the repeated cue never reached the server.
        assertEquals(1, server.requestCount)
        store.activate(null)
        // Clearing the active profile leaves the service with neither a key nor a custom provider.
        assertFalse(service.isConfigured)
    }

    @Test
    fun providerFailuresBecomeTheCodesTheSettingsEditorExplains() = runBlocking {
        val service = SubtitleTranslationService({ "" })
        server.enqueue(MockResponse().setResponseCode(429))
        // A 429 reply maps to a fixed code, while the 401 below keeps its status in the message.
        assertEquals("RATE_LIMITED", service.testCustom(localConfig(), "German").errorMessage)

        server.enqueue(MockResponse().setResponseCode(401).setBody("bad key"))
        assertTrue(service.testCustom(localConfig(), "German").errorMessage!!.startsWith("HTTP 401"))

        server.enqueue(chatReply("[\"Hal", finish = "length"))
        // A "length" finish reason is reported as MAX_TOKENS even though part of an array came
        // back.
        assertEquals("MAX_TOKENS", service.testCustom(localConfig(), "German").errorMessage)

        server.enqueue(chatReply("[\"eins\", \"zwei\"]"))
        // Two lines returned for one input line are rejected as a whole.
        assertEquals("LINE_COUNT_MISMATCH", service.testCustom(localConfig(), "German").errorMessage)

        // The <think> block is dropped before the array is parsed.
        server.enqueue(chatReply("<think>reasoning</think>[\"Hallo\"]"))
        val ok = service.testCustom(localConfig(), "German")
        assertTrue(ok.success)
        assertEquals(listOf("Hallo"), ok.lines)
    }

    @Test
    fun aProviderRejectingTheThinkingSwitchIsAskedAgainWithoutIt() = runBlocking {
        // The provider is recognised from its base URL (here a path naming Zhipu's host), which
        // adds the reasoning-control field; a 400 retries without it.
        val config = localConfig().copy(baseUrl = server.url("/open.bigmodel.cn/api/paas/v4").toString(), model = "glm-4-flash")
        server.enqueue(MockResponse().setResponseCode(400).setBody("unknown field thinking"))
        server.enqueue(chatReply("[\"Hallo\"]"))

        val result = SubtitleTranslationService({ "" }).testCustom(config, "German")

        assertTrue(result.success)
        // takeRequest returns requests in arrival order: the first carried the field and the retry
        // after the 400 did not.
        assertTrue(JSONObject(server.takeRequest().body.readUtf8()).has("thinking"))
        assertFalse(JSONObject(server.takeRequest().body.readUtf8()).has("thinking"))
    }

    @Test
    fun savedProfilesPersistWithOnlyTheSelectedOneEnabled() {
        val store = CustomAiConfigStore.from(RuntimeEnvironment.getApplication())
        // The store sits on shared application storage, so profiles saved by earlier tests are
        // removed first.
        store.profiles.value.profiles.forEach { store.delete(it.id) }
        val first = store.save(localConfig().copy(enabled = true), activate = false)
        // An empty name is still accepted and saved.
        val second = store.save(localConfig().copy(name = "", model = "m2"), activate = true)
        assertEquals(8, first.id.length)
        assertEquals(second.id, store.current.id)

        val reread = CustomAiConfigStore.decodeProfiles(CustomAiConfigStore.encodeProfiles(store.profiles.value))
        // Stored profiles come back with enabled false even though the first one was saved
        // enabled, while the active one reads as enabled, so enabled follows activeId.
        assertEquals(listOf(false, false), reread.profiles.map { it.enabled })
        assertEquals(second.id, reread.activeId)
        assertTrue(reread.active.enabled)

        // An unknown id leaves no profile enabled.
        store.activate("no-such-id")
        assertFalse(store.current.enabled)
        store.activate(first.id)
        // Deleting the active profile also clears activeId.
        store.delete(first.id)
        assertNull(store.profiles.value.activeId)
        // A stored maxTokens of 100 is raised to 256 on decode.
        assertEquals(256, CustomAiConfigStore.decodeJson(JSONObject().put("maxTokens", 100)).maxTokens)
        // Text that is not JSON decodes to a default config instead of throwing.
        assertEquals(CustomAiConfig(), CustomAiConfigStore.decode("{not json"))
    }

    @Test
    fun anthropicRequestsCarryTheVersionHeaderAndReadTextBlocks() = runBlocking {
        // The temperature is a string here, and the request carries 1.0. The extra header is split
        // at its first colon, so its value keeps the second one.
        val config = localConfig(AiProtocol.ANTHROPIC).copy(temperature = "1.5", extraHeaders = "X-Trace: a:b")
        // The thinking block is skipped, and only the text block is parsed as the answer.
        server.enqueue(
            MockResponse().setBody("""{"content":[{"type":"thinking","text":"x"},{"type":"text","text":"[\"Hallo\"]"}],"stop_reason":"end_turn"}"""),
        )

        val result = SubtitleTranslationService({ "" }).testCustom(config, "German")

        assertEquals(listOf("Hallo"), result.lines)
        val request = server.takeRequest()
        assertEquals("/v1/messages", request.path)
        assertEquals("2023-06-01", request.getHeader("anthropic-version"))
        assertEquals("a:b", request.getHeader("X-Trace"))
        val body = JSONObject(request.body.readUtf8())
        assertEquals(1.0, body.getDouble("temperature"), 0.0)
        // This protocol's request always states the thinking setting as disabled.
        assertEquals("disabled", body.getJSONObject("thinking").getString("type"))
    }

    @Test
    fun theBuiltInTranslatorNeedsTheUsersKeyAndSendsItAsAHeader() = runBlocking {
        // Without a key or an active custom profile, nothing is sent and NOT_CONFIGURED is
        // returned.
        assertEquals("NOT_CONFIGURED", SubtitleTranslationService({ "" }).translate(listOf("Hi"), "German").errorMessage)

        server.enqueue(
            MockResponse().setBody("""{"candidates":[{"content":{"parts":[{"text":"plan","thought":true},{"text":"[\"Hallo\"]"}]}}]}"""),
        )
        // The key here is whatever the user typed in settings; the test hands one in.
        val service = SubtitleTranslationService({ "user-key" }, baseUrl = server.url("/gemini").toString())
        assertEquals(listOf("Hallo"), service.translate(listOf("Hi"), "German").lines)
        // The key travels in a request header, not in the URL.
        assertEquals("user-key", server.takeRequest().getHeader("x-goog-api-key"))

        server.enqueue(MockResponse().setBody("""{"candidates":[{"finishReason":"SAFETY"}]}"""))
        // A candidate ending for safety reasons has no text, and it maps to CONTENT_BLOCKED.
        assertEquals("CONTENT_BLOCKED", service.translate(listOf("Hi"), "German").errorMessage)
    }
}
