/*
 * Wraps one nullable id and type pair, so callers must handle both a missing link and a missing
 * item.
 */
package com.zenvaria.tv.data.api

data class KitsuRelationshipData(
    val data: KitsuRelationshipItem?
)
