/*
 * Turns TMDB responses, add-on catalogs, home-server libraries and external lists into MediaItem
 * pages and details for the app's screens. Most methods call TmdbApi with Constants.TMDB_API_KEY
 * and the current contentLanguage, then map the results through the private toMediaItem
 * converters. Row loaders return a CategoryPageResult whose nextOffset the caller passes back as
 * the next offset. Each title a row returns is stored in itemCache, so getMovieDetails and
 * getTvDetails start from the shown card and keep its add-on fields, and the add-on lookups find
 * native titles by id. Season episodes and logo URLs are cached too: seasons per language, while
 * logos stay until clearContentLanguageCaches is called.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.StremioAddonApi
import com.zenvaria.tv.data.api.StremioMetaPreview
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.api.TmdbEpisode
import com.zenvaria.tv.data.api.TmdbMovieDetails
import com.zenvaria.tv.data.api.TmdbSearchItem
import com.zenvaria.tv.data.api.TmdbTvDetails
import com.zenvaria.tv.data.api.TmdbCollectionRef
import com.zenvaria.tv.data.api.TmdbExternalIds
import com.zenvaria.tv.data.api.isPlayableYouTubeVideo
import com.zenvaria.tv.data.api.isTextlessImage
import com.zenvaria.tv.data.model.CastMember
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.CollectionSourceConfig
import com.zenvaria.tv.data.model.CollectionSourceKind
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.PersonDetails
import com.zenvaria.tv.data.model.Review
import com.zenvaria.tv.util.Constants
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Titles from TMDB for the home rows, details, search and the player: title details, season
 * episodes, and the small caches the screens share (items already shown, IMDb ids, seasons).
 * The API key is [Constants.TMDB_API_KEY], empty until the build provides one.
 */
