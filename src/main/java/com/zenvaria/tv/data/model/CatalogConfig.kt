/*
 * Saved catalog model serialized with Gson. collectionGroupKind is read and written under the JSON
 * name collectionGroup, so stored catalogs keep their group only while that annotation stays.
 * collectionTileShape defaults to POSTER.
 */
package com.zenvaria.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * A saved catalog: a home row (or collection) and where its items come from.
 */
data class CatalogConfig(
    val id: String,
    val title: String,
    val sourceType: CatalogSourceType,
    val sourceUrl: String? = null,
    // Source-specific reference, e.g. a built-in catalog id or a YouTube channel.
    val sourceRef: String? = null,
    val addonId: String? = null,
    // Id of the catalog pack this catalog was imported with.
    val packId: String? = null,
    val kind: CatalogKind = CatalogKind.STANDARD,
    @SerializedName("collectionGroup")
    val collectionGroupKind: CollectionGroupKind? = null,
    val collectionTileShape: CollectionTileShape? = CollectionTileShape.POSTER,
    val collectionSources: List<CollectionSourceConfig> = emptyList(),
    val collectionRailKey: String? = null
) {
    /**
     * Decided by sourceType alone; addonId, packId and the other fields play no part.
     */
    fun isPreinstalled(): Boolean = sourceType == CatalogSourceType.PREINSTALLED

    /** Rail key of a collection rail, else the name of its collection group. */
    fun getCollectionRailKeyOrGroup(): String? = collectionRailKey ?: collectionGroupKind?.name
}
