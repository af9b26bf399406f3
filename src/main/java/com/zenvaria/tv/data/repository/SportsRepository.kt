/*
 * Builds sports guide artwork and sports rows from two sources: the metadata service's fixtures,
 * and the catalogs of installed sports add-ons reached through the stream API. loadGuideArtwork
 * runs both sources at once. The add-on artwork, collection pages and category artwork are handed
 * to closure classes that receive this repository. candidateCatalogs picks an add-on's catalogs
 * for one sport, and loadSportItems pages through them to build media items, each event once.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.StremioMetaPreview
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.AddonCatalog
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.SportsAddonCapabilities
import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.data.model.sportsAddonInstallation
import com.zenvaria.tv.data.model.sportsAddonUrl
import com.zenvaria.tv.data.model.sportsEventCatalogs
import com.zenvaria.tv.data.model.toSportsAddonEvent
import com.zenvaria.tv.ui.screens.tv.live.GuideSport
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * Event artwork for the sports guide: the metadata service's fixtures joined with the catalogs of
 * the installed sports add-ons (the two most sports-specific, three catalogs each).
 */
@Singleton
class SportsRepository @Inject constructor(
    val streamRepository: StreamRepository,
    val sportsMetadataRepository: SportsMetadataRepository,
) {
    /**
     * Cache state for the add-on guide artwork. guideArtworkUntil is an expiry time in
     * milliseconds that starts at 0, so nothing counts as valid at first, and the key and list go
     * with it.
     */
    internal val guideArtworkMutex = Mutex()
    internal var guideArtworkKey: String? = null
    internal var guideArtworkUntil = 0L
    internal var guideArtworkCache: List<SportsEventArtwork> = emptyList()

    /** The sports that get a collection and a category artwork, in rail order. */
    val sportsCategories: List<GuideSport> = GuideSport.railOrder

    /** Fixtures of the metadata service first, then add-on artwork, loaded together. */
    suspend fun loadGuideArtwork(): List<SportsEventArtwork> = coroutineScope {
        // Both loads start before either is awaited, so they run concurrently. A failure in one
        // cancels the other and is rethrown from coroutineScope.
        val metadata = async(block = SportsRepositoryLoadGuideArtworkMetadataClosure2x1(this@SportsRepository))
        val addons = async(block = SportsRepositoryLoadGuideArtworkAddonsClosure2x1(this@SportsRepository))
        // Awaiting in this order keeps the metadata fixtures ahead of the add-on artwork,
        // whichever finishes first.
        metadata.await() + addons.await()
    }

    /** Artwork from the sports add-ons' catalogs, cached ten minutes (one when empty). */
    suspend fun loadAddonGuideArtwork(): List<SportsEventArtwork> =
        withContext(Dispatchers.IO) { SportsRepositoryLoadAddonGuideArtworkClosure2(this@SportsRepository).invoke(this) }

    /** Most sports-specific add-ons first, then by name. */
    fun prioritizedSportsAddons(addons: List<Addon>): List<Addon> =
        addons.sortedWith(
            SportsRepositoryPrioritizedSportsAddonsInlinedThenByClosure(SportsRepositoryPrioritizedSportsAddonsInlinedCompareByClosure()),
        )

    /** The first page of [catalog] of [addon]; empty when the add-on has no address. */
    suspend fun loadCatalogMetas(addon: Addon, catalog: AddonCatalog): List<StremioMetaPreview> {
        // No skip is passed, so this always fetches the first page.
        val url = sportsAddonUrl(addon, "catalog", catalog.type, catalog.id) ?: return emptyList()
        // Unlike in loadSportItems, a failed request is not caught here and reaches the caller.
        val response = streamRepository.streamApi.getAddonCatalog(url)
        // metas is preferred, and items is read only when metas is null.
        return response.metas ?: response.items ?: emptyList()
    }

    /**
     * A page of the sports collection [catalogId] (`sports_collection_<sport>`): the events of the
     * installed sports add-ons for that sport.
     */
    suspend fun loadSportsCollectionPage(catalogId: String, offset: Int, limit: Int): MediaRepository.CategoryPageResult =
        withContext(Dispatchers.IO) { SportsRepositoryLoadSportsCollectionPageClosure2(catalogId, this@SportsRepository, limit, offset).invoke(this) }

    /** One artwork per sport (sport id to image) from the first of [addons]' catalogs for it. */
    suspend fun loadSportsCategoryArtworkOverrides(addons: List<Addon>): Map<String, String> =
        coroutineScope { SportsRepositoryLoadSportsCategoryArtworkOverridesClosure2(prioritizedSportsAddons(addons), this@SportsRepository).invoke(this) }

    /**
     * The sports event catalogs of [addon] that name the sport [sportId]: those whose id names it
     * before those named only by their title, then by label.
     */
    fun candidateCatalogs(addon: Addon, sportId: String): List<AddonCatalog> {
        // The rail sports are searched first, then every GuideSport entry, so a sport that is off
        // the rail still resolves. An unknown id gives no catalogs.
        val sport = sportsCategories.firstOrNull { it.id == sportId } ?: GuideSport.entries.firstOrNull { it.id == sportId }
            ?: return emptyList()
        // A catalog qualifies when its id and name together read as the sport. The comparator then
        // puts first the catalogs whose id alone reads as the sport (key 0 before 1).
        return addon.sportsEventCatalogs()
            .filter { GuideSport.fromText("${it.id} ${it.name.orEmpty()}") == sport }
            .sortedWith(
                SportsRepositoryCandidateCatalogsInlinedThenByClosure(
                    compareBy<AddonCatalog> { if (GuideSport.fromText(it.id) == sport) 0 else 1 },
                ),
            )
    }

    /**
     * Up to [count] events of [sportId] from [addons] in their order, each catalog paged with
     * `skip` until it runs dry, each event once; with [liveOnly] only events on air now. Each item's status is
     * `sports:<event key>`.
     */
    suspend fun loadSportItems(addons: List<Addon>, sportId: String, count: Int, liveOnly: Boolean): List<MediaItem> {
        val items = ArrayList<MediaItem>()
        // An event listed twice (in two catalogs or on two pages) is one item.
        val added = HashSet<String>()
        // One timestamp for the whole call keeps event parsing and live checks consistent across
        // pages.
        val now = System.currentTimeMillis()
        for (addon in addons) {
            val installation = sportsAddonInstallation(addon)
            for (catalog in candidateCatalogs(addon, sportId)) {
                // skip restarts at 0 for each catalog, and seen tracks keys within that catalog
                // only, while added spans all catalogs.
                var skip = 0
                val seen = HashSet<String>()
                while (items.size < count) {
                    // A null URL ends this catalog and moves on to the next one.
                    val url = sportsAddonUrl(addon, "catalog", catalog.type, catalog.id, skip) ?: break
                    // A failed request reads as an empty page, which ends the catalog at the check
                    // below.
                    val metas = runCatching {
                        streamRepository.streamApi.getAddonCatalog(url).let { it.metas ?: it.items }.orEmpty()
                    }.getOrDefault(emptyList())
                    // An add-on that ignores skip serves the same page again: that ends the catalog.
                    val events = metas.mapNotNull { it.toSportsAddonEvent(addon, catalog, now, installation) }
                    // seen.add is true only for a new key, so the loop stops when the page has no
                    // events or every one was already seen. A page of 20 with one new key carries
                    // on.
                    if (events.none { seen.add(it.key) }) break
                    // With liveOnly the live test runs first and added.add runs last, so an event
                    // is marked as added only when it is actually kept.
                    events.filter { (!liveOnly || it.isLive(now)) && added.add(it.key) }
                        .forEach { event ->
                            items += MediaItem(
                                id = event.key.hashCode(),
                                title = event.title,
                                overview = event.description.orEmpty(),
                                mediaType = if (event.type == "series") MediaType.TV else MediaType.MOVIE,
                                image = event.poster ?: event.background.orEmpty(),
                                backdrop = event.background,
                                status = SportsAddonCapabilities.SPORTS_HOME_STATUS_PREFIX + event.key,
                                addonNativeId = event.id,
                                addonNativeAddonId = event.addonId,
                                addonNativeType = event.type,
                            )
                        }
                    // skip advances by the raw meta count, including metas that don't map to an
                    // event. A page of 50 with 3 unusable entries still moves skip by 50.
                    skip += metas.size
                }
                // A single page can overshoot count, so the result is trimmed. With count 10, 8
                // items already kept and a page that adds 5, the 13 items become 10.
                if (items.size >= count) return items.take(count)
            }
        }
        // Returns fewer than count items when every catalog of every add-on ran dry first.
        return items
    }
}
