/*
 * Translates one caption sentence per call through a blocking HTTP POST run on the IO dispatcher,
 * and maps the outcome onto a LiveEngineResult. requestBody puts the sentence text into a JSON
 * request. A successful reply goes to GeminiLiveProtocol.parseResponse along with a SpeechSegment
 * that carries only the sentence's time span, so the shared parser places the lines within that
 * span. The key is fetched on every call, so a changed key applies from the next sentence on.
 */
package com.zenvaria.tv.ui.screens.tv.live.aisubs

import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Live caption translator: sends one sentence of a source's own captions to Gemini and spreads the
 * translated lines over the sentence's stream time, with the segment engine's reply format.
 */
class GeminiCaptionTranslator(
    private val apiKey: () -> String,
    private val client: OkHttpClient = DEFAULT_CLIENT,
    private val baseUrl: String = GeminiSegmentEngine.GEMINI_LIVE_URL,
) : LiveCaptionTranslator {

    override suspend fun translate(
        sentence: CaptionSentence,
        targetLanguageName: String,
        rtl: Boolean,
    ): LiveEngineResult = withContext(Dispatchers.IO) {
        val key = apiKey()
        // A blank key returns InvalidKey before any request is built or sent.
        if (key.isBlank()) return@withContext LiveEngineResult.InvalidKey
        val request = Request.Builder()
            .url(baseUrl)
            .header("x-goog-api-key", key)
            .post(requestBody(sentence.text, targetLanguageName).toRequestBody(JSON_MEDIA_TYPE))
            .build()
        try {
            // use closes the response on every path. The body is read before the status is
            // checked, so its text is available to the key check.
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                when {
                    // The empty FloatArray means the segment carries only the start and end times.
                    response.isSuccessful -> GeminiLiveProtocol.parseResponse(
                        text,
                        SpeechSegment(sentence.startUs, sentence.endUs, FloatArray(0)),
                        rtl,
                    )
                    // The checks run in order, so a 429 is reported as a quota error even if its
                    // body would also match the key check.
                    response.code == 429 -> LiveEngineResult.QuotaExceeded
                    GeminiLiveProtocol.isInvalidKey(response.code, text) -> LiveEngineResult.InvalidKey
                    else -> LiveEngineResult.Failed("HTTP ${response.code}")
                }
            }
        } catch (e: IOException) {
            // DNS and connection failures count as offline. Other I/O errors, such as a read
            // timeout, are reported as failures with the exception's class name.
            if (e is UnknownHostException || e is ConnectException) {
                LiveEngineResult.Offline
            } else {
                LiveEngineResult.Failed("network: ${e.javaClass.simpleName}")
            }
        }
    }

    /**
     * Builds the request JSON: an instruction naming the target language and the reply shape, the
     * sentence as the only user content, and a generation config.
     */
    private fun requestBody(text: String, targetLanguageName: String): String =
        JSONObject().apply {
            put(
                "system_instruction",
                JSONObject().put(
                    "parts",
                    JSONArray().put(
                        JSONObject().put(
                            "text",
                            """
                            You translate live TV captions into $targetLanguageName. If the text is
                            already in $targetLanguageName, return it as it is. Split it into subtitle
                            lines of at most about 42 characters, in order.
                            Reply with JSON only:
                            {"lines":[{"text":"..."}],"sourceLanguage":"en"}
                            """.trimIndent(),
                        ),
                    ),
                ),
            )
            put("contents", JSONArray().put(JSONObject().put("parts", JSONArray().put(JSONObject().put("text", text)))))
            // The low temperature and the JSON response type keep replies in the shape the parser
            // expects.
            put(
                "generationConfig",
                JSONObject()
                    .put("temperature", 0.2)
                    .put("responseMimeType", "application/json"),
            )
        }.toString()

    private companion object {
        val JSON_MEDIA_TYPE = "application/json".toMediaType()
        // Built lazily on first use, and only when the caller leaves client at its default. Each
        // call is bounded by 8 s to connect and 12 s to read.
        val DEFAULT_CLIENT: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(12, TimeUnit.SECONDS)
                .build()
        }
    }
}
