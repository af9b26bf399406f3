/*
 * Edit step that merges newly seen member strings of one catalog into a Kids profile's recorded
 * members, but only while that catalog key is in the profile's approvals set.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.zenvaria.tv.data.model.Profile

internal class CatalogRepositoryRecordKidsCatalogMembersClosure2(
    private val profile: Profile,
    private val catalogKey: String,
    private val fresh: List<String>,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        val approvalKey = KidsTrustedCatalogs.approvalsKey(profile.id)
        val approved = (store[approvalKey] ?: emptySet()).contains(catalogKey)
        // An unapproved or revoked catalog records nothing, so members can't come back after a
        // revocation.
        if (!approved) return

        val membersKey = KidsTrustedCatalogs.membersKey(profile.id)
        val current = store[membersKey] ?: emptySet()
        // Skips the write when every fresh member is already recorded.
        if (current.containsAll(fresh)) return

        val merged = current + fresh
        // Once over the cap, keep only the last 20000 member keys.
        store[membersKey] = if (merged.size > 20000) merged.toList().takeLast(20000).toSet() else merged
    }
}
