/*
 * Pairs an external site with an external id, and either may be null.
 */
package com.zenvaria.tv.data.api

data class KitsuMappingAttributes(
    val externalSite: String?,
    val externalId: String?
)
