/*
 * Holds a mapping's nullable link to its item through KitsuRelationshipData.
 */
package com.zenvaria.tv.data.api

data class KitsuMappingRelationships(
    val item: KitsuRelationshipData?
)
