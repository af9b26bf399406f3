package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.MediaRepository
import java.util.Locale
import kotlin.math.roundToInt

const val HOME_MOBILE_POSTER_CARD_WIDTH_DP = 120
const val HOME_MOBILE_LANDSCAPE_CARD_WIDTH_DP = 200
/**
 * Marks watched movies and started shows on every row except continue watching.
 * Returns the original list if nothing changed.
 */
internal fun applyWatchedBadges(
    categories: List<Category>,
    watchedMovies: Set<Int>,
    startedShows: Set<Int>,
): List<Category> {
    var changed = false
    val out = categories.map { cat ->
        if (cat.id == "continue_watching") return@map cat
        var rowChanged = false
        val items = cat.items.map { item ->
            val w = when (item.mediaType) {
                MediaType.MOVIE -> watchedMovies.contains(item.id)
                MediaType.TV -> startedShows.contains(item.id)
            }
            if (item.isWatched == w) item else { rowChanged = true; item.copy(isWatched = w) }
        }
        if (!rowChanged) cat else { changed = true; cat.copy(items = items) }
    }
    // Returning the original list keeps its identity, which withWatchedBadges uses to detect "no
    // change".
    return if (changed) out else categories
}

/** Sorts rows by their position in the saved catalogs, keeping continue watching first. */
internal fun orderCategoriesBySavedCatalogs(categories: List<Category>, savedCatalogs: List<CatalogConfig>): List<Category> {
    if (categories.size <= 1 || savedCatalogs.isEmpty()) return categories
    val idsInOrder = HashMap<String, Int>(savedCatalogs.size)
    var i = 0
    for (cfg in savedCatalogs) {
        val id = savedCatalogRowId(cfg) ?: continue
        // Only the first occurrence of a row id sets its rank, so duplicates keep the earlier
        // position and ranks stay contiguous.
        if (!idsInOrder.containsKey(id)) idsInOrder[id] = i++
    }
    return categories.sortedWith { a, b ->
        when {
            // Continue watching always sorts ahead of every other row.
            a.id == "continue_watching" -> -1
            b.id == "continue_watching" -> 1
            else -> {
                // Rows absent from the saved catalogs rank last; sortedWith is stable, so they
                // keep their relative order.
                val ai = idsInOrder[a.id] ?: Int.MAX_VALUE
                val bi = idsInOrder[b.id] ?: Int.MAX_VALUE
                ai.compareTo(bi)
            }
        }
    }
}

/** Drops rows whose id is not among the saved catalogs, keeping the built-in rows. */
internal fun dropCategoriesMissingFromSavedCatalogs(
    categories: List<Category>,
    savedCatalogs: List<CatalogConfig>?,
): List<Category> {
    if (categories.isEmpty() || savedCatalogs == null) return categories
    // Built-in rows stay even without a saved catalog entry, since they are listed explicitly in
    // the filter below.
    val savedRowIds = HashSet<String>(savedCatalogs.size)
    for (cfg in savedCatalogs) {
        savedCatalogRowId(cfg)?.let { savedRowIds.add(it) }
    }
    return categories.filter { category ->
        category.id in savedRowIds ||
            category.id == "continue_watching" ||
            category.id == "favorite_tv" ||
            category.id == "sports" ||
            category.id == "popular_live_tv"
    }
}

/**
 * Row id a saved catalog maps to, or null when it has none.
 */
private fun savedCatalogRowId(cfg: CatalogConfig): String? = when (cfg.kind) {
    // Plain collections never map to a row id, so they neither order nor keep any row.
    CatalogKind.COLLECTION -> null
    // Locale.US keeps lowercasing independent of the device locale.
    CatalogKind.COLLECTION_RAIL -> cfg.getCollectionRailKeyOrGroup()?.let { "collection_row_" + it.lowercase(Locale.US) }
    else -> cfg.id
}

/**
 * Pixel size of a 16:9 landscape card of the given dp width; each side is at least one pixel.
 */
internal fun landscapeCardPixelSize(widthDp: Int, density: Float): Pair<Int, Int> {
    val width = (widthDp * density).roundToInt().coerceAtLeast(1)
    // Height follows 16:9; for 210 dp at density 2.0 the width is 420 px and the height is 236 px
    // (236.25 truncated).
    val height = (width / 1.7777778f).toInt().coerceAtLeast(1)
    return width to height
}

/** TMDB ids of shows that have at least one watched episode key. */
internal fun startedShowIds(watchedEpisodeKeys: Set<String>): Set<Int> =
    watchedEpisodeKeys.mapNotNullTo(HashSet()) { key ->
        if (key.startsWith("show_tmdb:"))
            // "show_tmdb:123:1:4" yields 123. A key without a colon after the id yields "", so
            // "show_tmdb:123" is skipped.
            key.removePrefix("show_tmdb:").substringBefore(':', "").toIntOrNull()
        else null
    }

/** Delay before the next watched badges pass. */
 internal fun watchedBadgesPassDelayMs(
    quickRequested: Boolean,
    hadPass: Boolean,
    isLowRamDevice: Boolean,
): Long = when {
    // A quick pass is honoured only after a first pass has run; otherwise the normal delay
    // applies.
    quickRequested && hadPass -> 300L
    isLowRamDevice -> 3_000L
    else -> 1_800L
}

