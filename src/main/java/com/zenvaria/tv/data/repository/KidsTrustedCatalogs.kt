package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.CollectionSourceKind
import com.zenvaria.tv.data.model.MediaType

/**
 * Parent-approved Kids membership of whole addon catalogs (the Kids "library").
 * Members are stored as `catalogKey|mediaType/tmdbId` strings.
 */
object KidsTrustedCatalogs {

    /** Upper bound on stored catalog members. */
    const val MAX_MEMBERS = 20000

    /**
     * Keys are scoped per profile, so approvals in one profile never leak into another's stored
     * set.
     */
    fun approvalsKey(profileId: String): Preferences.Key<Set<String>> =
        stringSetPreferencesKey("profile_${profileId}_kids_catalog_approvals_v1")

    fun membersKey(profileId: String): Preferences.Key<Set<String>> =
        stringSetPreferencesKey("profile_${profileId}_kids_catalog_members_v1")

    /**
     * Stable per-catalog identity used as the prefix of members, built from the
     * length-prefixed addon id, content type and catalog id.
     */
    fun catalogKey(addonId: String, catalogType: String, catalogId: String): String =
        listOf(addonId.trim(), catalogType.trim().lowercase(), catalogId.trim())
            .joinToString("") { "${it.length}:$it" }

    /** Library approvable: addon catalogs and collections with at least one addon catalog source. */
    fun isApprovable(catalog: CatalogConfig): Boolean = when {
        catalog.kind == CatalogKind.STANDARD -> catalog.sourceType == CatalogSourceType.ADDON
        catalog.kind == CatalogKind.COLLECTION -> {
            val sources = catalog.collectionSources
            // A collection counts only if at least one source is an addon catalog; a null or empty
            // source list is never approvable.
            !sources.isNullOrEmpty() && sources.any { it.kind == CollectionSourceKind.ADDON_CATALOG }
        }
        else -> false
    }

    /**
     * Member strings join the catalog key and title key with '|', e.g.
     * "3:abc5:movie4:top1|MOVIE/603".
     */
    fun member(catalogKey: String, type: MediaType, id: Int): String =
        "$catalogKey|${com.zenvaria.tv.data.repository.KidsTrustedTitles.key(type, id)}"

    /**
     * Strips the catalog prefix; a string with no '|' is kept whole. Titles shared by several
     * catalogs collapse into one entry.
     */
    fun titleKeys(members: Set<String>): Set<String> =
        members.mapTo(HashSet()) { it.substringAfter('|', it) }

    /**
     * Length-prefixing in the catalog key keeps it from being read ambiguously, so matching on the
     * text before '|' picks out exactly one catalog.
     */
    fun withoutCatalogs(members: Set<String>, catalogKeys: Collection<String>): Set<String> =
        members.filterTo(mutableSetOf()) { it.substringBefore('|') !in catalogKeys }
}
