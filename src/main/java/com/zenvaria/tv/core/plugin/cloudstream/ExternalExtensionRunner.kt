/*
 * Runs the providers of a loaded extension for one title. A TmdbProvider gets a JSON string with
 * the TMDB id, season and episode for its link lookup. Any other provider goes through search,
 * bestMatch, load, linkData and link resolution. Reported links and subtitles are gathered in
 * synchronized lists and turned into results by toResults, and the scraper id is stamped on
 * afterwards. executeWithDiagnostics repeats this flow with a TestDiagnostics and, while it runs,
 * swaps the shared app.baseClient for one with an extra interceptor, restoring it at the end.
 */
package com.zenvaria.tv.core.plugin.cloudstream

import android.util.Log
import com.lagradost.cloudstream3.LoadResponse
import com.lagradost.cloudstream3.MainAPI
import com.lagradost.cloudstream3.MovieLoadResponse
import com.lagradost.cloudstream3.SearchResponse
import com.lagradost.cloudstream3.SubtitleFile
import com.lagradost.cloudstream3.TvSeriesLoadResponse
import com.lagradost.cloudstream3.app
import com.lagradost.cloudstream3.metaproviders.TmdbProvider
import com.lagradost.cloudstream3.utils.ExtractorLink
import com.zenvaria.tv.core.plugin.TestDiagnostics
import com.zenvaria.tv.core.tmdb.TmdbMetadataService
import com.zenvaria.tv.core.tmdb.TmdbService
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.domain.model.LocalScraperResult
import com.zenvaria.tv.domain.model.ScraperInfo
import com.zenvaria.tv.util.Constants
import java.util.Collections
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

private const val TAG = "ExtExtensionRunner"

/**
 * Runs the providers of a loaded CloudStream extension for a title. A [TmdbProvider] is handed
 * the TMDB identity directly; any other provider is searched by the title's names, the best hit
 * is loaded, and the links of the movie or of the asked episode are resolved.
 */
