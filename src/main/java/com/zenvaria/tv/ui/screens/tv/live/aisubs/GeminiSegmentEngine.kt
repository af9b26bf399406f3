/*
 * Sends one speech segment per call to the Gemini generateContent endpoint over OkHttp on the IO
 * dispatcher and maps the reply to a LiveEngineResult. process builds the body once with
 * GeminiLiveProtocol, then loops over attempts, rebuilding only the request. GeminiLiveProtocol
 * also parses successes and spots invalid-key replies. validateKey probes the model-info endpoint
 * with the same client.
 */
package com.zenvaria.tv.ui.screens.tv.live.aisubs

import com.zenvaria.tv.ui.screens.player.subtitles.GEMINI_RETRYABLE_HTTP
import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Live-subtitle engine that sends each speech segment to Gemini for transcription and
 * translation, retrying transient failures up to twice with jittered exponential backoff.
 */
class GeminiSegmentEngine(
  private val apiKey: () -> String,
  private val client: OkHttpClient = DEFAULT_CLIENT,
  private val baseUrl: String = GEMINI_LIVE_URL
) : LiveSubtitleEngine {

  override suspend fun process(
    segment: SpeechSegment,
    context: List<String>,
    targetLanguageName: String,
    rtl: Boolean
  ): LiveEngineResult = withContext(Dispatchers.IO) {
    // The key is read once per call, so every retry of this segment sends the same key.
    val key = apiKey()
    if (key.isBlank()) return@withContext LiveEngineResult.InvalidKey
    val body = GeminiLiveProtocol.requestBody(segment, context, targetLanguageName)
    var attempt = 0
    while (true) {
      val request = Request.Builder()
        .url(baseUrl)
        .header("x-goog-api-key", key)
        .post(body.toRequestBody(JSON_MEDIA_TYPE))
        .build()

      // null means "retry after backoff"
      val result: LiveEngineResult? = try {
        // use closes the response on every path, including the early return of a parsed success.
        client.newCall(request).execute().use { response ->
          val text = response.body?.string().orEmpty()
          if (response.isSuccessful) return@withContext GeminiLiveProtocol.parseResponse(text, segment, rtl)
          when {
            // Checked before the retryable set, so a 429 is never retried here.
            response.code == 429 -> LiveEngineResult.QuotaExceeded
            GeminiLiveProtocol.isInvalidKey(response.code, text) -> LiveEngineResult.InvalidKey
            // attempt runs 0, 1, 2, so at most three requests go out, and the third retryable
            // failure becomes Failed.
            response.code in GEMINI_RETRYABLE_HTTP && attempt < MAX_ATTEMPTS -> null
            else -> LiveEngineResult.Failed("HTTP ${response.code}")
          }
        }
      } catch (e: IOException) {
        // Only host-lookup and connect failures count as Offline; timeouts and other I/O errors
        // become Failed with the exception's class name.
        if (attempt >= MAX_ATTEMPTS) return@withContext if (e is UnknownHostException || e is ConnectException) {
          LiveEngineResult.Offline
        } else {
          LiveEngineResult.Failed("network: ${e.javaClass.simpleName}")
        }
        null
      }
      result?.let { return@withContext it }

      // Doubles 400 ms per attempt, times a random factor in [0.7, 1.3): attempt 0 waits 280–520
      // ms, attempt 1 waits 560–1040 ms.
      val delayMs = (BASE_BACKOFF_MS * (1L shl attempt) * (0.7 + Math.random() * 0.6)).toLong()
      delay(delayMs)
      attempt++
    }
    @Suppress("UNREACHABLE_CODE")
    LiveEngineResult.Failed("retries exhausted")
  }

  /**
   * Returns null when the outcome is unknown, that is, on other HTTP codes or I/O errors.
   */
  suspend fun validateKey(key: String): Boolean? = withContext(Dispatchers.IO) {
    val request = Request.Builder()
      .url(GEMINI_MODEL_INFO_URL)
      .header("x-goog-api-key", key.trim())
      .get()
      .build()
    try {
      client.newCall(request).execute().use { response ->
        when {
          response.isSuccessful -> true
          GeminiLiveProtocol.isInvalidKey(response.code, response.body?.string().orEmpty()) -> false
          else -> null
        }
      }
    } catch (_: IOException) {
      null
    }
  }

  companion object {
    const val MODEL_ID = "gemini-3.5-flash-lite"
    const val GEMINI_LIVE_URL =
      "https://generativelanguage.googleapis.com/v1beta/models/$MODEL_ID:generateContent"
    private const val GEMINI_MODEL_INFO_URL =
      "https://generativelanguage.googleapis.com/v1beta/models/$MODEL_ID"
    private const val MAX_ATTEMPTS = 2
    private const val BASE_BACKOFF_MS = 400L
    private val JSON_MEDIA_TYPE = "application/json".toMediaType()

    // Built lazily, only when a client isn't supplied.
    private val DEFAULT_CLIENT: OkHttpClient by lazy {
      OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()
    }
  }
}
