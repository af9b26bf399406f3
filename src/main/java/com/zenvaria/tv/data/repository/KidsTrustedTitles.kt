/*
 * Builds the per-profile DataStore key and the entry strings that record Kids approvals of titles
 * from user-added standard MDBList or Trakt rows, and prunes stored entries. An entry is a row
 * key, a '|', then a "TYPE/tmdbId" title key. retainRows keeps entries whose row is still a
 * trusted source, and retainMembers keeps those still listed and previously approved.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.MediaType

object KidsTrustedTitles {
    fun preferenceKey(profileId: String): Preferences.Key<Set<String>> =
        stringSetPreferencesKey("profile_${profileId}_kids_list_approvals_v2")

    fun key(mediaType: MediaType, tmdbId: Int): String = "${mediaType.name}/$tmdbId"

    /**
     * Each part is written as length, colon, then text, so id "ab" with source MDBLIST and no URL
     * or ref gives "2:ab7:MDBLIST0:0:".
     */
    fun rowKey(catalog: CatalogConfig): String =
        listOf(catalog.id, catalog.sourceType.name, catalog.sourceUrl.orEmpty(), catalog.sourceRef.orEmpty())
            .joinToString("") { "${it.length}:$it" }

    fun entry(catalog: CatalogConfig, type: MediaType, id: Int): String =
        "${rowKey(catalog)}|${key(type, id)}"

    fun isTrustedSource(catalog: CatalogConfig): Boolean =
        !catalog.isPreinstalled() &&
            catalog.kind == CatalogKind.STANDARD &&
            (catalog.sourceType == CatalogSourceType.MDBLIST || catalog.sourceType == CatalogSourceType.TRAKT)

    /**
     * An entry without '|' is returned whole, because that is substringAfter's fallback here.
     */
    fun keys(entries: Set<String>): Set<String> = entries.mapTo(HashSet()) { it.substringAfter('|', it) }

    fun retainRows(entries: Set<String>, catalogs: List<CatalogConfig>): Set<String> {
        val active = catalogs.filter(::isTrustedSource).mapTo(HashSet(), ::rowKey)
        return entries.filterTo(HashSet()) { it.substringBefore('|') in active }
    }

    fun retainMembers(
        entries: Set<String>,
        catalog: CatalogConfig,
        previouslyApproved: Set<String>,
        refs: List<Pair<MediaType, Int>>
    ): Set<String> {
        val current = refs.mapTo(HashSet()) { (type, id) -> entry(catalog, type, id) }
        // Only entries found in all three sets remain, so an empty refs list clears the row.
        return entries intersect (previouslyApproved intersect current)
    }

    fun forRow(entries: Set<String>, catalog: CatalogConfig): Set<String> {
        val prefix = rowKey(catalog)
        return entries.filterTo(HashSet()) { it.substringBefore('|') == prefix }
    }
}
