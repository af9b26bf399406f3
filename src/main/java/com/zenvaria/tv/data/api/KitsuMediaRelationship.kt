/*
 * One media relationship record, carrying role attributes and a destination link, both nullable.
 */
package com.zenvaria.tv.data.api

data class KitsuMediaRelationship(
    val id: String,
    val type: String?,
    val attributes: KitsuMediaRelationshipAttributes?,
    val relationships: KitsuMediaRelationshipRels?
)
