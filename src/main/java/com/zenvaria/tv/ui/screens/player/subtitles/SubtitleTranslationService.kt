/*
 * Turns a batch of subtitle lines into translated lines through an AI model, one output per input.
 * translate chooses the route on each call: an active custom provider, where CustomAiWire builds
 * the body and headers and reads the reply, else the built-in Gemini request with the user's key,
 * else a NOT_CONFIGURED failure. Both routes make a blocking OkHttp call on Dispatchers.IO, turn
 * non-2xx codes into results through httpFailure and pass the model's text to parseLines. Network
 * IOExceptions and unreadable replies come back as a TranslationResult with a short error code
 * rather than as exceptions.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import com.zenvaria.tv.ui.screens.player.subtitles.ai.CustomAiConfig
import com.zenvaria.tv.ui.screens.player.subtitles.ai.CustomAiWire
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/** HTTP codes on which a Gemini request is worth repeating. */
val GEMINI_RETRYABLE_HTTP: Set<Int> = setOf(500, 502, 503, 504)

/** Gemini finish reasons that mean the reply was withheld rather than empty. */
val BLOCKED_FINISH_REASONS: Set<String> =
    setOf("SAFETY", "RECITATION", "BLOCKLIST", "PROHIBITED_CONTENT", "SPII", "OTHER")

/**
 * The first JSON array in [text], which models often wrap in prose or a code fence, or null when
 * the text holds none.
 */
fun extractJsonArray(text: String): JSONArray? {
    // Takes everything from the first '[' to the last ']': for the reply Sure: ["Hola","Adiós"]
    // thanks, the slice is ["Hola","Adiós"].
    val start = text.indexOf('[')
    val end = text.lastIndexOf(']')
    // Covers a text with no brackets and one whose last ']' comes before its first '[', such as "]
    // [".
    if (start < 0 || end <= start) return null
    // A slice that isn't valid JSON gives null instead of throwing.
    return runCatching { JSONArray(text.substring(start, end + 1)) }.getOrNull()
}

/**
 * Translates subtitle lines with AI: the active custom provider ([customConfig]) when one is
 * complete and switched on, otherwise the built-in Gemini translator with the user's key
 * ([apiKey]). The key comes from settings and stays empty until the user gives one.
 */
