/*
 * Builds the rows of a streaming-service or folder home screen. Each row is a CatalogConfig
 * collection made of TMDB discover queries or copied folder sources. rows() picks folder rows when
 * isCatalogFolder matches and provider-based rows otherwise. It then narrows each row to series or
 * movie sources when a filter is given. gridRow() rebuilds the same list and picks one row by id
 * to back a "view all" grid. The only state is immutable constants, the genre table and the
 * provider-to-network map.
 */
package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.CollectionGroupKind
import com.zenvaria.tv.data.model.CollectionSourceConfig
import com.zenvaria.tv.data.model.CollectionSourceKind
import com.zenvaria.tv.data.model.cleanCatalogTitle
import com.zenvaria.tv.data.repository.CustomCollections
import java.time.LocalDate

object ServiceHome {
    const val NEW_ROW_ID = "service_new"
    const val ORIGINALS_ROW_ID = "service_originals"
    const val TOP_RATED_SERIES_ROW_ID = "service_top_rated_series"
    const val TOP_RATED_MOVIES_ROW_ID = "service_top_rated_movies"
    const val TOP10_SERIES_ROW_ID = "ranked_service_top10_series"
    const val TOP10_MOVIES_ROW_ID = "ranked_service_top10_movies"
    const val GENRE_ROW_PREFIX = "service_genre_"
    const val CATALOG_ROW_PREFIX = "folder_catalog_"
    /**
     * Used as Row.limit for every row except the two top-10 rows, which use TOP10_SIZE.
     */
    const val ROW_SIZE = 20
    const val TOP10_SIZE = 10

    /**
     * Minimum vote count added by recentMovieParams and recentSeriesParams; the "new" row uses its
     * own literal threshold of 10 instead.
     */
    private const val MIN_VOTES = 20
    private const val TOP_RATED_MOVIE_VOTES = 500
    private const val TOP_RATED_SERIES_VOTES = 300
    /**
     * How many years before today the top-10 rows look back; GENRE_YEARS sets the window for genre
     * and originals rows.
     */
    private const val POPULAR_YEARS = 3L
    private const val GENRE_YEARS = 5L

    enum class Filter { ALL, SERIES, MOVIES }

    /**
     * Target of a row's "view all" action; grid() builds one with a null rowId, which names the
     * whole service grid rather than a single row.
     */
    data class ViewAll(
        val rowId: String?,
        val tab: CollectionTab,
        val filter: Filter = Filter.ALL,
    )

    /**
     * One home-screen row. viewAll is null for rows with no grid; gridRow never returns those
     * rows.
     */
    data class Row(
        val id: String,
        val kind: RowKind,
        val catalog: CatalogConfig,
        val limit: Int,
        val genre: Genre? = null,
        val viewAll: ViewAll?,
        val title: String? = null,
    )

    enum class RowKind {
        TOP10_SERIES, TOP10_MOVIES,
        NEW,
        ORIGINALS,
        TOP_RATED_SERIES, TOP_RATED_MOVIES,
        GENRE,
        CATALOG,
    }

    data class Genre(
        val key: String,
        val movieGenreId: Int?,
        val seriesGenreId: Int?,
    ) {
        /**
         * True when the genre has no movie id, or for the two listed keys. For example, "reality"
         * gives true and "horror" gives false.
         */
        val labelIsSeries: Boolean
            get() = movieGenreId == null || key == "scifi" || key == "kids"
    }

    val genres: List<Genre> = listOf(
        Genre("action", 28, 10759),
        Genre("comedy", 35, 35),
        Genre("crime", 80, 80),
        Genre("drama", 18, 18),
        Genre("scifi", 878, 10765),
        Genre("thriller", 53, 9648),
        Genre("kids", 10751, 10762),
        Genre("animation", 16, 16),
        Genre("documentary", 99, 99),
        Genre("horror", 27, null),
        Genre("reality", null, 10764),
        Genre("romance", 10749, null),
    )

    // Watch provider id -> TMDB network id(s) used for the originals row.
    private val ORIGINALS_NETWORKS: Map<Int, String> = mapOf(
        8 to "213",
        337 to "2739",
        350 to "2552",
        9 to "1024",
        1899 to "3186|49",
        15 to "453",
        2303 to "4330",
        2616 to "4330",
        386 to "3353",
        43 to "318",
        34 to "6219",
        520 to "4353",
        283 to "1112",
    )

