/*
 * Runs a scraper script in a fresh QuickJS engine for each call, gives it `console` functions and
 * an async `fetch` backed by OkHttp, then appends a call to `getStreams` and reads back the JSON
 * text it yields. executePlugin puts the whole run under a one-minute timeout and turns every
 * ordinary failure into an empty list. executePluginInternal owns the engine and closes it on
 * every path. parseResults turns the returned JSON into result records tagged with the scraper's
 * id. PluginConsole maps console calls onto Android log levels under one tag.
 */
package com.zenvaria.tv.core.plugin

import android.util.Log
import com.dokar.quickjs.QuickJs
import com.dokar.quickjs.binding.AsyncFunctionBinding
import com.dokar.quickjs.binding.FunctionBinding
import com.dokar.quickjs.binding.define
import com.zenvaria.tv.domain.model.LocalScraperResult
import com.zenvaria.tv.domain.model.ScraperInfo
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * One log tag shared by runtime failures and by the console output of every scraper.
 */
private const val TAG = "PluginRuntime"

/**
 * Limit for one whole scraper run, including every fetch it makes; 60_000 ms is one minute.
 */
private const val EXECUTION_TIMEOUT_MS = 60_000L

/**
 * Runs JavaScript scrapers in QuickJS. A scraper defines `getStreams(tmdbId, mediaType, season,
 * episode)`, which returns (or resolves to) an array of `{name, title, url, quality, headers}`;
 * it reaches the network through `fetch(url, headers)` and logs through `console`.
 */
class PluginRuntime @Inject constructor() {
    /**
     * One client per runtime instance, reused by every fetch of every scraper; 15 s to connect and
     * 30 s per read limit each request, inside the overall run timeout.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /** Runs [code] of [scraper] for a title; any failure gives an empty list. */
    suspend fun executePlugin(
        scraper: ScraperInfo,
        code: String,
        tmdbId: String,
        mediaType: String,
        season: Int?,
        episode: Int?,
    ): List<LocalScraperResult> = try {
        // On expiry withTimeout cancels the run and throws TimeoutCancellationException, which the
        // catch below handles like any other failure.
        withTimeout(EXECUTION_TIMEOUT_MS) {
            executePluginInternal(scraper, code, tmdbId, mediaType, season, episode)
        }
    } catch (e: Exception) {
        // A timeout is also a CancellationException, so only a cancellation from the caller's side
        // is rethrown; swallowing it would keep a cancelled caller running with an empty result.
        if (e is kotlinx.coroutines.CancellationException && e !is kotlinx.coroutines.TimeoutCancellationException) throw e
        Log.e(TAG, "Scraper ${scraper.name} failed: ${e.message}")
        emptyList()
    } catch (e: LinkageError) {
        // QuickJS's native library is missing or failed to load on this device.
        Log.e(TAG, "QuickJS is not available: ${e.message}")
        // LinkageError is an Error, not an Exception, so it needs its own catch; any other Error
        // still propagates.
        emptyList()
    }