@Singleton
class ExternalExtensionRunner @Inject constructor(
    private val extensionLoader: ExternalExtensionLoader,
    private val extractorRegistry: ExternalExtractorRegistry,
    private val tmdbMetadataService: TmdbMetadataService,
    private val tmdbService: TmdbService,
) {
    /**
     * Used by titlesFor for TMDB lookups, with 15 s connect and 30 s read limits.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /** Streams of every provider of [scraper]'s extension; a failing provider gives none. */
    suspend fun execute(
        scraper: ScraperInfo,
        tmdbId: String,
        mediaType: String,
        season: Int?,
        episode: Int?,
    ): List<LocalScraperResult> {
        // Loading runs on IO; the providers it returns are then run one after another on the
        // caller's dispatcher.
        val apis = withContext(Dispatchers.IO) { extensionLoader.loadExtension(scraper.id) }
        // flatMap concatenates each provider's results in provider order. Example: an extension
        // with providers A and B for "movie", where B supports only TV types, runs A alone.
        return apis.filter { supports(it, mediaType) }.flatMap { api ->
            try {
                // A null diagnostics argument means no steps are recorded.
                executeApi(api, tmdbId, mediaType, season, episode, null)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled caller stops the loop instead of getting
                // empty results from the remaining providers.
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "${api.name} failed: ${e.javaClass.simpleName}: ${e.message}")
                emptyList()
            } catch (e: Error) {
                Log.e(TAG, "${api.name} failed: ${extractMissingClass(e) ?: e.message}")
                emptyList()
            }
        }.map { it.copy(scraperId = scraper.id) }
    }

    /**
     * A test run of [scraper]: every step and every HTTP request the extension makes are
     * recorded in the returned diagnostics, with the streams found.
     */
    suspend fun executeWithDiagnostics(
        scraper: ScraperInfo,
        tmdbId: String,
        mediaType: String,
        season: Int?,
        episode: Int?,
    ): TestDiagnostics {
        val diagnostics = TestDiagnostics()
        val apis = withContext(Dispatchers.IO) { extensionLoader.loadExtension(scraper.id) }
        diagnostics.addStep("Loaded ${apis.size} provider(s) from ${scraper.name}")
        // With no providers the diagnostics hold only the load step.
        if (apis.isEmpty()) return diagnostics
        // HTTP lines collect here, apart from the steps, and are appended only after all providers
        // ran, so they follow the provider steps instead of being mixed in with them.
        val httpLog = Collections.synchronizedList(mutableListOf<String>())
        // app.baseClient is process-wide state: until it is restored, every request made through
        // it passes the added interceptor. The saved client is put back in finally, even when a
        // provider throws.
        val previous = app.baseClient
        app.baseClient = previous.newBuilder().addInterceptor(ExternalExtensionRunnerClosure(httpLog)).build()
        try {
            for (api in apis) {
                // The step names the path taken: "TMDB" for a TmdbProvider, "search" for any other
                // provider.
                diagnostics.addStep("Provider ${api.name} (${if (api is TmdbProvider) "TMDB" else "search"})")
                // coroutineScope waits for every child coroutine the closure starts before the
                // results are used.
                val results = coroutineScope {
                    ExternalExtensionRunnerExecuteWithDiagnosticsClosure2x1(
                        api is TmdbProvider, this@ExternalExtensionRunner, api, tmdbId, mediaType, season, episode,
                        diagnostics
                    ).invoke(this)
                }
                diagnostics.results.addAll(results.map { it.copy(scraperId = scraper.id) })
            }
        } finally {
            app.baseClient = previous
            // Iterating a synchronized list needs its lock; the recorded HTTP lines become steps
            // in the order they were logged.
            synchronized(httpLog) { httpLog.forEach { diagnostics.addStep(it) } }
        }
        return diagnostics
    }

    /**
     * Picks the path by provider kind; both paths return results with an empty scraperId.
     */
    internal suspend fun executeApi(
        api: MainAPI,
        tmdbId: String,
        mediaType: String,
        season: Int?,
        episode: Int?,
        diagnostics: TestDiagnostics?,
    ): List<LocalScraperResult> = if (api is TmdbProvider) {
        executeTmdbProviderWithDiagnostics(api, tmdbId, mediaType, season, episode, diagnostics)
    } else {
        executeSearchBasedWithDiagnostics(api, tmdbId, mediaType, season, episode, diagnostics)
    }

    /** Hands the TMDB identity to [api]; links found before a failure are kept. */
    internal suspend fun executeTmdbProviderWithDiagnostics(
        api: MainAPI,
        tmdbId: String,
        mediaType: String,
        season: Int?,
        episode: Int?,
        diagnostics: TestDiagnostics?,
    ): List<LocalScraperResult> {
        // tmdbID is a JSON number when the id parses as an Int and the raw string otherwise, and a
        // null season or episode becomes JSON null. Example: "603" with no season gives
        // {"tmdbID":603,"season":null,"episode":null}.
        val data = JSONObject()
            .put("tmdbID", tmdbId.toIntOrNull() ?: tmdbId)
            .put("season", season ?: JSONObject.NULL)
            .put("episode", episode ?: JSONObject.NULL)
            .toString()
        // Synchronized because links and subtitles may be reported from several coroutines at
        // once.
        val links = Collections.synchronizedList(mutableListOf<ExtractorLink>())
        val subtitles = Collections.synchronizedList(mutableListOf<SubtitleFile>())
        // The closure's Boolean is reported as completed or failed; links gathered before a
        // failure are still returned.
        val completed = coroutineScope {
            ExternalExtensionRunnerExecuteTmdbLoadLinksCompletedClosure(api, data, links, this@ExternalExtensionRunner, subtitles)
                .invoke(this)
        }
        diagnostics?.addStep("loadLinks ${if (completed) "completed" else "failed"}: ${links.size} link(s)")
        return toResults(api, links, subtitles)
    }

    /** Searches [api] by the title's names, loads the best hit and resolves its links. */
    internal suspend fun executeSearchBasedWithDiagnostics(
        api: MainAPI,
        tmdbId: String,
        mediaType: String,
        season: Int?,
        episode: Int?,
        diagnostics: TestDiagnostics?,
    ): List<LocalScraperResult> {
        // Empty when no TMDB key is set, when the lookup fails, or when the entry has no name
        // fields.
        val titles = titlesFor(tmdbId, mediaType)
        if (titles.isEmpty()) {
            diagnostics?.addStep("No title known for TMDB $tmdbId")
            return emptyList()
        }
        // Each outcome is destructured as a title and its search result; a result that is not a
        // list counts as no hits.
        val outcomes = coroutineScope {
            ExternalExtensionRunnerExecuteSearchBasedAltOutcomesClosure(titles, this@ExternalExtensionRunner, api).invoke(this)
        }
        val isMovie = mediaType == "movie"
        // Titles are tried in order and the first one with any type-compatible hit wins. Example:
        // if nothing matches the localized title but the original title has hits, the original
        // title's best hit is used.
        val hit = outcomes.firstNotNullOfOrNull { (title, result) ->
            bestMatch(title, (result as? List<*>)?.filterIsInstance<SearchResponse>().orEmpty(), isMovie)
        }
        diagnostics?.addStep("Search ${titles.joinToString(" / ")}: ${hit?.name ?: "no match"}")
        hit ?: return emptyList()
        // linkData gives null for any load response that is neither a movie nor a series, so such
        // providers end with no results.
        val loaded = api.load(hit.url)
        val data = linkData(loaded, season, episode)
        diagnostics?.addStep("Load ${hit.url}: ${if (data == null) "no playable entry" else "ok"}")
        data ?: return emptyList()
        val links = Collections.synchronizedList(mutableListOf<ExtractorLink>())
        val subtitles = Collections.synchronizedList(mutableListOf<SubtitleFile>())
        // The closure's Boolean is only reported in the step; links found before a failure are
        // still returned.
        val success = coroutineScope {
            ExternalExtensionRunnerExecuteSearchBasedSuccessClosure(api, data, this@ExternalExtensionRunner, subtitles, links)
                .invoke(this)
        }
        diagnostics?.addStep("loadLinks ${if (success) "succeeded" else "failed"}: ${links.size} link(s)")
        return toResults(api, links, subtitles)
    }

    /** The search hits of [api] for [title], or null when the search fails. */
    internal suspend fun trySearch(api: MainAPI, title: String): List<SearchResponse>? = try {
        api.search(title)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w(TAG, "${api.name} search '$title' failed: ${e.message}")
        null
    }

    /** The class a [NoClassDefFoundError] or similar names as missing, dotted, or null. */
    internal fun extractMissingClass(e: Error): String? {
        // Only NoClassDefFoundError is read; any other Error gives null, and the caller logs its
        // message instead.
        if (e !is NoClassDefFoundError) return null
        // substringAfter returns the whole message when the prefix is absent. Example: "Failed
        // resolution of: Lcom/example/Foo;" gives "missing class com.example.Foo".
        val name = e.message?.substringAfter("Failed resolution of: ")?.trim() ?: return null
        return "missing class " + name.removePrefix("L").removeSuffix(";").replace('/', '.')
    }

    /**
     * A provider with no declared types counts as supporting both. Example: a provider whose only
     * type maps to "tv" is skipped for a "movie" request.
     */
    private fun supports(api: MainAPI, mediaType: String): Boolean =
        api.supportedTypes.isEmpty() || api.supportedTypes.any { it.toContentType() == mediaType }

    private fun bestMatch(title: String, hits: List<SearchResponse>, isMovie: Boolean): SearchResponse? {
        // Hits without a type fit either kind. An exact name match, ignoring case, is preferred;
        // otherwise the first typed hit in search order is taken.
        val typed = hits.filter { hit -> hit.type == null || (hit.type!!.toContentType() == "movie") == isMovie }
        return typed.firstOrNull { it.name.equals(title, ignoreCase = true) } ?: typed.firstOrNull()
    }

    /**
     * A movie uses its dataUrl, and a series uses the episode matching the asked season and
     * episode, each defaulting to 1. Example: season 2 with no episode looks for S2E1.
     */
    private fun linkData(response: LoadResponse?, season: Int?, episode: Int?): String? = when (response) {
        is MovieLoadResponse -> response.dataUrl
        is TvSeriesLoadResponse -> response.episodes.firstOrNull {
            it.season == (season ?: 1) && it.episode == (episode ?: 1)
        }?.data
        else -> null
    }

    private fun toResults(
        api: MainAPI,
        links: List<ExtractorLink>,
        subtitles: List<SubtitleFile>,
    ): List<LocalScraperResult> {
        // Snapshots are taken under the list locks. Every link result carries the full subtitle
        // list, with ids by position, such as "Name-0" and "Name-1".
        val subs = synchronized(subtitles) { subtitles.toList() }.mapIndexed { index, file ->
            Subtitle(id = "${api.name}-$index", url = file.url, lang = file.lang, label = file.lang, provider = api.name)
        }
        return synchronized(links) { links.toList() }.map { link ->
            LocalScraperResult(
                scraperId = "",
                scraperName = api.name,
                title = link.name,
                url = link.url,
                quality = if (link.quality > 0) "${link.quality}p" else "",
                headers = if (link.referer.isNotBlank()) link.headers + ("Referer" to link.referer) else link.headers,
                subtitles = subs,
            )
        }
    }

    /** Title and original title of the TMDB entry; none without a TMDB key. */
    private suspend fun titlesFor(tmdbId: String, mediaType: String): List<String> {
        // Without a key no request is made and search-based providers get no titles.
        if (Constants.TMDB_API_KEY.isBlank()) return emptyList()
        // Every media type other than "movie" is looked up as tv.
        val path = if (mediaType == "movie") "movie" else "tv"
        return withContext(Dispatchers.IO) {
            try {
                val request = Request.Builder()
                    .url("${TmdbApi.BASE_URL}$path/$tmdbId?api_key=${Constants.TMDB_API_KEY}")
                    .build()
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) return@withContext emptyList()
                    val json = JSONObject(response.body?.string().orEmpty())
                    // Movies carry title and original_title and TV shows carry name and
                    // original_name; blanks are dropped, and distinct leaves one entry when a
                    // title equals its original.
                    listOf("title", "original_title", "name", "original_name")
                        .mapNotNull { json.optString(it).takeIf(String::isNotBlank) }
                        .distinct()
                }
            } catch (e: Exception) {
                // Network and JSON failures also give no titles, so the provider is simply not
                // searched.
                emptyList()
            }
        }
    }
}

/** Collects a subtitle a provider reports. */
internal fun addSubtitle(collected: MutableList<SubtitleFile>, file: SubtitleFile): Any {
    collected.add(file)
    // Returns Unit typed as Any, for callers that expect a value.
    return Unit
}

/** Collects a link a provider reports. */
internal fun addLink(collected: MutableList<ExtractorLink>, link: ExtractorLink): Any {
    collected.add(link)
    return Unit
}
