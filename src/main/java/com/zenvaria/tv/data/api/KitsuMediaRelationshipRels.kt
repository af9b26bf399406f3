/*
 * Holds the nullable destination link of one media relationship.
 */
package com.zenvaria.tv.data.api

data class KitsuMediaRelationshipRels(
    val destination: KitsuRelationshipData?
)