    // A folder is a multi-source collection that is not a service and has at least one titled source
    // (custom collections always count).
    fun isCatalogFolder(catalog: CatalogConfig): Boolean =
        catalog.kind == CatalogKind.COLLECTION &&
            catalog.collectionSources.size >= 2 &&
            !ServiceGenreFilter.supports(catalog) &&
            (CustomCollections.isCustom(catalog) || catalog.collectionSources.any { !it.title.isNullOrBlank() })

    /**
     * A catalog gets a service home if it passes the service genre filter or qualifies as a
     * folder.
     */
    fun supports(catalog: CatalogConfig): Boolean =
        ServiceGenreFilter.supports(catalog) || isCatalogFolder(catalog)

    fun rows(
        service: CatalogConfig,
        today: LocalDate,
        filter: Filter = Filter.ALL,
    ): List<Row> {
        // Folder detection comes first. isCatalogFolder rejects anything ServiceGenreFilter
        // supports, so the two branches never compete for the same catalog.
        val all = if (isCatalogFolder(service)) folderRows(service) else allRows(service, today)
        return when (filter) {
            Filter.ALL -> all
            Filter.SERIES, Filter.MOVIES -> {
                val tab = if (filter == Filter.SERIES) CollectionTab.SERIES else CollectionTab.MOVIES
                val token = if (filter == Filter.SERIES) "series" else "movie"
                // Rows whose sources all fail the filter are dropped. For example, the top-10
                // movies row disappears under SERIES. Under MOVIES, the mixed "new" row keeps only
                // its movie source.
                all.mapNotNull { row ->
                    val kept = row.catalog.collectionSources.filter { sourceMatches(it.mediaType, filter) }
                    if (kept.isEmpty()) {
                        null
                    } else {
                        // The "#series" or "#movie" suffix gives the filtered catalog its own id
                        // and rail key, distinct from the unfiltered row. The group kind is reset
                        // to SERVICE even for rows that were built as mixed.
                        row.copy(
                            catalog = row.catalog.copy(
                                id = "${row.catalog.id}#$token",
                                collectionGroupKind = CollectionGroupKind.SERVICE,
                                collectionSources = kept,
                                collectionRailKey = "${row.catalog.collectionRailKey}#$token",
                            ),
                            viewAll = row.viewAll?.copy(tab = tab, filter = filter),
                        )
                    }
                }
            }
        }
    }

    /**
     * Filter.ALL falls through to the MOVIES tab, because only SERIES maps to the series tab.
     */
    fun grid(filter: Filter): ViewAll =
        ViewAll(
            rowId = null,
            tab = if (filter == Filter.SERIES) CollectionTab.SERIES else CollectionTab.MOVIES,
            filter = filter,
        )

    fun gridRow(
        service: CatalogConfig,
        today: LocalDate,
        rowId: String,
        filter: Filter,
    ): Row? {
        if (!supports(service)) return null
        // The row list is rebuilt with the same filter, so the id must be looked up in the
        // filtered list. Top-10 rows have no viewAll and never match.
        return rows(service, today, filter).firstOrNull { it.id == rowId && it.viewAll != null }
    }