/**
 * The IPTV sources the favorite channels come from: the playlists and portals in use, in their
 * order; another key means other channels.
 */
internal fun iptvFavoriteSourceKey(config: IptvConfig): String = buildList {
    if (config.m3uUrl.isNotBlank()) add("m3u:${config.m3uUrl.trim()}")
    config.playlists.filter { it.enabled && it.liveTv }.forEach { add("playlist:${it.id}:${it.m3uUrl.trim()}") }
    config.stalkerPortals.filter { it.enabled }.forEach { add("stalker:${it.id}:${it.portalUrl.trim()}:${it.macAddress}") }
}.joinToString("|")

const val HOME_TV_POSTER_CARD_WIDTH_DP = 105

const val HOME_TV_LANDSCAPE_CARD_WIDTH_DP = 210

/**
 * Keeps only favorite channels in the favorites row, in favorite order, and removes
 * the row when none remain.
 */
internal fun pruneFavoriteTvRow(categories: List<Category>, favoriteIds: List<String>): List<Category> {
    fun channelIdOf(item: MediaItem): String? =
        item.status?.takeIf { it.startsWith("iptv:") }?.removePrefix("iptv:")

    val favIdx = categories.indexOfFirst { it.id == "favorite_tv" }
    if (favIdx < 0) return categories
    val cat = categories[favIdx]
    val orderRanked = HashMap<String, Int>(favoriteIds.size)
    // Blank ids are ignored and the first index of a duplicate id wins.
    favoriteIds.forEachIndexed { i, sid -> if (sid.isNotBlank()) orderRanked.putIfAbsent(sid, i) }
    val pruned = cat.items
        .filter { channelIdOf(it)?.let(orderRanked::containsKey) == true }
        .sortedWith { p, q ->
            val pi = orderRanked[channelIdOf(p)] ?: Int.MAX_VALUE
            val qi = orderRanked[channelIdOf(q)] ?: Int.MAX_VALUE
            pi.compareTo(qi)
        }
    // When the filtering and sorting leave the items unchanged, the original list is returned
    // untouched.
    if (pruned == cat.items) return categories
    // An empty favorites row is removed rather than shown empty.
    return if (pruned.isEmpty()) categories.filterIndexed { i, _ -> i != favIdx }
    else categories.toMutableList().also { it[favIdx] = cat.copy(items = pruned) }
}

internal fun heroWithWatchedBadge(hero: MediaItem?, categories: List<Category>): MediaItem? {
    val h = hero ?: return null
    // The match requires the same id and media type, because a movie and a show may share an id.
    // The first match in row order wins.
    val twin = categories.asSequence().flatMap { it.items.asSequence() }.firstOrNull { it.id == h.id && it.mediaType == h.mediaType }
    return if (twin == null || twin.isWatched == h.isWatched) h else h.copy(isWatched = twin.isWatched)
}

 internal var quietUpdateNoticeShown = false

 internal fun applyIptvFavoritesPlacement(savedCatalogs: List<CatalogConfig>, enabled: Boolean): List<CatalogConfig> {
    val idx = savedCatalogs.indexOfFirst { it.id == "favorite_tv" }
    // When disabled, the favorites catalog is removed; when enabled, an existing entry is left in
    // place.
    if (!enabled) return if (idx >= 0) savedCatalogs.filterNot { it.id == "favorite_tv" } else savedCatalogs
    if (idx >= 0) return savedCatalogs
    // The seed is put first so the favorites row leads the saved catalogs.
    val seed = MediaRepository.buildPreinstalledDefaults().firstOrNull { it.id == "favorite_tv" } ?: return savedCatalogs
    return listOf(seed) + savedCatalogs
}

/**
 * Keeps up to [maxItemsPerCategory] displayable items per row and drops rows left empty.
 */
 internal fun compactHomeCategoriesForCache(categories: List<Category>, maxItemsPerCategory: Int): List<Category> {
    val out = ArrayList<Category>()
    for (c in categories) {
        val kept = c.items.asSequence()
            .filter { !it.isPlaceholder && !it.title.isBlank() && it.title != "Unknown" }
            .take(maxItemsPerCategory)
            .toList()
        if (kept.isNotEmpty()) out.add(c.copy(items = kept))
    }
    return out
}

/**
 * Applies watched badges to the rows and the hero; returns this state when nothing changed.
 */
internal fun HomeUiState.withWatchedBadges(watchedMovies: Set<Int>, startedShows: Set<Int>): HomeUiState {
    val badgedCategories = applyWatchedBadges(categories, watchedMovies, startedShows)
    val badgedHero = heroWithWatchedBadge(heroItem, badgedCategories)
    // Reference equality works here because applyWatchedBadges and heroWithWatchedBadge return
    // their inputs unchanged when nothing differs.
    if (badgedCategories === categories && badgedHero === heroItem) return this
    return copy(categories = badgedCategories, heroItem = badgedHero)
}

/** True when an unforced pass would mark the same rows again within the throttle window. */
 internal fun watchedBadgesPassIsRedundant(
    rows: List<Category>,
    lastMarkedRows: List<Category>,
    force: Boolean,
    sinceLastPassMs: Long,
    throttleMs: Long,
): Boolean =
    !force && rows === lastMarkedRows && sinceLastPassMs < throttleMs
