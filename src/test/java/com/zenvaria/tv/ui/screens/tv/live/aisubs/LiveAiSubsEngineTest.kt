/*
 * Tests the Gemini subtitle engines against a MockWebServer passed as their baseUrl. It also tests
 * LiveAiSubsPrefs, which reads the shared model and key from the settings store. Each reply nests
 * the model's JSON answer as an escaped string in the text of the first candidate part. The engine
 * parses that string into timed cues and a source language. Failures map to typed results:
 * InvalidKey, QuotaExceeded and Failed. requestCount shows which calls reached the network.
 */
package com.zenvaria.tv.ui.screens.tv.live.aisubs

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.flushDataStores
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

/**
 * Live AI subtitles' Gemini engine with the key the subtitle settings keep, against a local server
 * standing in for Gemini's fixed address.
 */
@RunWith(RobolectricTestRunner::class)
class LiveAiSubsEngineTest {

    /**
     * The server starts at construction, so its URL exists before engine() and the translator are
     * built.
     */
    private val server = MockWebServer().apply { start() }
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A two-second segment (0 to 2,000,000 µs) of 1,600 zeroed samples. Only the request and the
     * reply handling matter here.
     */
    private val segment = SpeechSegment(startUs = 0L, endUs = 2_000_000L, pcm16k = FloatArray(1_600))

    @After
    fun stop() {
        server.shutdown()
        flushDataStores()
    }

    /**
     * The key is passed as a lambda. The server URL stands in for Gemini's address.
     */
    private fun engine(key: String) = GeminiSegmentEngine({ key }, baseUrl = server.url("/generate").toString())

    @Test
    fun aSpeechSegmentComesBackAsTimedCuesWithTheSharedGeminiKey() = runBlocking {
        context.settingsDataStore.edit {
            it[stringPreferencesKey("subtitle_ai_model")] = "GEMINI_FLASH_25"
            // The surrounding spaces are trimmed by the prefs flow: the request header below
            // carries "key-1".
            it[stringPreferencesKey("subtitle_ai_api_key")] = " key-1 "
        }
        val key = LiveAiSubsPrefs.flow(context).first().apiKey
        // "Hello  there" has two spaces and comes back as "Hello there", so cue text is
        // whitespace-collapsed.
        val reply = """{"lines":[{"text":"Hello  there","startOffsetMs":0},{"text":"General Kenobi","startOffsetMs":1000}],"sourceLanguage":"en"}"""
        // JSONObject.quote escapes the reply so it nests inside the outer JSON as a string.
        server.enqueue(MockResponse().setBody("""{"candidates":[{"content":{"parts":[{"text":${org.json.JSONObject.quote(reply)}}]}}]}"""))

        val result = engine(key).process(segment, emptyList(), "English", rtl = false) as LiveEngineResult.Cues
        assertEquals(listOf("Hello there", "General Kenobi"), result.cues.map { it.text })
        // The source language comes from the model's answer.
        assertEquals("en", result.sourceLanguage)
        assertEquals("key-1", server.takeRequest().getHeader("x-goog-api-key"))
    }

    @Test
    fun keysQuotaAndServerFailuresAreToldApart() = runBlocking {
        // Without a Gemini model the shared key is not used; a blank key never reaches the network.
        context.settingsDataStore.edit {
            it[stringPreferencesKey("subtitle_ai_model")] = "OPENAI"
            it[stringPreferencesKey("subtitle_ai_api_key")] = "key-1"
        }
        // Under the OPENAI model the flow yields an empty key, even though a key is stored.
        assertEquals("", LiveAiSubsPrefs.flow(context).first().apiKey)
        assertEquals(LiveEngineResult.InvalidKey, engine("").process(segment, emptyList(), "English", false))
        // Nothing was enqueued yet, and the blank key made no request.
        assertEquals(0, server.requestCount)

        server.enqueue(MockResponse().setResponseCode(429))
        // A 429 response is reported as QuotaExceeded after a single request.
        assertEquals(LiveEngineResult.QuotaExceeded, engine("k").process(segment, emptyList(), "English", false))
        server.enqueue(MockResponse().setResponseCode(400).setBody("API key not valid"))
        // A 400 whose body says the key is not valid maps to InvalidKey rather than a generic
        // failure.
        assertEquals(LiveEngineResult.InvalidKey, engine("k").process(segment, emptyList(), "English", false))
        // A server error is tried three times in all before it is reported.
        repeat(3) { server.enqueue(MockResponse().setResponseCode(503)) }
        assertEquals(LiveEngineResult.Failed("HTTP 503"), engine("k").process(segment, emptyList(), "English", false))
        // Count: one request for the 429, one for the 400, and three for the 503, which makes 5.
        assertEquals(5, server.requestCount)
    }

    @Test
    fun aCaptionSentenceComesBackTranslatedOverItsStreamTime() = runBlocking {
        // The same nested reply shape as the segment engine, here with a fixed key.
        val translator = GeminiCaptionTranslator({ "key-1" }, baseUrl = server.url("/generate").toString())
        val reply = """{"lines":[{"text":"Buenas noches."},{"text":"Bienvenidos."}],"sourceLanguage":"en"}"""
        server.enqueue(MockResponse().setBody("""{"candidates":[{"content":{"parts":[{"text":${org.json.JSONObject.quote(reply)}}]}}]}"""))
        // Times are in microseconds: 10 s to 12 s of stream time.
        val sentence = CaptionSentence(10_000_000L, 12_000_000L, "GOOD EVENING. WELCOME.")

        val result = translator.translate(sentence, "Spanish", rtl = false) as LiveEngineResult.Cues
        assertEquals(listOf("Buenas noches.", "Bienvenidos."), result.cues.map { it.text })
        // The reply lines carry no offsets. The cues still start at the sentence's start and end
        // at its end.
        assertEquals(10_000_000L, result.cues.first().startUs)
        assertEquals(12_000_000L, result.cues.last().endUs)
        // The request body carries the caption text verbatim, in capitals as captioned.
        assertEquals(true, server.takeRequest().body.readUtf8().contains("GOOD EVENING. WELCOME."))
        server.enqueue(MockResponse().setResponseCode(429))
        // The translator maps quota errors the same way as the segment engine.
        assertEquals(LiveEngineResult.QuotaExceeded, translator.translate(sentence, "Spanish", false))
    }
}