@Singleton
class MediaRepository @Inject constructor(
    private val tmdbApi: TmdbApi,
) {
    /**
     * One page of a row. A null [nextOffset] means the cursor moves on by the number of [items].
     */
    data class CategoryPageResult(
        val items: List<MediaItem>,
        val hasMore: Boolean,
        val nextOffset: Int? = null,
        /** True when a source of the page could not be read (the others still give their items). */
        val sourceLoadFailed: Boolean = false,
    )

    /** Reads the add-on catalogs that saved catalogs point at. */
    @Inject
    lateinit var stremioAddonApi: StremioAddonApi

    /** Reads the home-server libraries that library sources point at. */
    @Inject
    lateinit var homeServerRepository: HomeServerRepository

    /** Searches the installed add-ons' own catalogs. */
    @Inject
    lateinit var streamRepository: StreamRepository

    /** Reads the Trakt lists that Kids list approvals check against. */
    @Inject
    lateinit var traktRepository: TraktRepository

    /** Reads the MDBList lists that Kids list approvals check against. */
    @Inject
    lateinit var mdbListRepository: MdbListRepository

    @Volatile
    private var contentLanguage: String = DEFAULT_CONTENT_LANGUAGE

    /**
     * Cards already returned, keyed by key() (for example "MOVIE:550"). A later card with the same
     * type and id replaces the earlier one.
     */
    private val itemCache = ConcurrentHashMap<String, MediaItem>()
    /**
     * IMDb ids by key(). Filled by cacheImdbId, and by getExternalIds when TMDB has a non-blank
     * id.
     */
    private val imdbIdCache = ConcurrentHashMap<String, String>()
    /**
     * Full logo URLs by key(). Unlike seasonCache, the key holds no language, which is why
     * clearContentLanguageCaches empties this map.
     */
    private val logoUrlCache = ConcurrentHashMap<String, String>()

    // Season lists are kept per content language, since episode names come back translated.
    private val seasonCache = ConcurrentHashMap<String, List<Episode>>()

    /** Language of TMDB texts, for example "en-US"; a blank value keeps the current one. */
    fun setContentLanguage(language: String) {
        // Trimming stores " de-DE " as "de-DE". A blank value never reaches the field, so the
        // field is never empty.
        if (language.isNotBlank()) contentLanguage = language.trim()
    }

    /**
     * Returns DEFAULT_CONTENT_LANGUAGE until setContentLanguage receives a non-blank value.
     */
    fun getContentLanguage(): String = contentLanguage

    /** Remembers an item already shown, so later screens can read its add-on and list fields. */
    fun cacheItem(item: MediaItem) {
        // Overwrites any earlier entry for the same type and id, so the latest card wins. Row
        // loaders call this through onEach for every title they return.
        itemCache[key(item.mediaType, item.id)] = item
    }

    /**
     * Uses the same key as cacheItem, so a movie and a series with the same numeric id stay apart.
     */
    fun getCachedItem(mediaType: MediaType, mediaId: Int): MediaItem? = itemCache[key(mediaType, mediaId)]

    /** The cached item of either type with [mediaId] that an add-on serves natively, if any. */
    private fun cachedAddonNativeItem(mediaId: Int): MediaItem? =
        MediaType.values().firstNotNullOfOrNull { type -> getCachedItem(type, mediaId)?.takeIf { it.isAddonNative } }

    /** Whether [mediaId] is an add-on's own title rather than a TMDB one. */
    fun isAddonNative(mediaId: Int): Boolean = cachedAddonNativeItem(mediaId) != null

    /** The add-on's type of its own title [mediaId] (e.g. "movie", "series", "tv"); null for TMDB titles. */
    fun addonNativeType(mediaId: Int): String? = cachedAddonNativeItem(mediaId)?.addonNativeType

    /**
     * Stored under the same type-and-id key as the item cache; an existing id for the title is
     * replaced.
     */
    fun cacheImdbId(mediaType: MediaType, mediaId: Int, imdbId: String) {
        imdbIdCache[key(mediaType, mediaId)] = imdbId
    }

    /**
     * Null until cacheImdbId or getExternalIds has stored an id for this title.
     */
    fun getCachedImdbId(mediaType: MediaType, mediaId: Int): String? = imdbIdCache[key(mediaType, mediaId)]

    /**
     * The title's IMDb rating as MDBList gives it; null without an MDBList account or rating.
     * [imdbId] is the id already known for the title, if any (the lookup goes by TMDB id).
     */
    suspend fun getImdbRating(mediaType: MediaType, mediaId: Int, imdbId: String? = null): String? =
        mdbListRepository.getExternalRatings(mediaType, mediaId)
            .firstOrNull { it.source.equals("imdb", ignoreCase = true) }?.value

    /** Full details of a movie; a failed request throws. */
    suspend fun getMovieDetails(movieId: Int): MediaItem =
        tmdbApi.getMovieDetails(movieId, Constants.TMDB_API_KEY).toMediaItem(getCachedItem(MediaType.MOVIE, movieId))

    /** Full details of a series; a failed request throws. */
    suspend fun getTvDetails(tvId: Int): MediaItem =
        tmdbApi.getTvDetails(tvId, Constants.TMDB_API_KEY).toMediaItem(getCachedItem(MediaType.TV, tvId))

    /**
     * Episodes of one season in the content language. A loaded season is kept, so the next call
     * (and [peekCachedSeasonEpisodes]) needs no request; a failed request throws and keeps nothing.
     */
    suspend fun getSeasonEpisodes(tvId: Int, seasonNumber: Int): List<Episode> {
        // The language is read once, so the lookup, the request and the store all use the same
        // value even if setContentLanguage runs while the request is in flight.
        val language = contentLanguage
        // On a cache hit (for example key "1399:2:en-US"), the stored list is returned with no
        // request.
        seasonCache[seasonKey(tvId, seasonNumber, language)]?.let { return it }
        val season = tmdbApi.getTvSeason(tvId, seasonNumber, Constants.TMDB_API_KEY, language)
        // Each episode keeps its own season number unless that number is 0 or less; then the
        // requested season is used (see toEpisode).
        val episodes = season.episodes.map { it.toEpisode(seasonNumber) }
        // The list is stored only after the request and the mapping succeed, so a thrown request
        // leaves no entry behind.
        seasonCache[seasonKey(tvId, seasonNumber, language)] = episodes
        return episodes
    }

    /** The season's episodes if already loaded in the current language, else null; no request. */
    fun peekCachedSeasonEpisodes(tvId: Int, seasonNumber: Int): List<Episode>? =
        seasonCache[seasonKey(tvId, seasonNumber, contentLanguage)]

    /** Movies and series matching [query], in TMDB's order; people are left out. */
    suspend fun search(query: String): List<MediaItem> = searchWithPeople(query).items

    /** Movies and series matching [query], and the people matching it with the titles they are known for. */
    suspend fun searchWithPeople(query: String): MediaSearchResults {
        // One multi search returns movies, series and people mixed together, with titles in the
        // content language.
        val page = tmdbApi.searchMulti(Constants.TMDB_API_KEY, query, contentLanguage)
        // items keeps only "movie" and "tv" results, because toMediaItem without a fallback turns
        // people and unknown kinds into null. People are mapped separately, and their known-for
        // titles go through the same conversion.
        return MediaSearchResults(
            items = page.results.mapNotNull { it.toMediaItem() },
            people = page.results.filter { it.mediaType == "person" }.map { person ->
                PersonMediaSearchResult(
                    personId = person.id,
                    name = person.name.orEmpty(),
                    items = person.knownFor.mapNotNull { it.toMediaItem() }
                )
            }
        )
    }

    /**
     * A result without media_type takes mediaType as its type. pathType gives the "tv" or "movie"
     * path segment.
     */
    suspend fun getSimilar(mediaType: MediaType, mediaId: Int): List<MediaItem> =
        tmdbApi.getSimilar(pathType(mediaType), mediaId, Constants.TMDB_API_KEY, contentLanguage)
            .results.mapNotNull { it.toMediaItem(mediaType) }

    /** One discover page of movies; [genres] as TMDB's with_genres, null for any genre. */
    suspend fun discoverMovies(
        genres: String?,
        sort: String,
        minVotes: Int,
        page: Int,
        dateFrom: String? = null,
        dateTo: String? = null,
        minRating: Double? = null,
        maxRating: Double? = null,
        originalLanguage: String? = null,
        certification: String? = null,
    ): List<MediaItem> =
        tmdbApi.discoverMovies(
            Constants.TMDB_API_KEY, genres?.takeIf { it.isNotBlank() }, sort, minVotes, page,
            dateFrom, dateTo, contentLanguage, minRating, maxRating, originalLanguage,
            certification?.let { "US" }, certification
        ).results.mapNotNull { it.toMediaItem(MediaType.MOVIE) }

    /** One discover page of series; [keywords] as TMDB's with_keywords. */
    suspend fun discoverTv(
        genres: String?,
        sort: String,
        minVotes: Int,
        page: Int,
        keywords: String? = null,
        dateFrom: String? = null,
        dateTo: String? = null,
        minRating: Double? = null,
        maxRating: Double? = null,
        originalLanguage: String? = null,
    ): List<MediaItem> =
        tmdbApi.discoverTv(
            Constants.TMDB_API_KEY, genres?.takeIf { it.isNotBlank() }, sort, minVotes, page,
            keywords, dateFrom, dateTo, contentLanguage, minRating, maxRating, originalLanguage
        ).results.mapNotNull { it.toMediaItem(MediaType.TV) }

    /**
     * The rows of the built-in home catalogs, each with its first page: this week's trending
     * movies ("trending_movies") and series ("trending_tv"). A row whose request fails is left
     * out; the others still come back.
     */
    suspend fun getHomeCategories(): List<Category> = coroutineScope {
        // Both rows are requested in parallel. runCatching turns a failed request into null, so
        // the failure does not reach coroutineScope and the other row still loads.
        val movies = async { runCatching { loadHomeCategoryPage("trending_movies", 1) }.getOrNull() }
        val series = async { runCatching { loadHomeCategoryPage("trending_tv", 1) }.getOrNull() }
        // listOfNotNull drops a failed row: one failure leaves one Category, and two failures
        // leave an empty list. Movies always come before series.
        listOfNotNull(
            movies.await()?.let { Category("trending_movies", "Trending Movies", it.items) },
            series.await()?.let { Category("trending_tv", "Trending Series", it.items) },
        )
    }

    /**
     * Page [page] (from 1) of the built-in home row [categoryId]; [CategoryPageResult.nextOffset]
     * is the page after it. A row that is not built in has no items; a failed request throws.
     */
    suspend fun loadHomeCategoryPage(categoryId: String, page: Int): CategoryPageResult {
        // Only the two built-in ids map to a type. Any other id returns an empty page with hasMore
        // false, before any request.
        val mediaType = when (categoryId) {
            "trending_movies" -> MediaType.MOVIE
            "trending_tv" -> MediaType.TV
            else -> return CategoryPageResult(emptyList(), hasMore = false)
        }
        // Weekly trending titles for the type, in the content language. page is passed through as
        // TMDB's 1-based page number.
        val result = tmdbApi.getTrending(pathType(mediaType), "week", Constants.TMDB_API_KEY, contentLanguage, page)
        // Results without media_type are typed as mediaType. Each title is cached, so a details
        // screen can start from this card.
        val items = result.results.mapNotNull { it.toMediaItem(mediaType) }.onEach(::cacheItem)
        // hasMore compares against TMDB's totalPages: page 3 of 5 has more, page 5 of 5 does not.
        // Here nextOffset is a page number, not an item offset.
        return CategoryPageResult(items, hasMore = page < result.totalPages, nextOffset = page + 1)
    }

    /**
     * The page of the saved catalog [config] that starts at [offset], at most [pageSize] titles: an
     * add-on catalog (its `sourceUrl`, a Stremio `/catalog/<type>/<id>.json` address) gives its
     * metas as add-on titles, a YouTube catalog its saved videos; [CategoryPageResult.nextOffset]
     * is the offset after them. A catalog
     * with no address has no items; a failed request throws.
     */
    suspend fun loadCustomCatalogPage(config: CatalogConfig, offset: Int, pageSize: Int): CategoryPageResult {
        // A YouTube catalog holds its videos itself.
        if (config.sourceType == CatalogSourceType.YOUTUBE) {
            // sourceRef is decoded into the saved video list, and paging is done locally over that
            // list.
            val videos = YouTubeCollection.decode(config.sourceRef)
            // The card's numeric id is the video id's hashCode. The video id itself is kept in
            // addonNativeId, with YOUTUBE_ADDON_ID as its add-on. These cards are not cached.
            val page = videos.drop(offset).take(pageSize).map { video ->
                MediaItem(id = video.id.hashCode(), title = video.title, addonNativeId = video.id, addonNativeAddonId = YOUTUBE_ADDON_ID)
            }
            // Example: 45 videos, offset 40 and pageSize 20 give 5 cards, hasMore false (45 < 45
            // fails) and nextOffset 45.
            return CategoryPageResult(page, hasMore = offset + page.size < videos.size, nextOffset = offset + page.size)
        }
        // TMDB genre page catalogs are paged through TMDB discover; see loadTmdbGenreCatalogPage.
        if (config.sourceType == CatalogSourceType.TMDB) return loadTmdbGenreCatalogPage(config, offset, pageSize)
        // Every other catalog type needs a non-blank sourceUrl. Without one, the page is empty
        // with hasMore false and no request is made.
        val url = config.sourceUrl?.takeIf { it.isNotBlank() } ?: return CategoryPageResult(emptyList(), hasMore = false)
        // addonCatalogPageUrl turns offset into Stremio's skip extra; offset 0 requests the
        // address unchanged.
        val response = stremioAddonApi.getAddonCatalog(addonCatalogPageUrl(url, offset))
        // An add-on response carries its titles in metas, or in items when metas is null. If both
        // are null, the list is empty.
        val metas = (response.metas ?: response.items).orEmpty()
        // Metas without an id or name are dropped before take, so pageSize counts only usable
        // titles. The titles kept are cached for the add-on lookups.
        val items = metas.mapNotNull { it.toAddonMediaItem(config.addonId) }.take(pageSize).onEach(::cacheItem)
        // The add-on gives no total, so any non-empty page reports more and the cursor moves by
        // the titles kept. An empty page ends the row.
        return CategoryPageResult(items, hasMore = items.isNotEmpty(), nextOffset = offset + items.size)
    }

    /**
     * The page of the home-server library [source] (a catalog source ref) that starts at [offset],
     * at most [limit] titles in [sort] order; a failed request throws.
     */
    suspend fun loadHomeServerLibraryPage(
        source: String,
        offset: Int,
        limit: Int,
        sort: HomeServerLibrarySort
    ): CategoryPageResult {
        // Called with propagateErrors = true, which lets a failed read reach this method's caller
        // as its contract states.
        val page = homeServerRepository.loadCatalogItems(
            sourceRef = source,
            offset = offset,
            limit = limit,
            sort = sort,
            propagateErrors = true
        )
        // hasMore and nextOffset come straight from the repository's page, so its cursor rules
        // apply unchanged.
        return CategoryPageResult(page.items, hasMore = page.hasMore, nextOffset = page.nextOffset)
    }

    /**
     * The page of the collection [catalog] that starts at [offset], at most [limit] titles: each
     * TMDB source (discover or watch provider) is read far enough to cover the page and the
     * sources are merged in turn, one title of each, without repeats. A source that fails or that
     * can't be read here (add-on catalog sources name no catalog) marks
     * [CategoryPageResult.sourceLoadFailed] while the others still fill the page.
     */
    suspend fun loadCollectionCatalogPage(catalog: CatalogConfig, offset: Int, limit: Int): CategoryPageResult {
        // The number of TMDB pages needed to cover titles up to offset + limit, rounded up.
        // Example: offset 30 and limit 20 give (30 + 20 + 19) / 20 = 3 pages per source.
        val pages = (offset + limit + TMDB_PAGE_SIZE - 1) / TMDB_PAGE_SIZE
        // Set when any source throws or is not a TMDB one. The lambdas below write it; map runs
        // them one after another on this coroutine.
        var failed = false
        // Set when a source still had pages after the last one read, so the row can continue past
        // what was merged.
        var more = false
        // One list per source, in the catalog's source order, each built from at most pages TMDB
        // pages.
        val lists = catalog.collectionSources.map { source ->
            try {
                val items = mutableListOf<MediaItem>()
                // Pages are read in sequence from page 1 on every call, because the merged order
                // depends on each source's titles from its start.
                for (page in 1..pages) {
                    // A null result means a source kind that discoverCollectionSource does not
                    // handle.
                    val result = discoverCollectionSource(source, page)
                    if (result == null) {
                        // Such a source marks the page failed and adds no titles. The loop stops,
                        // since later pages would give null as well.
                        failed = true
                        break
                    }
                    // Titles without media_type take the source's type: series when
                    // WatchProviderSort.isSeries says so, movies otherwise.
                    items += result.results.mapNotNull { it.toMediaItem(collectionSourceType(source)) }
                    // The source's last page has been reached; the loop stops early and more keeps
                    // its current value.
                    if (page >= result.totalPages) break
                    // The last needed page was read and TMDB reports more pages, so titles exist
                    // beyond what this call merges.
                    if (page == pages) more = true
                }
                // Also returned when a null result stopped the loop; in that case the list holds
                // whatever was read before.
                items
            } catch (e: CancellationException) {
                // Cancellation is rethrown, so a cancel from the caller still stops this coroutine
                // instead of being counted as a failed source.
                throw e
            } catch (_: Exception) {
                // Any other error drops this source's titles entirely, including pages already
                // read, and marks the page failed.
                failed = true
                emptyList()
            }
        }
        // Insertion order preserves the round-robin order. Keys come from key(), so a title found
        // in several sources appears once, at its first position.
        val merged = LinkedHashMap<String, MediaItem>()
        // Rounds run to the length of the longest list; shorter lists simply add nothing in later
        // rounds.
        val longest = lists.maxOfOrNull { it.size } ?: 0
        for (index in 0 until longest) {
            // Round index takes the index-th title of each source in turn. Example: A = [1,2,3]
            // and B = [2,4] merge as 1, 2, 4, 3, because the 2 from A in the second round is
            // already present.
            lists.forEach { list -> list.getOrNull(index)?.let { merged.putIfAbsent(key(it.mediaType, it.id), it) } }
        }
        // The whole merged list is rebuilt on each call; only the slice from offset to offset +
        // limit is returned and cached.
        val page = merged.values.drop(offset).take(limit).onEach(::cacheItem)
        // hasMore is true when a source has unread pages or the merge already holds titles past
        // this slice. nextOffset moves by the number of titles returned.
        return CategoryPageResult(
            page,
            hasMore = more || merged.size > offset + limit,
            nextOffset = offset + page.size,
            sourceLoadFailed = failed,
        )
    }

    /** The name a collection row takes from its [source]: its own title, else its add-on's name. */
    suspend fun collectionSourceName(source: CollectionSourceConfig): String? =
        source.title?.takeIf { it.isNotBlank() }
            ?: source.addonId?.let { id -> streamRepository.installedAddonsForSourceResolution().firstOrNull { it.id == id }?.name }

    /** The title logo if it was already looked up, without a request. */
    fun peekCachedLogoUrl(mediaType: MediaType, mediaId: Int): String? = logoUrlCache[key(mediaType, mediaId)]

    /**
     * The decision rests on WatchProviderSort.isSeries reading the source's mediaType text;
     * everything it rejects is treated as movies.
     */
    private fun collectionSourceType(source: CollectionSourceConfig): MediaType =
        if (WatchProviderSort.isSeries(source.mediaType)) MediaType.TV else MediaType.MOVIE

    /** One TMDB discover page of [source]; null for a source that is not a TMDB one. */
    private suspend fun discoverCollectionSource(source: CollectionSourceConfig, page: Int) = when (source.kind) {
        // Both TMDB kinds use the same discover request and differ only in the watch-provider
        // parameters added below.
        CollectionSourceKind.TMDB_DISCOVER, CollectionSourceKind.TMDB_WATCH_PROVIDER -> {
            // Later puts win: queryParams override discoverParams, sortBy overrides both, and
            // with_genres from tmdbGenreId is put last, replacing any earlier value.
            val params = buildMap {
                putAll(source.discoverParams)
                putAll(source.queryParams)
                source.sortBy?.let { put("sort_by", it) }
                // Watch-provider sources always get a watch_region: the source's own, or "US" when
                // it is blank. They get popularity.desc only if nothing has set sort_by.
                if (source.kind == CollectionSourceKind.TMDB_WATCH_PROVIDER) {
                    source.tmdbWatchProviderId?.let { put("with_watch_providers", it.toString()) }
                    put("watch_region", source.watchRegion?.takeIf { it.isNotBlank() } ?: "US")
                    putIfAbsent("sort_by", "popularity.desc")
                }
                source.tmdbGenreId?.let { put("with_genres", it.toString()) }
            }
            // The path type comes from collectionSourceType, so the discover request and the
            // mapping of its results agree on movie or series.
            tmdbApi.discover(pathType(collectionSourceType(source)), Constants.TMDB_API_KEY, params, page, contentLanguage)
        }
        else -> null
    }

    /** An add-on title already shown (cached) under [mediaType] and its id; null for any other title. */
    fun addonNativeCard(mediaType: MediaType, id: Int): MediaItem? =
        itemCache[key(mediaType, id)]?.takeIf { it.addonNativeAddonId != null }

    /**
     * The titles of the Trakt or MDBList list behind [catalog] (its `sourceRef` is the list id) as
     * (type, TMDB id); null when the catalog is no such list or the list can't be read.
     */
    suspend fun loadExternalListRefs(catalog: CatalogConfig): Set<Pair<MediaType, Int>>? {
        // A blank or missing sourceRef returns null before any request is made.
        val listId = catalog.sourceRef?.takeIf { it.isNotBlank() } ?: return null
        val items = try {
            when (catalog.sourceType) {
                CatalogSourceType.TRAKT -> traktRepository.getPersonalListItems(listId)
                // MDBList list ids must be numeric. A non-numeric ref returns null, like an
                // unsupported catalog type.
                CatalogSourceType.MDBLIST -> mdbListRepository.libraryListItems(listId.toLongOrNull() ?: return null)
                else -> return null
            }
        } catch (e: CancellationException) {
            // Cancellation passes through. Every other error is reported as null, the same as an
            // unreadable list.
            throw e
        } catch (e: Exception) {
            return null
        }
        // Duplicates collapse, and LinkedHashSet keeps each title at its first appearance in the
        // list's order.
        return items.mapTo(LinkedHashSet()) { it.mediaType to it.id }
    }

    /** Titles of the installed add-ons' searchable catalogs for [query], as each add-on serves them. */
    suspend fun searchNativeAddonItems(query: String): List<MediaItem> =
        streamRepository.searchNativeAddonCatalogs(query).flatMap { page ->
            page.metas.mapNotNull { it.toAddonMediaItem(page.addonId) }
        }

    /** A title of an add-on catalog, served by the add-on under its meta id; null without id or name. */
    private fun StremioMetaPreview.toAddonMediaItem(addonId: String?): MediaItem? {
        // A blank or missing meta id or name drops the title, because both are needed to show and
        // serve it.
        val metaId = id?.takeIf { it.isNotBlank() } ?: return null
        val title = name?.takeIf { it.isNotBlank() } ?: return null
        // The numeric id is the meta id's hashCode, which is the same for the same meta id on
        // every call. year takes the first four characters of releaseInfo, or of released when
        // releaseInfo is null, so "2019-2021" gives "2019". A type of "series" or "tv" gives TV;
        // any other type, including null, gives a movie.
        return MediaItem(
            id = metaId.hashCode(),
            title = title,
            overview = description.orEmpty(),
            year = (releaseInfo ?: released).orEmpty().take(4),
            mediaType = if (type == "series" || type == "tv") MediaType.TV else MediaType.MOVIE,
            image = poster.orEmpty(),
            backdrop = background,
            addonNativeId = metaId,
            addonNativeAddonId = addonId,
            addonNativeType = type,
        )
    }

    /**
     * The YouTube key of the title's trailer: an official trailer first, then any trailer, then
     * any other YouTube video; null when TMDB has none.
     */
    suspend fun getTrailerKey(mediaType: MediaType, mediaId: Int): String? {
        // Only videos that isPlayableYouTubeVideo accepts are considered; every tier below picks
        // from these.
        val videos = tmdbApi.getVideos(pathType(mediaType), mediaId, Constants.TMDB_API_KEY).results.filter(::isPlayableYouTubeVideo)
        val trailers = videos.filter { it.type.equals("Trailer", ignoreCase = true) }
        // The type "Trailer" matches in any case. The order of preference is an official trailer,
        // then the first trailer, then the first playable video of any type; null when none is
        // playable.
        return (trailers.firstOrNull { it.official } ?: trailers.firstOrNull() ?: videos.firstOrNull())?.key
    }

    /** Drops what was read in the content language before a change of it: the title logos. */
    fun clearContentLanguageCaches() {
        // Only logos need clearing, because seasonCache keys include the language and old seasons
        // are simply no longer looked up.
        logoUrlCache.clear()
    }

    /** The title logo in the content language (or English, or one without text); null when TMDB has none. */
    suspend fun getLogoUrl(mediaType: MediaType, mediaId: Int): String? {
        // A cached URL is returned without a request, whatever language it was read in, until
        // clearContentLanguageCaches runs.
        logoUrlCache[key(mediaType, mediaId)]?.let { return it }
        // Only the language part is used: "pt-BR" gives "pt", which is what a logo's iso6391 is
        // compared with.
        val language = contentLanguage.substringBefore('-')
        // One request asks for logos in the content language, in English, and under "null" (logos
        // with no language).
        val logos = tmdbApi.getImages(
            pathType(mediaType), mediaId, Constants.TMDB_API_KEY, "$language,en,null"
        ).logos
        // Preference: the content language, then English, then whatever comes first. An empty list
        // returns null and caches nothing.
        val logo = logos.firstOrNull { it.iso6391 == language }
            ?: logos.firstOrNull { it.iso6391 == "en" }
            ?: logos.firstOrNull()
            ?: return null
        // The full URL is stored, so peekCachedLogoUrl can return it as is.
        return (LOGO_BASE + logo.filePath).also { cacheLogoUrl(mediaType, mediaId, it) }
    }

    /** The title's poster and backdrop paths without text (TMDB's no-language images); null when it has neither. */
    suspend fun getTextlessArtwork(mediaType: MediaType, mediaId: Int): TextlessArtwork? {
        // Requests only images tagged "null" or "xx".
        val images = tmdbApi.getImages(pathType(mediaType), mediaId, Constants.TMDB_API_KEY, "null,xx")
        // Posters and backdrops are chosen separately: the first image that isTextlessImage
        // accepts and that has a non-blank path. Either one can be null.
        val poster = images.posters.firstOrNull(::isTextlessImage)?.filePath?.takeIf { it.isNotBlank() }
        val backdrop = images.backdrops.firstOrNull(::isTextlessImage)?.filePath?.takeIf { it.isNotBlank() }
        // The result is null only when both are missing; one of the two is enough.
        if (poster == null && backdrop == null) return null
        return TextlessArtwork(posterPath = poster, backdropPath = backdrop)
    }

    /**
     * getLogoUrl also calls this. A later call for the same title overwrites the URL.
     */
    fun cacheLogoUrl(mediaType: MediaType, mediaId: Int, logoUrl: String) {
        logoUrlCache[key(mediaType, mediaId)] = logoUrl
    }

    /** A person with every title of their cast and crew credits, most popular first. */
    suspend fun getPersonDetails(personId: Int): PersonDetails {
        // The person is requested in the content language. Credits come from combinedCredits,
        // which may be null; then there are no titles.
        val person = tmdbApi.getPerson(personId, Constants.TMDB_API_KEY, language = contentLanguage)
        val credits = person.combinedCredits
        // Cast and crew are joined before sorting, so a title credited both ways appears once:
        // distinctBy keeps the first, most popular entry. People and unknown kinds drop out in
        // mapNotNull.
        val knownFor = (credits?.cast.orEmpty() + credits?.crew.orEmpty())
            .sortedByDescending { it.popularity }
            .mapNotNull { it.toMediaItem() }
            .distinctBy { it.mediaType to it.id }
        // A missing name or biography becomes an empty string; birthday, place of birth and
        // profile path stay null when missing.
        return PersonDetails(
            id = person.id,
            name = person.name.orEmpty(),
            biography = person.biography.orEmpty(),
            birthday = person.birthday,
            placeOfBirth = person.placeOfBirth,
            profilePath = person.profilePath,
            knownFor = knownFor
        )
    }

    /** The credited cast of a title in billing order, with profile images. */
    suspend fun getCast(mediaType: MediaType, mediaId: Int): List<CastMember> =
        tmdbApi.getCredits(pathType(mediaType), mediaId, Constants.TMDB_API_KEY, contentLanguage).cast
            .sortedBy { it.order }
            .map { CastMember(it.id, it.name.orEmpty(), it.character.orEmpty(), it.profilePath?.let { p -> PROFILE_BASE + p }) }

    /** Number of regular seasons of a series (specials not counted). */
    suspend fun getSeasonCount(tvId: Int): Int {
        val details = tmdbApi.getTvDetails(tvId, Constants.TMDB_API_KEY)
        // When TMDB lists seasons, they are counted without season 0. With no season list,
        // numberOfSeasons is used as given.
        return details.seasons?.count { it.seasonNumber > 0 } ?: details.numberOfSeasons
    }

    /** Episode count of each regular season of a series (specials not counted), by season number. */
    suspend fun getSeasonEpisodeCounts(tvId: Int): Map<Int, Int> =
        tmdbApi.getTvDetails(tvId, Constants.TMDB_API_KEY).seasons.orEmpty()
            .filter { it.seasonNumber > 0 }
            .associate { it.seasonNumber to it.episodeCount }

    /** IMDb and TVDB ids of a title; an IMDb id found is also cached. */
    suspend fun getExternalIds(mediaType: MediaType, mediaId: Int): TmdbExternalIds {
        val ids = tmdbApi.getExternalIds(pathType(mediaType), mediaId, Constants.TMDB_API_KEY)
        // Blank ids are not cached. The full ids object is returned either way, including the TVDB
        // id.
        ids.imdbId?.takeIf { it.isNotBlank() }?.let { cacheImdbId(mediaType, mediaId, it) }
        return ids
    }

    /** TMDB's user reviews of a title; ratings are out of 10. */
    suspend fun getReviews(mediaType: MediaType, mediaId: Int): List<Review> =
        tmdbApi.getReviews(pathType(mediaType), mediaId, Constants.TMDB_API_KEY).results.map {
            // An author rating is converted to Float when present and stays null otherwise. Every
            // review is marked as coming from TMDB.
            Review(
                id = it.id,
                author = it.author.orEmpty(),
                content = it.content.orEmpty(),
                rating = it.authorDetails?.rating?.toFloat(),
                createdAt = it.createdAt.orEmpty(),
                source = "TMDB"
            )
        }

    /**
     * The subscription services offering a title in [region]; a blank region (a locale without
     * country) is read as TMDB's default, "US".
     */
    suspend fun getStreamingServices(mediaType: MediaType, mediaId: Int, region: String): StreamingServicesResult {
        // A blank region falls back to "US". Uppercasing with Locale.US makes "de" match the "DE"
        // key whatever the device locale is.
        val country = region.ifBlank { DEFAULT_REGION }.uppercase(Locale.US)
        // Only the country's flatrate offers are kept; a country missing from the results gives no
        // services.
        val providers = tmdbApi.getWatchProviders(pathType(mediaType), mediaId, Constants.TMDB_API_KEY)
            .results[country]?.flatrate.orEmpty()
        // Services are sorted by TMDB's displayPriority, logo paths become full URLs, and the
        // region actually used is returned with them.
        return StreamingServicesResult(
            services = providers.sortedBy { it.displayPriority }
                .map { StreamingService(it.providerName.orEmpty(), it.logoPath?.let { p -> LOGO_BASE + p }) },
            region = country
        )
    }

    /** The collection a movie belongs to, or null when it is in none. */
    suspend fun getMovieCollectionRef(movieId: Int): TmdbCollectionRef? =
        tmdbApi.getMovieDetails(movieId, Constants.TMDB_API_KEY).belongsToCollection?.takeIf { it.id > 0 }

    /** The movies of a TMDB collection, oldest first. */
    suspend fun getTmdbCollectionItems(collectionId: Int): List<MediaItem> =
        tmdbApi.getCollection(collectionId, Constants.TMDB_API_KEY, contentLanguage).parts
            .mapNotNull { it.toMediaItem(MediaType.MOVIE) }
            .sortedBy { it.releaseDate.ifBlank { "9999" } }

    /**
     * The catalogs a profile starts with. The favorite channels row is left out: home seeds it
     * from [buildPreinstalledDefaults] only while IPTV favorites are shown on home.
     */
    fun getDefaultCatalogConfigs(): List<CatalogConfig> =
        buildPreinstalledDefaults().filterNot { it.id == "favorite_tv" }

    private fun TmdbMovieDetails.toMediaItem(cached: MediaItem?): MediaItem {
        // Starts from the cached card when there is one, so fields that TMDB details lack, such as
        // the add-on fields, survive.
        val base = cached ?: MediaItem(id = id, title = title.orEmpty(), mediaType = MediaType.MOVIE)
        // Each detail replaces the card's value only when TMDB gives one, except the rating, which
        // is always replaced and is blank when unrated. A runtime of 0 or none keeps the card's
        // duration, and an empty genre list keeps its genre ids.
        return base.copy(
            title = title?.takeIf { it.isNotBlank() } ?: base.title,
            overview = overview ?: base.overview,
            year = releaseDate?.take(4) ?: base.year,
            releaseDate = releaseDate ?: base.releaseDate,
            tmdbRating = formatRating(voteAverage),
            duration = runtime?.takeIf { it > 0 }?.let(::formatRuntime) ?: base.duration,
            image = posterPath?.let { POSTER_BASE + it } ?: base.image,
            backdrop = backdropPath?.let { BACKDROP_BASE + it } ?: base.backdrop,
            originalLanguage = originalLanguage ?: base.originalLanguage,
            genreIds = genres.map { it.id }.ifEmpty { base.genreIds },
        )
    }

    private fun TmdbTvDetails.toMediaItem(cached: MediaItem?): MediaItem {
        // Same merging as for movies, starting from the cached series card when there is one.
        val base = cached ?: MediaItem(id = id, title = name.orEmpty(), mediaType = MediaType.TV)
        // Duration is the first listed episode length, as in "45m". totalEpisodes keeps the card's
        // value when the regular seasons sum to 0 or there is no season list. The network logo is
        // the first non-blank one, as a full URL.
        return base.copy(
            title = name?.takeIf { it.isNotBlank() } ?: base.title,
            overview = overview ?: base.overview,
            year = firstAirDate?.take(4) ?: base.year,
            releaseDate = firstAirDate ?: base.releaseDate,
            tmdbRating = formatRating(voteAverage),
            duration = episodeRunTime.firstOrNull()?.let { "${it}m" } ?: base.duration,
            image = posterPath?.let { POSTER_BASE + it } ?: base.image,
            backdrop = backdropPath?.let { BACKDROP_BASE + it } ?: base.backdrop,
            // Specials (season 0) are not counted as episodes of the series.
            totalEpisodes = seasons?.filter { it.seasonNumber > 0 }?.sumOf { it.episodeCount }
                ?.takeIf { it > 0 } ?: base.totalEpisodes,
            originalLanguage = originalLanguage ?: base.originalLanguage,
            genreIds = genres.map { it.id }.ifEmpty { base.genreIds },
            primaryNetworkLogo = networks.firstNotNullOfOrNull { it.logoPath?.takeIf(String::isNotBlank) }?.let { LOGO_BASE + it }
                ?: base.primaryNetworkLogo,
        )
    }

    /** A movie or series of a list; people and unknown kinds give null. [fallback] types lists without media_type. */
    private fun TmdbSearchItem.toMediaItem(fallback: MediaType? = null): MediaItem? {
        // An explicit media_type wins, and fallback applies only when it is absent. So a "person"
        // result gives null even when a fallback is passed.
        val type = when (mediaType) {
            "movie" -> MediaType.MOVIE
            "tv" -> MediaType.TV
            null -> fallback
            else -> null
        } ?: return null
        // Movies use title and releaseDate; series use name and firstAirDate. A missing date gives
        // "" for both year and releaseDate.
        val date = (if (type == MediaType.MOVIE) releaseDate else firstAirDate).orEmpty()
        // A missing poster gives an empty image, while a missing backdrop stays null.
        return MediaItem(
            id = id,
            title = (if (type == MediaType.MOVIE) title else name).orEmpty(),
            overview = overview.orEmpty(),
            year = date.take(4),
            releaseDate = date,
            tmdbRating = formatRating(voteAverage),
            mediaType = type,
            image = posterPath?.let { POSTER_BASE + it }.orEmpty(),
            backdrop = backdropPath?.let { BACKDROP_BASE + it },
            genreIds = genreIds,
        )
    }

    /**
     * Every type except TV maps to "movie" as the TMDB path segment.
     */
    private fun pathType(mediaType: MediaType) = if (mediaType == MediaType.TV) "tv" else "movie"

    /**
     * Episodes always carry a season number: the returned one when it is positive, otherwise the
     * requested one.
     */
    private fun TmdbEpisode.toEpisode(requestedSeason: Int): Episode = Episode(
        seasonNumber = if (seasonNumber > 0) seasonNumber else requestedSeason,
        episodeNumber = episodeNumber,
        name = name.orEmpty(),
        airDate = airDate,
    )

    /**
     * The type name and id, for example "TV:1399". The item, IMDb id and logo caches all share
     * this key.
     */
    private fun key(mediaType: MediaType, mediaId: Int) = "${mediaType.name}:$mediaId"

    /**
     * The language is part of the key, for example "1399:1:de-DE", so after a language change the
     * lookup misses instead of returning old episode names.
     */
    private fun seasonKey(tvId: Int, seasonNumber: Int, language: String) = "$tvId:$seasonNumber:$language"

    companion object {
        /**
         * Used until setContentLanguage sets another language.
         */
        const val DEFAULT_CONTENT_LANGUAGE = "en-US"

        /** Titles of one TMDB list page. */
        private const val TMDB_PAGE_SIZE = 20

        /** The add-on id YouTube videos carry, as search gives them. */
        private const val YOUTUBE_ADDON_ID = "arvio_youtube"
        /**
         * Image base URLs; TMDB file paths are appended directly, for example POSTER_BASE +
         * "/abc.jpg".
         */
        private const val POSTER_BASE = "https://image.tmdb.org/t/p/w780"
        private const val BACKDROP_BASE = "https://image.tmdb.org/t/p/original"
        private const val LOGO_BASE = "https://image.tmdb.org/t/p/w500"
        /**
         * Used when getStreamingServices gets a blank region.
         */
        private const val DEFAULT_REGION = "US"
        private const val PROFILE_BASE = "https://image.tmdb.org/t/p/w185"

        /**
         * The built-in rows every profile starts with: trending movies and series from TMDB, and
         * the favorite live TV channels row (shown only while IPTV favorites are on home).
         */
        fun buildPreinstalledDefaults(): List<CatalogConfig> = listOf(
            CatalogConfig(id = "trending_movies", title = "Trending Movies", sourceType = CatalogSourceType.PREINSTALLED),
            CatalogConfig(id = "trending_tv", title = "Trending Series", sourceType = CatalogSourceType.PREINSTALLED),
            CatalogConfig(id = "favorite_tv", title = "Favorite TV", sourceType = CatalogSourceType.PREINSTALLED),
        )

        /** "8.25" becomes "8.3"; an unrated title (0) gives "". */
        private fun formatRating(voteAverage: Double): String =
            if (voteAverage > 0.0) String.format(Locale.US, "%.1f", voteAverage) else ""

        /** 135 minutes become "2h 15m", 45 become "45m". */
        private fun formatRuntime(minutes: Int): String {
            // Example: 135 gives hours 2 and rest 15, which becomes "2h 15m"; 120 gives "2h"; 45
            // gives "45m".
            val hours = minutes / 60
            val rest = minutes % 60
            return when {
                hours == 0 -> "${rest}m"
                rest == 0 -> "${hours}h"
                else -> "${hours}h ${rest}m"
            }
        }
    }

    // kids starter
    /**
     * The page at [offset] of a TMDB genre page catalog ("https://www.themoviedb.org/genre/
     * 10751-family/movie"), at most [pageSize] titles: that genre's titles from TMDB discover. A
     * catalog whose address names no genre has no items; a failed request throws.
     */
    private suspend fun loadTmdbGenreCatalogPage(config: CatalogConfig, offset: Int, pageSize: Int): CategoryPageResult {
        // The part after "/genre/" is split on '/': ".../genre/10751-family/movie" gives
        // ["10751-family", "movie"]. An address without "/genre/" gives [""].
        val path = config.sourceUrl.orEmpty().substringAfter("/genre/", "").trim('/').split('/')
        // The genre id is the number before the first '-'. Anything that is not a number returns
        // an empty page without a request.
        val genreId = path.first().substringBefore('-').toIntOrNull() ?: return CategoryPageResult(emptyList(), hasMore = false)
        // A second segment of "tv" selects series; anything else, or no second segment, selects
        // movies.
        val mediaType = if (path.getOrNull(1) == "tv") MediaType.TV else MediaType.MOVIE
        // TMDB pages hold TMDB_PAGE_SIZE titles, so offset 40 and offset 45 both ask for page 3.
        val page = offset / TMDB_PAGE_SIZE + 1
        // Only with_genres is passed in the params map, with the content language.
        val result = tmdbApi.discover(pathType(mediaType), Constants.TMDB_API_KEY, mapOf("with_genres" to genreId.toString()), page, contentLanguage)
        val items = result.results.mapNotNull { it.toMediaItem(mediaType) }.take(pageSize).onEach(::cacheItem)
        // nextOffset is the first offset of the next TMDB page: page 3 gives 60, so the next call
        // asks for page 4.
        return CategoryPageResult(items, hasMore = page < result.totalPages, nextOffset = page * TMDB_PAGE_SIZE)
    }
}

/**
 * The address of the add-on catalog page [url] that starts at [offset], in Stremio's form:
 * `.../catalog/movie/top.json` becomes `.../catalog/movie/top/skip=20.json`, and a catalog with
 * extras (`.../top/genre=Drama.json`) gets `&skip=20`. The query part stays; offset 0 is [url].
 */
internal fun addonCatalogPageUrl(url: String, offset: Int): String {
    // An offset of 0 or less returns the address unchanged, which is the catalog's first page.
    if (offset <= 0) return url
    val path = url.substringBefore('?')
    // The query part is split off and appended again after paging; it is "" when there is none.
    val query = url.substringAfter('?', "")
    val stem = path.removeSuffix(".json")
    // When the last path segment already holds an extra (it contains '='), skip is joined to it
    // with '&'; otherwise skip becomes a new segment.
    val paged = if ('=' in stem.substringAfterLast('/')) "$stem&skip=$offset.json" else "$stem/skip=$offset.json"
    // Example: ".../top.json?x=1" at offset 20 gives ".../top/skip=20.json?x=1".
    return if (query.isEmpty()) paged else "$paged?$query"
}

/** A title's textless poster and backdrop (TMDB file paths). */
data class TextlessArtwork(val posterPath: String?, val backdropPath: String?)
