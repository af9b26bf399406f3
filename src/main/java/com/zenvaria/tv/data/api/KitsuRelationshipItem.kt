/*
 * Names a linked record by id and type, both nullable, unlike included records, whose id is
 * required.
 */
package com.zenvaria.tv.data.api

data class KitsuRelationshipItem(
    val id: String?,
    val type: String?
)
