/*
 * Talks to a Stalker middleware portal over OkHttp, presenting itself as a MAG250 box whose MAC
 * address travels in a cookie. Every request goes to one endpoint derived from the portal address,
 * and the query names the type and action. A session token comes from a handshake plus a profile
 * call; it is kept in a volatile field and sent as a bearer header. call() renews a rejected token
 * once and repeats the request. Answers wrap their payload in `js`, which is unwrapped before
 * categories and guide entries are built.
 */
package com.zenvaria.tv.data.api

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Client of a Stalker (MAG) middleware portal, identified by its [portalUrl] and the set-top box
 * [macAddress]. The session token comes from the portal's handshake; a [token] handed in is
 * reused until the portal rejects it.
 */
class StalkerApi(
    val portalUrl: String,
    val macAddress: String,
    private val okHttpClient: OkHttpClient,
    token: String? = null
) {
    /** A VOD, series or live category of the portal. */
    data class StalkerCategory(
        val id: String,
        val title: String
    )

    /** One programme of a channel's guide; times are epoch seconds. */
    data class StalkerEpgEntry(
        val channelId: String,
        val name: String,
        val description: String?,
        val startUnixSeconds: Long,
        val stopUnixSeconds: Long
    )

    /**
     * Current session token; volatile so a token set by a handshake on one IO thread is seen by
     * the others. Only this class sets it, and null forces a new handshake.
     */
    @Volatile
    var token: String? = token
        private set

    /**
     * Serializes ensureToken's handshake, so concurrent suspend callers start a single session.
     */
    private val handshakeMutex = Mutex()

    private val endpoint: String by lazy { endpointOf(portalUrl) }

    /** Identity the guide cache is keyed by: the same portal with another box is another guide. */
    fun getEpgCacheIdentity(): String = "${endpoint.lowercase()}|${macAddress.uppercase()}"

    /** Raw account answer (`account_info/get_main_info`), or null when the portal sends none. */
    suspend fun getAccountInfoBody(): String? = withContext(Dispatchers.IO) {
        ensureToken()
        call("type=account_info&action=get_main_info")
    }

    /**
     * Guide of every channel from [startUnixSeconds] on, at most [limitPerChannel] programmes per
     * channel, in start order.
     */
    suspend fun getEpg(startUnixSeconds: Long, limitPerChannel: Int): List<StalkerEpgEntry> =
        withContext(Dispatchers.IO) {
            ensureToken()
            // Asks for EPG_PERIOD_HOURS of guide in one call; `js.data` is an object keyed by
            // channel id, and each value is an array of programmes.
            val body = call("type=itv&action=get_epg_info&period=$EPG_PERIOD_HOURS") ?: return@withContext emptyList()
            val data = js(body)?.takeIf { it.isJsonObject }?.asJsonObject?.get("data")
                ?.takeIf { it.isJsonObject }?.asJsonObject ?: return@withContext emptyList()
            // Per channel, drops programmes whose stop is at or before startUnixSeconds, sorts the
            // rest by start and keeps the first limitPerChannel. For example, a start of 1000
            // keeps a 900–1100 programme but drops 800–1000. The channel lists are then
            // concatenated.
            data.entrySet().flatMap { (channelId, programmes) ->
                programmes.takeIf { it.isJsonArray }?.asJsonArray.orEmptyEntries(channelId)
                    .filter { it.stopUnixSeconds > startUnixSeconds }
                    .sortedBy { it.startUnixSeconds }
                    .take(limitPerChannel)
            }
        }

    /** The short guide (`get_short_epg`) of one channel. */
    suspend fun getShortEpg(channelId: String): List<StalkerEpgEntry> = withContext(Dispatchers.IO) {
        ensureToken()
        // The channel id is URL-encoded, and ten entries are requested; the short guide comes back
        // as a bare array under `js`.
        val body = call("type=itv&action=get_short_epg&ch_id=${encode(channelId)}&size=10")
            ?: return@withContext emptyList()
        val list = js(body)?.takeIf { it.isJsonArray }?.asJsonArray
        // Entries without their own `ch_id` take the requested channel id.
        list.orEmptyEntries(channelId)
    }

    /** The portal's categories of one catalog [type] (`vod` or `series`), in portal order. */
    suspend fun getCategories(type: String): List<StalkerCategory> = withContext(Dispatchers.IO) {
        ensureToken()
        val body = call("type=$type&action=get_categories") ?: return@withContext emptyList()
        val list = js(body)?.takeIf { it.isJsonArray }?.asJsonArray ?: return@withContext emptyList()
        // Skips items that are not objects or have no id; a missing title falls back to the id.
        list.mapNotNull { element ->
            val item = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            val id = item.string("id") ?: return@mapNotNull null
            StalkerCategory(id = id, title = item.string("title") ?: id)
        }
    }

    /**
     * One page of a listing query (for example `type=vod&action=get_ordered_list&category=3`):
     * the portal's `js` object with its `data`, `total_items` and `max_page_items`, or null.
     * Blocking; the caller runs it off the main thread.
     */
    fun loadPage(query: String, page: Int): JsonObject? {
        // This method is not suspending, so it calls handshake directly rather than going through
        // ensureToken's mutex.
        if (token.isNullOrBlank()) handshake()
        // Appends the page as `p`; the query must already carry the type and action.
        val body = call("$query&p=$page") ?: return null
        return js(body)?.takeIf { it.isJsonObject }?.asJsonObject
    }

    private suspend fun ensureToken() {
        // Fast path without locking. The check repeats inside the lock, so a caller that waited
        // behind another caller's handshake reuses that token.
        if (!token.isNullOrBlank()) return
        handshakeMutex.withLock { if (token.isNullOrBlank()) handshake() }
    }

    /** Handshake and profile call that open a session for [macAddress]. */
    private fun handshake() {
        // Unauthorized request with an empty token; a null body, from 401/403 or an empty
        // response, ends the handshake with IOException.
        val body = request("type=stb&action=handshake&token=&prehash=0", authorized = false)
            ?: throw IOException("Stalker handshake failed")
        val newToken = js(body)?.takeIf { it.isJsonObject }?.asJsonObject?.get("token")
            ?.takeIf { it.isJsonPrimitive }?.asString
        // A missing, non-string or blank `js.token` throws instead of storing a token the portal
        // would reject.
        if (newToken.isNullOrBlank()) throw IOException("Stalker handshake returned no token")
        token = newToken
        // Profile call that finishes opening the session for the box; its answer is not read.
        request("type=stb&action=get_profile&hd=1&num_banks=2&stb_type=MAG250&auth_second_step=1", authorized = true)
    }

    /** An authorized call; a rejected token is renewed once by a new handshake. */
    private fun call(query: String): String? {
        val body = request(query, authorized = true)
        // A body counts as accepted unless it contains `Authorization failed`; a null body from
        // 401/403 also counts as rejected.
        if (body != null && !body.contains("Authorization failed", ignoreCase = true)) return body
        // Clears the token before the new handshake. The retry's answer is returned as it is, so a
        // second rejection comes back as its body or null without another attempt.
        token = null
        handshake()
        return request(query, authorized = true)
    }

    private fun request(query: String, authorized: Boolean): String? {
        val request = Request.Builder()
            .url("$endpoint?$query&JsHttpRequest=1-xml")
            .header("User-Agent", USER_AGENT)
            .header("X-User-Agent", "Model: MAG250; Link: WiFi")
            .header("Cookie", "mac=${encode(macAddress)}; stb_lang=en; timezone=UTC")
            .apply { if (authorized) token?.let { header("Authorization", "Bearer $it") } }
            .build()
        // use closes the response. 401 and 403 give null so that call() can renew the token, and
        // any other failure throws IOException.
        okHttpClient.newCall(request).execute().use { response ->
            if (response.code == 401 || response.code == 403) return null
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            return response.body?.string()
        }
    }

    /**
     * Unwraps the top-level `js` field; invalid JSON or a non-object body yields null instead of
     * throwing.
     */
    private fun js(body: String): JsonElement? = runCatching {
        JsonParser.parseString(body).asJsonObject.get("js")
    }.getOrNull()

    /**
     * Turns an array of guide items into entries. Non-objects, and items without a numeric start
     * or stop timestamp, are dropped; a null array gives an empty list.
     */
    private fun com.google.gson.JsonArray?.orEmptyEntries(channelId: String): List<StalkerEpgEntry> =
        this?.mapNotNull { element ->
            val item = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            val start = item.long("start_timestamp") ?: return@mapNotNull null
            val stop = item.long("stop_timestamp") ?: return@mapNotNull null
            StalkerEpgEntry(
                channelId = item.string("ch_id") ?: channelId,
                name = item.string("name").orEmpty(),
                description = item.string("descr"),
                startUnixSeconds = start,
                stopUnixSeconds = stop
            )
        }.orEmpty()

    /**
     * Reads a primitive as a string; an absent, non-primitive or blank value gives null.
     */
    private fun JsonObject.string(name: String): String? =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }

    /**
     * Goes through the string form, so a number and a numeric string both parse, while `"12.5"`
     * gives null.
     */
    private fun JsonObject.long(name: String): Long? = string(name)?.toLongOrNull()

    private companion object {
        const val EPG_PERIOD_HOURS = 6
        const val USER_AGENT =
            "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3"

        fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

        /**
         * The load endpoint of a portal address: one ending in `.php` is used as is, `/c/` pages
         * map to `portal.php` beside them, anything else gets `/portal.php`.
         */
        fun endpointOf(portalUrl: String): String {
            // For example, `…/c/` trims to `…/c` and becomes `…/portal.php`, `…/load.php` stays as
            // it is, and `…/stalker` becomes `…/stalker/portal.php`.
            val trimmed = portalUrl.trim().trimEnd('/')
            return when {
                trimmed.endsWith(".php") -> trimmed
                trimmed.endsWith("/c") -> trimmed.removeSuffix("/c") + "/portal.php"
                else -> "$trimmed/portal.php"
            }
        }
    }
}