    private fun allRows(
        service: CatalogConfig,
        today: LocalDate,
    ): List<Row> {
        val providerSources = service.collectionSources
            .filter { it.kind == CollectionSourceKind.TMDB_WATCH_PROVIDER }
        val providerIds = providerSources
            .mapNotNull { it.tmdbWatchProviderId }
            .distinct()
        // With no usable provider id, a non-folder service gets no rows at all.
        if (providerIds.isEmpty()) return emptyList()
        // The first non-blank region among the provider sources is used, and "US" is the fallback
        // when none is set.
        val region = providerSources
            .firstNotNullOfOrNull { it.watchRegion?.takeIf { value -> value.isNotBlank() } }
            ?: "US"
        // Provider ids are joined with "|", the same joined form the originals map uses for
        // multiple networks.
        val providerFilter = providerIds.joinToString("|")
        val base = mapOf(
            "with_watch_providers" to providerFilter,
            "watch_region" to region,
        )
        // LocalDate.toString yields ISO yyyy-MM-dd strings, the form the discover date params are
        // given in. Movie and series windows both reach POPULAR_YEARS back.
        val todayAt = today.toString()
        val movieStart = today.minusYears(POPULAR_YEARS).toString()
        val seriesStart = today.minusYears(POPULAR_YEARS).toString()
        val genreStart = today.minusYears(GENRE_YEARS).toString()

        val rows = mutableListOf<Row>()

        // Row order is fixed: top-10 series, top-10 movies, new, optional originals, top-rated
        // series, top-rated movies, then one row per genre in list order.
        rows += row(
            service = service,
            id = TOP10_SERIES_ROW_ID,
            kind = RowKind.TOP10_SERIES,
            limit = TOP10_SIZE,
            gridTab = null,
            sources = *arrayOf(
                source(
                    type = "series",
                    sort = "popularity.desc",
                    params = base + recentSeriesParams(todayAt, seriesStart),
                ),
            ),
        )

        rows += row(
            service = service,
            id = TOP10_MOVIES_ROW_ID,
            kind = RowKind.TOP10_MOVIES,
            limit = TOP10_SIZE,
            gridTab = null,
            sources = *arrayOf(
                source(
                    type = "movie",
                    sort = "popularity.desc",
                    params = base + recentMovieParams(todayAt, movieStart),
                ),
            ),
        )

        // Because mixed is true, row() gives this catalog the GENRE group kind, combining the
        // newest movies and series released up to today.
        rows += row(
            service = service,
            id = NEW_ROW_ID,
            kind = RowKind.NEW,
            limit = ROW_SIZE,
            gridTab = CollectionTab.MOVIES,
            sources = *arrayOf(
                source(
                    type = "movie",
                    sort = "primary_release_date.desc",
                    params = base + mapOf(
                        "vote_count.gte" to "10",
                        "primary_release_date.lte" to todayAt,
                    ),
                ),
                source(
                    type = "series",
                    sort = "first_air_date.desc",
                    params = base + mapOf(
                        "vote_count.gte" to "10",
                        "first_air_date.lte" to todayAt,
                    ),
                ),
            ),
            mixed = true,
        )

        // The first provider id that has a mapping wins. This query filters by network instead of
        // provider, so base is not included, and it uses the five-year window.
        val serviceId = providerIds.firstNotNullOfOrNull { ORIGINALS_NETWORKS[it] }
        if (serviceId != null) {
            rows += row(
                service = service,
                id = ORIGINALS_ROW_ID,
                kind = RowKind.ORIGINALS,
                limit = ROW_SIZE,
                gridTab = CollectionTab.SERIES,
                sources = *arrayOf(
                    source(
                        type = "series",
                        sort = "popularity.desc",
                        params = mapOf("with_networks" to serviceId) + recentSeriesParams(todayAt, genreStart),
                    ),
                ),
            )
        }

        // Top-rated rows have no date window; only the vote floor (300 series, 500 movies) keeps
        // low-sample titles out.
        rows += row(
            service = service,
            id = TOP_RATED_SERIES_ROW_ID,
            kind = RowKind.TOP_RATED_SERIES,
            limit = ROW_SIZE,
            gridTab = CollectionTab.SERIES,
            sources = *arrayOf(
                source(
                    type = "series",
                    sort = "vote_average.desc",
                    params = base + mapOf("vote_count.gte" to TOP_RATED_SERIES_VOTES.toString()),
                ),
            ),
        )

        rows += row(
            service = service,
            id = TOP_RATED_MOVIES_ROW_ID,
            kind = RowKind.TOP_RATED_MOVIES,
            limit = ROW_SIZE,
            gridTab = CollectionTab.MOVIES,
            sources = *arrayOf(
                source(
                    type = "movie",
                    sort = "vote_average.desc",
                    params = base + mapOf("vote_count.gte" to TOP_RATED_MOVIE_VOTES.toString()),
                ),
            ),
        )

        // Each genre adds a source only for each non-null id, so every genre yields one or two
        // sources. For example, "horror" gets one movie source on the MOVIES tab. "reality" gets
        // one series source on the SERIES tab. "comedy" gets both sources and is marked mixed.
        genres.forEach { genre ->
            val sources = listOfNotNull(
                genre.movieGenreId?.let {
                    source(
                        type = "movie",
                        sort = "popularity.desc",
                        params = base + recentMovieParams(todayAt, genreStart) + mapOf("with_genres" to it.toString()),
                    )
                },
                genre.seriesGenreId?.let {
                    source(
                        type = "series",
                        sort = "popularity.desc",
                        params = base + recentSeriesParams(todayAt, genreStart) + mapOf("with_genres" to it.toString()),
                    )
                },
            )
            rows += row(
                service = service,
                id = GENRE_ROW_PREFIX + genre.key,
                kind = RowKind.GENRE,
                limit = ROW_SIZE,
                genre = genre,
                gridTab = if (genre.movieGenreId != null) CollectionTab.MOVIES else CollectionTab.SERIES,
                sources = *sources.toTypedArray(),
                mixed = sources.size > 1,
            )
        }

        return rows
    }

