/*
 * One mapping record that pairs external-id attributes with a relationships block pointing at an
 * item.
 */
package com.zenvaria.tv.data.api

data class KitsuMapping(
    val id: String,
    val type: String?,
    val attributes: KitsuMappingAttributes?,
    val relationships: KitsuMappingRelationships?
)
