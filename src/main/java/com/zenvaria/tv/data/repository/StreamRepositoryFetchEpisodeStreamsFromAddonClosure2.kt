/*
 * Fetches stream sources for one TV episode from one addon and returns them as a suspend function
 * object. If the local HTTP scraper runtime can handle the addon, it answers alone. Otherwise the
 * code builds candidate episode ids (the standard IMDb form, an optional anime id and an optional
 * TMDB id) and tries each through requestEpisodeId. That method walks the request types from
 * streamRequestTypes and returns the first non-empty processed list. The native meta lookup's
 * chosen type reaches streamRequestTypes through a shared AtomicReference, and attemptedEpisodeIds
 * keeps the later native-anime retry pass from repeating a request.
 */
package com.zenvaria.tv.data.repository

import android.util.Log
import com.zenvaria.tv.data.api.StremioMetaPreview
import com.zenvaria.tv.data.api.StremioStreamResponse
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.util.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

/**
 * One-shot async fetch of episode streams from an addon.
 */
internal class StreamRepositoryFetchEpisodeStreamsFromAddonClosure2(
    private val repository: StreamRepository,
    private val addon: Addon,
    private val imdbId: String,
    private val season: Int,
    private val episode: Int,
    private val tmdbId: Int?,
    private val title: String?,
    private val startedAt: Long,
    private val genreIds: List<Int>,
    private val originalLanguage: String,
    private val nativeAnimeAddonHint: Boolean,
    private val animeQueryOverride: String?,
    private val nativeType: String,
    private val airDate: String?,
    private val tvdbId: Int?,
    private val extendedTimeout: Boolean
) : suspend (CoroutineScope) -> List<StreamSource> {
    /**
     * Stages run in a fixed order: local runtime, primary candidates, native-anime retry, then the
     * air-date fallback. A later stage runs only while results are still empty, and the rate-limit
     * cooldown check stops further network attempts.
     */
    override suspend fun invoke(scope: CoroutineScope): List<StreamSource> {
        val httpLocalRuntime = repository.httpLocalScraperRuntime
        // An addon handled by the local runtime never reaches the remote stream endpoint. Its
        // fetch counts as a success exactly when it returns at least one stream.
        if (httpLocalRuntime.canHandle(addon)) {
            val streams = httpLocalRuntime.resolveEpisodeStreams(
                addon = addon,
                imdbId = imdbId,
                season = season,
                episode = episode,
                tmdbId = tmdbId,
                title = title
            )
            repository.recordAddonFetchOutcome(
                addonId = addon.id,
                success = streams.isNotEmpty(),
                elapsedMs = System.currentTimeMillis() - startedAt
            )
            return streams
        }
        // An addon without a URL returns an empty list at once, and no fetch outcome is recorded
        // for it.
        val baseUrl = addon.url ?: return emptyList()
        // queryParams may be null. In that case streamUrl builds URLs with no query string.
        val (cleanBaseUrl, queryParams) = repository.getAddonBaseUrl(baseUrl)
        val isAnimeContent =
            repository.animeMapper.isAnimeContent(tmdbId, genreIds, originalLanguage)
        // The anime id is looked up when the mapper classifies the content as anime, or when the
        // native fallback heuristic accepts the genres, language and addon hint.
        val shouldQueryAnimeId = isAnimeContent || shouldTryNativeAnimeFallback(
            genreIds,
            originalLanguage,
            nativeAnimeAddonHint
        )
        // Addons hinted as native anime get their own anime-id lookup timeout, separate from the
        // ordinary one.
        val queryAnimeIdTimeoutMs = if (nativeAnimeAddonHint) {
            repository.NATIVE_ANIME_ID_LOOKUP_TIMEOUT_MS
        } else {
            repository.ANIME_ID_LOOKUP_TIMEOUT_MS
        }
        // A non-null override replaces the lookup entirely. A lookup that exceeds its timeout
        // leaves the identifier null.
        var animeIdentifier = if (shouldQueryAnimeId) {
            animeQueryOverride ?: resolveAnimeQuery(
                repository = repository,
                tmdbId = tmdbId,
                tvdbId = tvdbId,
                title = title,
                imdbId = imdbId,
                season = season,
                episode = episode,
                timeoutMs = queryAnimeIdTimeoutMs
            )
        } else null

        // The requested type comes first, followed by the addon's container types. Duplicates are
        // removed case-insensitively and the first spelling is kept, so "series" followed by
        // "Series" leaves only "series".
        val nativeTypes = (listOf(nativeType) + repository.nativeContainerTypes(addon))
            .distinctBy { it.lowercase(Locale.US) }
        // Only the types for which the addon serves its own meta for this IMDb id are kept. These
        // decide both the meta lookup and whether ids are path-encoded in streamUrl.
        val serversOwnMeta = nativeTypes.filter { type -> addonServesOwnMeta(addon, type, imdbId) }
        // Stream request type set by the native meta lookup; tried first for each episode id.
        val nativeMetaType = AtomicReference<String?>(null)
        // With no own-meta types the id has the form imdb:season:episode, for example tt123:2:5.
        // Otherwise the addon's own meta is queried for up to 5 seconds. If that times out or
        // yields no episode id, the method returns empty without recording an outcome.
        val originalEpisodeId = if (serversOwnMeta.isEmpty()) {
            "$imdbId:$season:$episode"
        } else {
            val nativeMeta: StremioMetaPreview? = withTimeoutOrNull(
                5_000L,
                StreamRepositoryFetchEpisodeStreamsFromAddonSeriesIdMetaClosure2x1(
                    serversOwnMeta,
                    repository,
                    addon,
                    imdbId,
                    nativeMetaType
                )
            )
            nativeEpisodeStreamId(nativeMeta, season, episode) ?: return emptyList()
        }
        // The anime id is only sent to addons that declare the kitsu id family, or whose full base
        // URL contains one of these substrings. The substring check also covers any query
        // parameters in the URL.
        val supportsKitsu = repository.addonSupportsIdFamily(addon, "kitsu")
        val supportsKnownMetadataFamily = listOf("torrentio", "aiostreams", "mediafusion", "comet")
            .any { baseUrl.contains(it) }
        val safeToUseAnimeId = supportsKitsu || supportsKnownMetadataFamily
        // An anime id equal to the original id is dropped, so the same request is not sent twice.
        val allowAnimeIdentifierForAddon =
            shouldQueryAnimeId && safeToUseAnimeId && animeIdentifier != null &&
                animeIdentifier != originalEpisodeId
        // Native-anime handling of the anime id is allowed only when the anime id itself is
        // allowed and the addon carries the native anime hint.
        val nativeAnimeIdentifier = allowAnimeIdentifierForAddon && nativeAnimeAddonHint
        val tmdbEpisodeIdentifier = buildTmdbEpisodeIdCandidate(
            tmdbId = tmdbId,
            season = season,
            episode = episode,
            addonSupportsTmdb = repository.addonSupportsIdFamily(addon, "tmdb")
        )
        // Each key joins the content id and the path preference, so one id tried with and without
        // the anime path counts as two attempts.
        val attemptedEpisodeIds = mutableSetOf<String>()
        val episodeIdCandidates = buildEpisodeIdCandidates(
            originalEpisodeId = originalEpisodeId,
            animeEpisodeId = if (allowAnimeIdentifierForAddon) animeIdentifier else null,
            nativeEpisodeId = tmdbEpisodeIdentifier,
            allowAnimeIdentifier = nativeAnimeIdentifier,
            allowKitsu = true
        )
        var directResults = emptyList<StreamSource>()
        // Candidates run in builder order. The loop stops at the first non-empty result, or as
        // soon as the addon is cooling down after a rate limit.
        for (candidate in episodeIdCandidates) {
            attemptedEpisodeIds += "${candidate.contentId}|${candidate.preferAnimePath}"
            directResults = requestEpisodeId(
                extendedTimeout = extendedTimeout,
                repository = repository,
                nativeAnimeAddon = nativeAnimeAddonHint,
                addon = addon,
                startedAt = startedAt,
                nativeMetaType = nativeMetaType,
                ownMetaServed = serversOwnMeta.isNotEmpty(),
                params = queryParams,
                addonBaseUrl = cleanBaseUrl,
                episodeId = candidate.contentId,
                candidateLabel = candidate.label,
                preferAnimePath = candidate.preferAnimePath
            )
            if (directResults.isNotEmpty() || AddonRateLimitTracker.isCoolingDown(addon.id)) break
        }
        // The retry pass is reserved for native-anime addons that returned nothing and are not
        // rate limited.
        if (directResults.isEmpty() && nativeAnimeAddonHint && !AddonRateLimitTracker.isCoolingDown(addon.id)) {
            // This lookup runs only when the first lookup timed out or returned null, since an
            // override would already have filled the identifier. It uses the native-anime timeout.
            if (animeIdentifier == null && shouldQueryAnimeId) {
                animeIdentifier = resolveAnimeQuery(
                    repository = repository,
                    tmdbId = tmdbId,
                    tvdbId = tvdbId,
                    title = title,
                    imdbId = imdbId,
                    season = season,
                    episode = episode,
                    timeoutMs = repository.NATIVE_ANIME_ID_LOOKUP_TIMEOUT_MS
                )
            }
            // The retry TMDB id uses the form tmdb:id:season:episode, for example tmdb:42:1:3. It
            // is built only when the addon declares the tmdb id family.
            val nativeRetryIdentifier = tmdbId
                ?.takeIf { repository.addonSupportsIdFamily(addon, "tmdb") }
                ?.let { "tmdb:$it:$season:$episode" }
            // Candidates whose id and path preference were already attempted are skipped, so the
            // retry only sends new requests.
            val retryCandidates = buildNativeAnimeRetryCandidates(
                originalEpisodeId = originalEpisodeId,
                animeEpisodeId = animeIdentifier,
                nativeEpisodeId = nativeRetryIdentifier
            ).filterNot { "${it.contentId}|${it.preferAnimePath}" in attemptedEpisodeIds }
            if (retryCandidates.isNotEmpty()) {
                retryCandidates.joinToString(",") { it.label }
            }
            // firstNotNullOfOrNull stops at the first candidate with non-empty results. That
            // candidate is paired with its results so the breadcrumb can name it.
            retryCandidates.firstNotNullOfOrNull { candidate ->
                attemptedEpisodeIds += "${candidate.contentId}|${candidate.preferAnimePath}"
                requestEpisodeId(
                    extendedTimeout = extendedTimeout,
                    repository = repository,
                    nativeAnimeAddon = nativeAnimeAddonHint,
                    addon = addon,
                    startedAt = startedAt,
                    nativeMetaType = nativeMetaType,
                    ownMetaServed = serversOwnMeta.isNotEmpty(),
                    params = queryParams,
                    addonBaseUrl = cleanBaseUrl,
                    episodeId = candidate.contentId,
                    candidateLabel = "retry_${candidate.label}",
                    preferAnimePath = candidate.preferAnimePath
                ).takeIf { it.isNotEmpty() }?.let { candidate to it }
            }?.let { (candidate, retryResults) ->
                AppLogger.breadcrumb(
                    "Sources",
                    "episode_native_anime_retry_success addon=${addon.id} candidate=${candidate.label}",
                    "info"
                )
                // Replacing directResults here makes the air-date fallback below skip and the
                // final outcome count as a success.
                directResults = retryResults
            }
        }
        if (directResults.isEmpty()) {
            // Fallback: try year:dayOfYear format if series format fails
            val airDateValue = airDate
            // The air date needs at least ten characters, as in "2021-03-15", and must be split
            // into exactly three dash-separated numbers.
            if (airDateValue != null && airDateValue.length >= 10) {
                if (!AddonRateLimitTracker.isCoolingDown(addon.id)) {
                    try {
                        // The labeled run lets a malformed date leave only this block. Returning
                        // processed from inside it exits invoke directly.
                        run airDateFallback@{
                            val dateParts = airDateValue.split("-")
                            if (dateParts.size != 3) return@airDateFallback

                            val year = dateParts[0].toIntOrNull() ?: return@airDateFallback
                            val month = dateParts[1].toIntOrNull() ?: return@airDateFallback
                            val day = dateParts[2].toIntOrNull() ?: return@airDateFallback
                            val calendar = Calendar.getInstance()
                            // Calendar months are zero-based, hence month - 1. For 2021-03-15, day
                            // of year is 31 + 28 + 15 = 74, giving imdbId:2021:74. The default
                            // lenient Calendar rolls an out-of-range day into the next month
                            // rather than throwing.
                            calendar.set(year, month - 1, day)
                            val dayOfYear = calendar.get(Calendar.DAY_OF_YEAR)

                            val fallbackId = "$imdbId:$year:$dayOfYear"
                            // This request always uses type "series" and ignores the native meta
                            // type and the anime path.
                            val url = streamUrl(
                                ownMetaServed = serversOwnMeta.isNotEmpty(),
                                params = queryParams,
                                addonBaseUrl = cleanBaseUrl,
                                contentType = "series",
                                contentId = fallbackId
                            )
                            repository.sanitizeLogUrl(url)
                            val response = repository.streamApi.getAddonStreams(url)
                            // Addon notices are recorded from the raw streams before processing. A
                            // null stream list is processed as empty.
                            repository.recordAddonNotices(response.streams, addon)
                            val processed = repository.processStreams(response.streams ?: emptyList(), addon)
                            if (processed.isNotEmpty()) {
                                repository.recordAddonFetchOutcome(
                                    addonId = addon.id,
                                    success = true,
                                    elapsedMs = System.currentTimeMillis() - startedAt
                                )
                                return processed
                            }
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // A rate-limit error is recorded against the addon id. Every error, rate
                        // limit or not, is then logged and breadcrumbed.
                        if (AddonRateLimitTracker.isRateLimitError(e)) {
                            AddonRateLimitTracker.recordRateLimit(addon.id)
                        }
                        Log.w(
                            repository.TAG,
                            "[StreamFetch][Episode] airDate failure addon=${addon.name} addonId=${addon.id} error=${repository.toShortLogMessage(e)}"
                        )
                        AppLogger.breadcrumb(
                            "Sources",
                            "episode_airdate_fallback_failed addon=${addon.id} error=${e.javaClass.simpleName}",
                            "warning"
                        )
                    }
                }
            }
        }

        // This final record covers an empty outcome and any primary or retry results. A successful
        // air-date fallback has already recorded its own success and returned.
        repository.recordAddonFetchOutcome(
            addonId = addon.id,
            success = directResults.isNotEmpty(),
            elapsedMs = System.currentTimeMillis() - startedAt
        )

        return directResults

    }

    /**
     * Tries one episode id against each request type in turn and returns the first non-empty
     * processed list. A timeout or an empty list moves to the next type. A rate-limit error
     * abandons the remaining types. The failure breadcrumb is emitted only when some type threw an
     * exception, so timeouts alone leave no breadcrumb.
     */
    private suspend fun requestEpisodeId(
        extendedTimeout: Boolean,
        repository: StreamRepository,
        nativeAnimeAddon: Boolean,
        addon: Addon,
        startedAt: Long,
        nativeMetaType: AtomicReference<String?>,
        ownMetaServed: Boolean,
        params: String?,
        addonBaseUrl: String,
        episodeId: String,
        candidateLabel: String,
        preferAnimePath: Boolean
    ): List<StreamSource> {
        // Timeout precedence runs from top to bottom: the extended flag wins over the native-anime
        // hint, which wins over the slow-aggregator check.
        val timeoutMs = when {
            extendedTimeout -> repository.ADDON_EXTENDED_SINGLE_STREAM_REQUEST_TIMEOUT_MS
            nativeAnimeAddon -> repository.ADDON_NATIVE_ANIME_SINGLE_STREAM_REQUEST_TIMEOUT_MS
            usesSlowAggregatorTimeout(addon) -> repository.ADDON_AGGREGATOR_SINGLE_STREAM_REQUEST_TIMEOUT_MS
            else -> repository.ADDON_SINGLE_STREAM_REQUEST_TIMEOUT_MS
        }
        var lastError: Exception? = null
        // The type list is rebuilt on every call, so it reflects whatever native meta type has
        // been stored by then.
        for (type in streamRequestTypes(nativeMetaType, repository, addon, episodeId, preferAnimePath)) {
            val url = streamUrl(ownMetaServed, params, addonBaseUrl, type, episodeId)
            repository.sanitizeLogUrl(url)
            try {
                val response: StremioStreamResponse? = withTimeoutOrNull(
                    timeoutMs,
                    StreamRepositoryFetchEpisodeStreamsFromAddonRequestEpisodeIdResponseClosure2x1(repository, url)
                )
                // A null response means withTimeoutOrNull hit the timeout, not that the addon
                // answered with nothing.
                if (response == null) {
                    Log.w(
                        repository.TAG,
                        "[StreamFetch][Episode] $candidateLabel request timeout addon=${addon.name} addonId=${addon.id} type=$type timeoutMs=$timeoutMs"
                    )
                    continue
                }
                repository.recordAddonNotices(response.streams, addon)
                val processed = repository.processStreams(response.streams ?: emptyList(), addon)
                if (processed.isNotEmpty()) return processed
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                lastError = e
                if (AddonRateLimitTracker.isRateLimitError(e)) {
                    AddonRateLimitTracker.recordRateLimit(addon.id)
                    // Once rate limited, further types for this id are skipped. The cooldown check
                    // in invoke then ends the candidate loop.
                    break
                }
                Log.w(
                    repository.TAG,
                    "[StreamFetch][Episode] $candidateLabel failure addon=${addon.name} addonId=${addon.id} type=$type error=${repository.toShortLogMessage(e)}"
                )
            }
        }
        if (lastError != null) {
            AppLogger.breadcrumb(
                "Sources",
                "episode_${candidateLabel}_failed addon=${addon.id} error=${lastError.javaClass.simpleName}",
                "warning"
            )
        }
        return emptyList()
    }

    /**
     * Returns null when the lookup exceeds timeoutMs. A null title is passed on as an empty
     * string.
     */
    internal suspend fun resolveAnimeQuery(
        repository: StreamRepository,
        tmdbId: Int?,
        tvdbId: Int?,
        title: String?,
        imdbId: String,
        season: Int,
        episode: Int,
        timeoutMs: Long
    ): String? = withTimeoutOrNull(
        timeoutMs,
        StreamRepositoryFetchEpisodeStreamsFromAddonResolveAnimeQueryClosure2x2(
            repository,
            tmdbId,
            tvdbId,
            title.orEmpty(),
            imdbId,
            season,
            episode
        )
    )

    /**
     * The order is: the stored native meta type first, then anime if the anime path is preferred,
     * then series, then anime otherwise. For example, a stored type of "anime" with no anime
     * preference and both types supported gives [anime, series, anime], which becomes [anime,
     * series]. With nothing supported and no stored type, the list falls back to [series].
     */
    private fun streamRequestTypes(
        nativeMetaType: AtomicReference<String?>,
        repository: StreamRepository,
        addon: Addon,
        episodeId: String,
        preferAnimePath: Boolean
    ): List<String> {
        val types = mutableListOf<String>()
        nativeMetaType.get()?.let { types.add(it) }
        if (preferAnimePath && repository.addonSupportsStreamRequest(addon, "anime", episodeId)) {
            types.add("anime")
        }
        if (repository.addonSupportsStreamRequest(addon, "series", episodeId)) {
            types.add("series")
        }
        if (!preferAnimePath && repository.addonSupportsStreamRequest(addon, "anime", episodeId)) {
            types.add("anime")
        }
        val distinctTypes = types.distinct()
        return if (distinctTypes.isEmpty()) listOf("series") else distinctTypes
    }

    private fun streamUrl(
        ownMetaServed: Boolean,
        params: String?,
        addonBaseUrl: String,
        contentType: String,
        contentId: String
    ): String {
        // The content type is always path-encoded. The id is encoded only for addons serving their
        // own meta, so standard ids keep raw colons, as in
        // base/stream/series/tt123:2:5.json?params.
        val id = if (ownMetaServed) encodePathSegment(contentId) else contentId
        val encodedType = encodePathSegment(contentType)
        return if (params != null) {
            "$addonBaseUrl/stream/$encodedType/$id.json?$params"
        } else {
            "$addonBaseUrl/stream/$encodedType/$id.json"
        }
    }
}
