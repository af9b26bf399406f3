/*
 * Bundles a profile id, catalog config and PIN hash into one value-compared object.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig

data class KidsListApprovalSession(
    val profileId: String,
    val catalog: CatalogConfig,
    val parentPinHash: String,
)
