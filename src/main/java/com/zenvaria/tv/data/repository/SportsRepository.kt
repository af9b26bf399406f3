package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.StremioMetaPreview
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.AddonCatalog
import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.data.model.sportsAddonUrl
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
    internal val guideArtworkMutex = Mutex()
    internal var guideArtworkKey: String? = null
    internal var guideArtworkUntil = 0L
    internal var guideArtworkCache: List<SportsEventArtwork> = emptyList()

    /** Fixtures of the metadata service first, then add-on artwork, loaded together. */
    suspend fun loadGuideArtwork(): List<SportsEventArtwork> = coroutineScope {
        val metadata = async(block = SportsRepositoryLoadGuideArtworkMetadataClosure2x1(this@SportsRepository))
        val addons = async(block = SportsRepositoryLoadGuideArtworkAddonsClosure2x1(this@SportsRepository))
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
        val url = sportsAddonUrl(addon, "catalog", catalog.type, catalog.id) ?: return emptyList()
        val response = streamRepository.streamApi.getAddonCatalog(url)
        return response.metas ?: response.items ?: emptyList()
    }
}