    private suspend fun executePluginInternal(
        scraper: ScraperInfo,
        code: String,
        tmdbId: String,
        mediaType: String,
        season: Int?,
        episode: Int?,
    ): List<LocalScraperResult> = withContext(Dispatchers.Default) {
        // A new engine per run means no globals leak between scrapers or between two runs of the
        // same scraper.
        val quickJs = QuickJs.create(Dispatchers.Default)
        try {
            // Each console function forwards its arguments to PluginRuntimeDispatcher with its own
            // index, and whatever that returns goes back to the script.
            quickJs.define("console") {
                function("log", FunctionBinding<Any?> { args -> PluginRuntimeDispatcher(0).invoke(args) })
                function("info", FunctionBinding<Any?> { args -> PluginRuntimeDispatcher(1).invoke(args) })
                function("warn", FunctionBinding<Any?> { args -> PluginRuntimeDispatcher(2).invoke(args) })
                function("error", FunctionBinding<Any?> { args -> PluginRuntimeDispatcher(3).invoke(args) })
                function("debug", FunctionBinding<Any?> { args -> PluginRuntimeDispatcher(4).invoke(args) })
            }
            // From the script's side fetch is asynchronous: it awaits fetchText and resolves to
            // the body text. A missing or non-string first argument becomes an empty URL, and the
            // second argument is passed on as headers.
            quickJs.defineBinding("fetch", AsyncFunctionBinding<Any?> { args ->
                fetchText(args.getOrNull(0) as? String ?: "", args.getOrNull(1))
            })
            // The arguments are spliced into source text. Strings go through JSONObject.quote, so
            // quotes or backslashes in them cannot break the script, and a null season or episode
            // becomes the literal null. Example: "603", "movie", no season or episode gives
            // getStreams("603", "movie", null, null).
            val call = "getStreams(${JSONObject.quote(tmdbId)}, ${JSONObject.quote(mediaType)}, " +
                "${season ?: "null"}, ${episode ?: "null"})"
            // The scraper code runs first so that getStreams is defined. The async wrapper then
            // awaits the call, which works whether it returns an array or a promise, replaces a
            // falsy result with [] and stringifies it. Script errors are reported under the
            // scraper id plus ".js".
            val json = quickJs.evaluate<String>(
                "$code\nawait (async () => JSON.stringify((await $call) || []))()",
                "${scraper.id}.js",
                false,
            )
            parseResults(scraper, json)
        } finally {
            // Closing in finally frees the native engine on success, failure, timeout and
            // cancellation alike.
            quickJs.close()
        }
    }

    /**
     * Runs on the IO dispatcher because execute blocks the thread until the response arrives.
     */
    private suspend fun fetchText(url: String, headers: Any?): String = withContext(Dispatchers.IO) {
        // Headers are applied only when the script passed an object that arrives as a Map, with
        // each name and value stringified. A malformed URL makes the builder throw, which fails
        // the script's fetch.
        val request = Request.Builder().url(url).apply {
            (headers as? Map<*, *>)?.forEach { (name, value) -> header(name.toString(), value.toString()) }
        }.build()
        // The body is returned whatever the status code, so an error page reaches the script as
        // ordinary text; use closes the response.
        client.newCall(request).execute().use { it.body?.string() ?: "" }
    }
}

/** Reads the JSON array a scraper returned; entries without a URL are skipped. */
internal fun parseResults(scraper: ScraperInfo, json: String?): List<LocalScraperResult> {
    // A null string gives an empty list. Malformed JSON or a non-array throws JSONException, which
    // executePlugin's catch turns into an empty list.
    val array = JSONArray(json ?: return emptyList())
    return (0 until array.length()).mapNotNull { index ->
        val item = array.optJSONObject(index) ?: return@mapNotNull null
        // optString yields "" for a missing key, so an entry with an absent or blank url is
        // dropped.
        val url = item.optString("url").takeIf { it.isNotBlank() } ?: return@mapNotNull null
        // Header values are read with optString, so numbers become text, and a missing headers
        // object gives an empty map. Example: {"url":"u","headers":{"Referer":"r"}} gives url u,
        // headers Referer=r and the scraper's own name as scraperName.
        val headers = item.optJSONObject("headers")
        LocalScraperResult(
            scraperId = scraper.id,
            scraperName = item.optString("name").ifBlank { scraper.name },
            title = item.optString("title"),
            url = url,
            quality = item.optString("quality"),
            headers = headers?.keys()?.asSequence()?.associateWith { headers.optString(it) } ?: emptyMap(),
        )
    }
}

/** Console output of a scraper, one log level per `console` function. */
internal object PluginConsole {
    /**
     * An argument array is joined with single spaces, so ["a", 1] gives "a 1"; any other value is
     * printed with toString.
     */
    private fun line(args: Any?) = (args as? Array<*>)?.joinToString(" ") ?: args.toString()

    /**
     * log writes at debug level and debug at verbose; each function returns null, so the script
     * gets no value back.
     */
    @JvmStatic
    fun log(args: Any?): Any? { Log.d(TAG, line(args)); return null }

    @JvmStatic
    fun info(args: Any?): Any? { Log.i(TAG, line(args)); return null }

    @JvmStatic
    fun warn(args: Any?): Any? { Log.w(TAG, line(args)); return null }

    @JvmStatic
    fun error(args: Any?): Any? { Log.e(TAG, line(args)); return null }

    @JvmStatic
    fun debug(args: Any?): Any? { Log.v(TAG, line(args)); return null }
}
