/*
 * Holds one catalog's description; every field is optional and defaults to null, with extras typed
 * as AddonCatalogExtra.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.AddonCatalogExtra as ExtraPayload

data class CatalogPayload(
    val type: String? = null,
    val id: String? = null,
    val name: String? = null,
    val genres: List<String>? = null,
    val extra: List<ExtraPayload>? = null,
    val clientDelegate: String? = null,
    val clientFilter: String? = null,
)