class SubtitleTranslationService(
    private val apiKey: () -> String,
    private val customConfig: () -> CustomAiConfig = { CustomAiConfig() },
    private val client: OkHttpClient = DEFAULT_CLIENT,
    private val baseUrl: String = GEMINI_TRANSLATE_URL,
) {

    /**
     * Outcome of one translation request: the translated lines in input order on success, or a
     * short error code ("RATE_LIMITED", "HTTP 401 …", "MAX_TOKENS", …) on failure.
     */
    data class TranslationResult(
        val success: Boolean,
        val lines: List<String> = emptyList(),
        val errorMessage: String? = null,
    )

    /** True when either an active custom provider or a built-in key is present. */
    val isConfigured: Boolean
        get() = customConfig().isActive || apiKey().isNotBlank()

    /** Translates [lines] into [targetLanguageName] with the configured provider. */
    suspend fun translate(lines: List<String>, targetLanguageName: String): TranslationResult {
        // Nothing is sent for no lines; the result succeeds with an empty list.
        if (lines.isEmpty()) return TranslationResult(true)
        // Read once, so the config that is checked is the one that is used.
        val custom = customConfig()
        return when {
            custom.isActive -> requestCustom(custom, lines, targetLanguageName)
            // A whitespace-only key counts as missing, and the key is trimmed before it goes into
            // the header.
            apiKey().isNotBlank() -> requestGemini(apiKey().trim(), lines, targetLanguageName)
            else -> TranslationResult(false, errorMessage = "NOT_CONFIGURED")
        }
    }

    /**
     * Sends one sample line through [config], whether or not it is saved or active, so the
     * settings editor can check a service before saving it.
     */
    suspend fun testCustom(config: CustomAiConfig, targetLanguageName: String): TranslationResult =
        requestCustom(config, listOf(TEST_LINE), targetLanguageName)

    // Doesn't check isActive, so it works for any config, saved or not, which testCustom relies
    // on.
    private suspend fun requestCustom(
        config: CustomAiConfig,
        lines: List<String>,
        targetLanguageName: String,
    ): TranslationResult = withContext(Dispatchers.IO) {
        val endpoint = config.endpointUrl()
        // An empty endpoint fails before any request is made.
        if (endpoint.isEmpty()) return@withContext TranslationResult(false, errorMessage = "INVALID_URL")
        val system = systemPrompt(targetLanguageName)
        // The lines go as one JSON array text, the shape the system prompt tells the model to
        // expect and to return.
        val user = JSONArray(lines).toString()
        // postCustom gives a triple: a failure result or null, the HTTP status (-1 for a transport
        // error) and the body text.
        var result = postCustom(config, endpoint, CustomAiWire.buildBody(config, system, user, true))
        // A provider that rejects the reasoning-control fields gets the same request once more
        // without them.
        if (result.second == 400 && config.disableThinking && CustomAiWire.thinkingOff(config).isNotEmpty()) {
            // Only one retry; its outcome replaces the first one, whatever it is.
            result = postCustom(config, endpoint, CustomAiWire.buildBody(config, system, user, true, withThinkingControl = false))
        }
        val (outcome, _, body) = result
        // A transport or HTTP failure is returned as it is, before the body is looked at.
        if (outcome != null) return@withContext outcome
        // Any non-null reason from incompleteReason becomes the error code, even when the body
        // holds some text.
        CustomAiWire.incompleteReason(config.protocol, body)?.let {
            return@withContext TranslationResult(false, errorMessage = it)
        }
        val text = CustomAiWire.extractText(config.protocol, body)
            ?: return@withContext TranslationResult(false, errorMessage = "EMPTY_REPLY")
        // Only here can the call succeed, and only when the reply parses to exactly lines.size
        // items.
        parseLines(text, lines.size)
    }

    /** Posts [body]; returns a failure for transport errors and non-2xx codes, else the body. */
    private fun postCustom(config: CustomAiConfig, endpoint: String, body: JSONObject): Triple<TranslationResult?, Int, String> {
        val builder = Request.Builder()
            .url(endpoint)
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
        // Provider-specific headers come from CustomAiWire; header() replaces an earlier value
        // under the same name.
        CustomAiWire.headers(config).forEach { (name, value) -> builder.header(name, value) }
        return try {
            // use closes the response and its body on every path.
            client.newCall(builder.build()).execute().use { response ->
                val text = response.body?.string().orEmpty()
                // The status and body are passed back even with a failure, so requestCustom can
                // spot a 400.
                Triple(httpFailure(response.code, text), response.code, text)
            }
        } catch (e: IOException) {
            // Status -1 and an empty body mean the 400 retry never runs after a transport error.
            Triple(TranslationResult(false, errorMessage = "network: ${e.javaClass.simpleName}"), -1, "")
        }
    }

    private suspend fun requestGemini(
        key: String,
        lines: List<String>,
        targetLanguageName: String,
    ): TranslationResult = withContext(Dispatchers.IO) {
        // A system instruction with the translation rules, one user part holding the lines as a
        // JSON array, and a generation config.
        val body = JSONObject().apply {
            put(
                "system_instruction",
                JSONObject().put("parts", JSONArray().put(JSONObject().put("text", systemPrompt(targetLanguageName)))),
            )
            put(
                "contents",
                JSONArray().put(JSONObject().put("parts", JSONArray().put(JSONObject().put("text", JSONArray(lines).toString())))),
            )
            // Asks for a JSON reply at a low temperature, which keeps the output close to the same
            // for the same input.
            put("generationConfig", JSONObject().put("responseMimeType", "application/json").put("temperature", 0.2))
        }
        val request = Request.Builder()
            .url(baseUrl)
            .header("x-goog-api-key", key)
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        try {
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                httpFailure(response.code, text)?.let { return@withContext it }
                // A 2xx body that isn't a JSON object is reported as EMPTY_REPLY.
                val root = runCatching { JSONObject(text) }.getOrNull()
                    ?: return@withContext TranslationResult(false, errorMessage = "EMPTY_REPLY")
                // A reply with no candidate at all is reported as CONTENT_BLOCKED.
                val candidate = root.optJSONArray("candidates")?.optJSONObject(0)
                    ?: return@withContext TranslationResult(false, errorMessage = "CONTENT_BLOCKED")
                val parts = candidate.optJSONObject("content")?.optJSONArray("parts")
                val reply = buildString {
                    for (i in 0 until (parts?.length() ?: 0)) {
                        val part = parts?.optJSONObject(i) ?: continue
                        // Parts flagged as thought are left out, so only the answer's text reaches
                        // parseLines.
                        if (part.optBoolean("thought", false)) continue
                        // The remaining text parts are joined in order, since a reply can be split
                        // across several parts.
                        append(part.optString("text"))
                    }
                }.trim()
                // With no text, finishReason tells why: a blocking reason, a token limit, or
                // anything else, including no reason at all, as an empty reply.
                if (reply.isEmpty()) {
                    val reason = candidate.optString("finishReason")
                    return@withContext TranslationResult(
                        false,
                        errorMessage = when {
                            reason in BLOCKED_FINISH_REASONS -> "CONTENT_BLOCKED"
                            reason == "MAX_TOKENS" -> "MAX_TOKENS"
                            else -> "EMPTY_REPLY"
                        },
                    )
                }
                parseLines(reply, lines.size)
            }
        } catch (e: IOException) {
            TranslationResult(false, errorMessage = "network: ${e.javaClass.simpleName}")
        }
    }

    // For example, 503 with the body "Service Unavailable" gives "HTTP 503 Service Unavailable",
    // and an empty body gives "HTTP 503" because the message is trimmed; only the first 200 body
    // characters are kept.
    private fun httpFailure(code: Int, body: String): TranslationResult? = when {
        code in 200..299 -> null
        // 429 gets its own code so callers can tell a rate limit from other HTTP errors.
        code == 429 -> TranslationResult(false, errorMessage = "RATE_LIMITED")
        else -> TranslationResult(false, errorMessage = "HTTP $code ${body.take(200)}".trim())
    }

    /** The reply must be a JSON array with one string per input line, in order. */
    private fun parseLines(reply: String, expected: Int): TranslationResult {
        val array = extractJsonArray(reply)
            ?: return TranslationResult(false, errorMessage = "MALFORMED_REPLY")
        // Each item becomes its trimmed string form, so a number item is kept as its text.
        val out = (0 until array.length()).map { array.opt(it)?.toString()?.trim().orEmpty() }
        // Two lines sent and ["Hola"] returned fails as LINE_COUNT_MISMATCH; a partial reply is
        // never mapped onto the inputs.
        if (out.size != expected) return TranslationResult(false, errorMessage = "LINE_COUNT_MISMATCH")
        return TranslationResult(true, out)
    }

    // Used by both routes, so custom providers and Gemini get the same instructions.
    private fun systemPrompt(targetLanguageName: String): String =
        "You translate film and TV subtitles into $targetLanguageName. The user sends a JSON array of " +
            "subtitle lines. Reply with only a JSON array of strings: the translation of each line, " +
            "in the same order and with the same number of items. Keep line breaks inside a line."

    companion object {
        const val GEMINI_MODEL_ID = "gemini-3.5-flash-lite"
        const val GEMINI_TRANSLATE_URL =
            "https://generativelanguage.googleapis.com/v1beta/models/$GEMINI_MODEL_ID:generateContent"
        /**
         * The sample line testCustom sends.
         */
        private const val TEST_LINE = "Hello, how are you today?"
        private val JSON_MEDIA_TYPE = "application/json".toMediaType()

        // Built lazily, only when a client isn't supplied.
        private val DEFAULT_CLIENT: OkHttpClient by lazy {
            // Waits up to 10 s to connect, 15 s between writes and 60 s between reads of the
            // reply.
            OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build()
        }
    }
}
