package com.zenvaria.tv.data.api

/**
 * A Stremio add-on catalog page. Add-ons answer with [metas]; some older ones use [items].
 */
data class StremioCatalogResponse(
    val metas: List<StremioMetaPreview>? = null,
    val items: List<StremioMetaPreview>? = null
)
