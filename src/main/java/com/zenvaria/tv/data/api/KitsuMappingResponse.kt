/*
 * Top-level mapping reply, with mapping records in data and referenced items in included, and
 * either list may be null.
 */
package com.zenvaria.tv.data.api

data class KitsuMappingResponse(
    val data: List<KitsuMapping>?,
    val included: List<KitsuIncludedItem>?
)
