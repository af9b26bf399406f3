/*
 * Carries the nullable role string of one media relationship.
 */
package com.zenvaria.tv.data.api

data class KitsuMediaRelationshipAttributes(
    val role: String?
)