    /**
     * One row per folder source, with ids taken from the source's index, so reordering sources
     * changes row ids. The catalog title falls back to the folder title, but Row.title stays null
     * when the cleaned source title is null.
     */
    private fun folderRows(folder: CatalogConfig): List<Row> =
        folder.collectionSources.mapIndexed { index, source ->
            val id = CATALOG_ROW_PREFIX + index
            val title = source.title.cleanCatalogTitle()
            Row(
                id = id,
                kind = RowKind.CATALOG,
                catalog = folder.copy(
                    id = "${folder.id}#$id",
                    title = title ?: folder.title,
                    collectionSources = listOf(source),
                    collectionRailKey = "${folder.collectionRailKey ?: folder.id}#$id",
                ),
                limit = ROW_SIZE,
                viewAll = ViewAll(
                    rowId = id,
                    tab = if (sourceMatches(source.mediaType, Filter.MOVIES)) CollectionTab.MOVIES else CollectionTab.SERIES,
                ),
                title = title,
            )
        }

    // Unknown or missing media types match every filter.
    private fun sourceMatches(
        mediaType: String?,
        filter: Filter,
    ): Boolean {
        // For example, "documentary" or a null type matches both SERIES and MOVIES, while "anime"
        // matches only SERIES.
        if (filter == Filter.ALL || mediaType.isNullOrBlank()) return true
        val type = mediaType.trim().lowercase()
        val isSeries = type in setOf("series", "tv", "show", "anime")
        val isMovie = type in setOf("movie", "film")
        return when (filter) {
            // A type is kept if it is recognized as this kind or not recognized as the other kind.
            // Only types known as the opposite kind are excluded.
            Filter.SERIES -> isSeries || !isMovie
            Filter.MOVIES -> isMovie || !isSeries
            Filter.ALL -> true
        }
    }

    /**
     * Wraps the given discover sources in a preinstalled collection catalog. The catalog id and
     * rail key are both the service id plus "#" plus the row id, so rows of different services
     * never collide.
     */
    private fun row(
        service: CatalogConfig,
        id: String,
        kind: RowKind,
        limit: Int,
        gridTab: CollectionTab?,
        vararg sources: CollectionSourceConfig,
        mixed: Boolean = false,
        genre: Genre? = null,
    ): Row {
        val catalog = CatalogConfig(
            id = "${service.id}#$id",
            title = service.title,
            sourceType = CatalogSourceType.PREINSTALLED,
            kind = CatalogKind.COLLECTION,
            collectionGroupKind = if (mixed) CollectionGroupKind.GENRE else CollectionGroupKind.SERVICE,
            collectionSources = sources.toList(),
            collectionRailKey = "${service.id}#$id",
        )
        return Row(
            id = id,
            kind = kind,
            catalog = catalog,
            limit = limit,
            genre = genre,
            viewAll = gridTab?.let { ViewAll(rowId = id, tab = it) },
        )
    }

    /**
     * Every generated source is a TMDB discover query; the caller supplies the media type, sort
     * and full parameter map.
     */
    private fun source(
        type: String,
        sort: String,
        params: Map<String, String>,
    ): CollectionSourceConfig =
        CollectionSourceConfig(
            kind = CollectionSourceKind.TMDB_DISCOVER,
            mediaType = type,
            sortBy = sort,
            discoverParams = params,
        )

    /**
     * Limits movies to releases between start and today, both ISO dates, with at least MIN_VOTES
     * votes.
     */
    private fun recentMovieParams(
        today: String,
        start: String,
    ): Map<String, String> = mapOf(
        "primary_release_date.gte" to start,
        "primary_release_date.lte" to today,
        "vote_count.gte" to MIN_VOTES.toString(),
    )

    /**
     * Series counterpart of recentMovieParams, using first air date instead of release date.
     */
    private fun recentSeriesParams(
        today: String,
        start: String,
    ): Map<String, String> = mapOf(
        "first_air_date.gte" to start,
        "first_air_date.lte" to today,
        "vote_count.gte" to MIN_VOTES.toString(),
    )
}
