package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CollectionSourceConfig
import com.zenvaria.tv.data.model.CollectionSourceKind
import com.zenvaria.tv.data.repository.WatchProviderSort
import java.time.LocalDate

/**
 * Genre chips on the service screen: the TMDB genre ids offered per tab and
 * the genre overlay applied to TMDB watch provider sources.
 */
object ServiceGenreFilter {
    /** TMDB movie genre ids, in chip order. */
    val movieGenreIds = listOf(
        28, 12, 16, 35, 80, 99, 18, 10751, 14,
        36, 27, 10402, 9648, 10749, 878, 53, 10752, 37,
    )
    /**
     * TMDB series genre ids, in chip order; they overlap the movie list only partly.
     */
    val seriesGenreIds = listOf(
        10759, 16, 35, 80, 99, 18, 10751, 10762, 9648,
        10763, 10764, 10765, 10766, 10767, 10768, 37,
    )

    fun genreIds(tab: CollectionTab): List<Int> =
        if (tab == CollectionTab.MOVIES) movieGenreIds else seriesGenreIds

    /**
     * Catalogs the chips can drive: at least one source, and every source is a
     * TMDB watch provider row.
     */
    fun supports(catalog: CatalogConfig): Boolean =
        catalog.collectionSources.isNotEmpty() &&
            catalog.collectionSources.all { it.kind == CollectionSourceKind.TMDB_WATCH_PROVIDER }

    /** The overlay: a `null` genre returns the sources unchanged. */
    fun apply(
        sources: List<CollectionSourceConfig>,
        genreId: Int?,
    ): List<CollectionSourceConfig> {
        if (genreId == null) return sources
        return sources.map { source ->
            if (source.kind == CollectionSourceKind.TMDB_WATCH_PROVIDER) {
                // Only the genre changes; provider, region and sort stay as they were.
                source.copy(tmdbGenreId = genreId)
            } else {
                source
            }
        }
    }

    /**
     * Rebuilds the watch provider rows newest-first. Only the first source of
     * each provider scope is kept: a scope with a single provider keeps its
     * source with the newest sort, a scope with several providers becomes one
     * discover query over all of them. Other sources pass through untouched.
     */
    fun newestFirst(
        sources: List<CollectionSourceConfig>,
        today: LocalDate = LocalDate.now(),
    ): List<CollectionSourceConfig> {
        // Grouping covers the whole list up front, so the first source of a scope already knows
        // every provider id in that scope.
        val byScope =
            sources
                .filter { it.kind == CollectionSourceKind.TMDB_WATCH_PROVIDER }
                .groupBy { providerScope(it) }
        val seen = mutableSetOf<ProviderScope>()
        return sources.mapNotNull { source ->
            if (source.kind != CollectionSourceKind.TMDB_WATCH_PROVIDER) return@mapNotNull source
            val scope = providerScope(source)
            // Sources sharing a scope after the first are dropped, so each scope yields exactly
            // one row, placed where its first source was.
            if (!seen.add(scope)) return@mapNotNull null
            val sort = WatchProviderSort.newestFor(scope.type)
            val providerIds =
                byScope
                    .getValue(scope)
                    .mapNotNull { it.tmdbWatchProviderId }
                    .distinct()
            // Zero or one distinct provider keeps the original source; with zero ids the provider
            // id becomes null.
            if (providerIds.size <= 1) {
                return@mapNotNull source.copy(
                    tmdbWatchProviderId = providerIds.firstOrNull(),
                    sortBy = sort,
                )
            }
            val window = WatchProviderSort.window(sort, today)
            val dateField =
                if (scope.type == "series") "first_air_date.lte" else "primary_release_date.lte"
            CollectionSourceConfig(
                kind = CollectionSourceKind.TMDB_DISCOVER,
                mediaType = scope.type,
                sortBy = sort,
                queryParams = buildMap {
                    // A pipe-joined list, e.g. ids 8 and 337 become "8|337", which TMDB discover
                    // treats as either provider.
                    put("with_watch_providers", providerIds.joinToString("|"))
                    put("watch_region", scope.region)
                    scope.genreId?.let { put("with_genres", it.toString()) }
                    window.releasedOnOrBefore?.let { put(dateField, it) }
                    window.minVoteCount?.let { put("vote_count.gte", it.toString()) }
                },
            )
        }
    }

    /**
     * A blank or missing region counts as "US", so "" and null land in the same scope as an
     * explicit "US".
     */
    private fun providerScope(source: CollectionSourceConfig): ProviderScope =
        ProviderScope(
            type = if (WatchProviderSort.isSeries(source.mediaType)) "series" else "movie",
            region = source.watchRegion?.takeIf { it.isNotBlank() } ?: "US",
            genreId = source.tmdbGenreId,
        )

    /**
     * Data class equality makes sources with the same type, region and genre collapse into one set
     * and map key.
     */
    private data class ProviderScope(
        val type: String,
        val region: String,
        val genreId: Int?,
    )
}
