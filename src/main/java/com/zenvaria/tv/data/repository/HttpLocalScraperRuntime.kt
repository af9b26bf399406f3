package com.zenvaria.tv.data.repository

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.StreamSource
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Add-ons whose manifest lists HTTP scrapers (a `scrapers` array) instead of serving Stremio
 * streams: their scrapers run here, in the app, and what they find becomes the add-on's streams.
 *
 * The site-specific resolvers (VidEasy, VidLink, VidSrc, ...) are not rebuilt: each finds no
 * streams, so such an add-on is recognised and asked, and answers with none.
 */
@Singleton
class HttpLocalScraperRuntime @Inject constructor(
    val okHttpClient: OkHttpClient,
    val gson: Gson
) {
    /** The scrapers an add-on's manifest lists. */
    data class HttpScraperManifest(val scrapers: List<HttpScraper>)

    /** One scraper of a manifest. */
    data class HttpScraper(
        val id: String,
        val enabled: Boolean = true
    )

    /** A playable address a scraper found, with the headers its host wants. */
    data class HttpResolvedStream(
        val url: String,
        val name: String = "",
        val quality: String = "",
        val headers: Map<String, String> = emptyMap()
    )

    /** Manifests by add-on base URL; null for an add-on that lists no scrapers. */
    private val manifests = ConcurrentHashMap<String, Optional>()

    private class Optional(val manifest: HttpScraperManifest?)

    /** Whether [addon] is an HTTP scraper add-on (its manifest lists scrapers). */
    suspend fun canHandle(addon: Addon): Boolean = loadManifest(addon) != null

    /** Streams of an episode from the add-on's scrapers; none without a TMDB id. */
    suspend fun resolveEpisodeStreams(
        addon: Addon,
        imdbId: String,
        season: Int,
        episode: Int,
        tmdbId: Int?,
        title: String?
    ): List<StreamSource> {
        val manifest = loadManifest(addon) ?: return emptyList()
        val id = tmdbId?.takeIf { it > 0 } ?: return emptyList()
        return try {
            coroutineScope {
                HttpLocalScraperRuntimeResolveHttpStreamsClosure2(
                    manifest, this@HttpLocalScraperRuntime, "tv", id, season, episode, title, null, addon
                )(this)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "HTTP scrapers failed addon=${addon.id} imdb=$imdbId", e)
            emptyList()
        }
    }

    /** A scraper runs here when it is switched on and this runtime has a resolver of its id. */
    fun isSupportedHttpLocalScraper(scraper: HttpScraper): Boolean =
        scraper.enabled && scraper.id.lowercase(Locale.US) in SUPPORTED_IDS

    /** A found stream as the add-on's stream; headers travel after a `|`, as playback reads them. */
    fun toStreamSource(resolved: HttpResolvedStream, addon: Addon): StreamSource {
        val headers = resolved.headers.entries.joinToString("&") { (k, v) -> "$k=$v" }
        return StreamSource(
            source = listOf(addon.name, resolved.name).filter { it.isNotBlank() }.joinToString(" "),
            addonId = addon.id,
            url = if (headers.isEmpty()) resolved.url else "${resolved.url}|$headers",
            quality = resolved.quality
        )
    }

    suspend fun getText(url: String, headers: Map<String, String> = emptyMap()): String =
        withContext(Dispatchers.IO) { HttpLocalScraperRuntimeGetTextClosure2(url, this@HttpLocalScraperRuntime, headers)(this) }

    suspend fun postJson(url: String, body: String): JsonObject? =
        withContext(Dispatchers.IO) { HttpLocalScraperRuntimePostJsonClosure2(url, body, this@HttpLocalScraperRuntime)(this) }

    suspend fun resolveVidEasy(
        tmdbId: Int, mediaType: String, season: Int?, episode: Int?, title: String?, year: Int?
    ): List<HttpResolvedStream> = emptyList()

    suspend fun resolveVidLink(tmdbId: Int, mediaType: String, season: Int?, episode: Int?): List<HttpResolvedStream> =
        emptyList()

    suspend fun resolveVidMody(tmdbId: Int, mediaType: String, season: Int?, episode: Int?): List<HttpResolvedStream> =
        emptyList()

    suspend fun resolveVidSrc(tmdbId: Int, mediaType: String, season: Int?, episode: Int?): List<HttpResolvedStream> =
        emptyList()

    suspend fun resolveRgShows(
        tmdbId: Int, mediaType: String, season: Int?, episode: Int?, title: String?, year: Int?
    ): List<HttpResolvedStream> = emptyList()

    suspend fun resolvePlayImdb(
        tmdbId: Int, mediaType: String, season: Int?, episode: Int?, title: String?, year: Int?
    ): List<HttpResolvedStream> = emptyList()

    suspend fun resolveDooFlix(tmdbId: Int, mediaType: String, season: Int?, episode: Int?): List<HttpResolvedStream> =
        emptyList()

    suspend fun resolveFMovies(
        tmdbId: Int, mediaType: String, season: Int?, episode: Int?, title: String?, year: Int?
    ): List<HttpResolvedStream> = emptyList()

    suspend fun resolveBrazucaPlay(
        tmdbId: Int, mediaType: String, season: Int?, episode: Int?, title: String?, year: Int?
    ): List<HttpResolvedStream> = emptyList()

    suspend fun resolveNetMirror(
        tmdbId: Int, mediaType: String, season: Int?, episode: Int?, title: String?, year: Int?
    ): List<HttpResolvedStream> = emptyList()

    /** The add-on's scraper manifest, fetched once per add-on address. */
    private suspend fun loadManifest(addon: Addon): HttpScraperManifest? {
        val base = addon.url?.trim()?.substringBefore('?')?.trimEnd('/')?.removeSuffix("/manifest.json")
            ?.takeIf { it.startsWith("http://") || it.startsWith("https://") } ?: return null
        manifests[base]?.let { return it.manifest }
        val manifest = try {
            val json = withContext(Dispatchers.IO) {
                okHttpClient.newCall(Request.Builder().url("$base/manifest.json").get().build()).execute().use { response ->
                    if (!response.isSuccessful) null
                    else runCatching { gson.fromJson(response.body?.string().orEmpty(), JsonObject::class.java) }.getOrNull()
                }
            }
            (json?.get("scrapers") as? JsonArray)?.mapNotNull { element ->
                val obj = element as? JsonObject ?: return@mapNotNull null
                val id = obj.get("id")?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }
                    ?: return@mapNotNull null
                HttpScraper(
                    id = id,
                    enabled = obj.get("enabled")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: true
                )
            }?.let { HttpScraperManifest(it) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed fetch is not remembered, so the next request tries again.
            return null
        }
        manifests[base] = Optional(manifest)
        return manifest
    }

    companion object {
        private const val TAG = "HttpLocalScraperRuntime"

        private val SUPPORTED_IDS = setOf(
            "multivid", "videasy", "vidlink", "vidsrc", "vixsrc", "rgshows", "playimdb", "playimdb_series",
            "dooflix", "fmovies", "brazucaplay", "netmirror"
        )
    }
}
