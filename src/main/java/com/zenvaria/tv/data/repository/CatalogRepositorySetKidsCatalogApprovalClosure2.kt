/*
 * Edit step that approves or revokes catalog keys for a Kids profile. Approval adds the keys to
 * the approvals set. Revocation removes them and drops their members through
 * KidsTrustedCatalogs.withoutCatalogs.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class CatalogRepositorySetKidsCatalogApprovalClosure2(
    private val profileId: String,
    private val approve: Boolean,
    private val catalogKeys: List<String>,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        val approvalKey = KidsTrustedCatalogs.approvalsKey(profileId)
        val membersKey = KidsTrustedCatalogs.membersKey(profileId)
        if (approve) {
            // A missing set counts as empty, so the first approval creates it, and duplicate keys
            // collapse.
            store[approvalKey] = (store[approvalKey] ?: emptySet()) + catalogKeys
        } else {
            val catalogKeySnapshot = catalogKeys.toSet()
            store[approvalKey] = (store[approvalKey] ?: emptySet()) - catalogKeySnapshot
            store[membersKey] = KidsTrustedCatalogs.withoutCatalogs(
                store[membersKey] ?: emptySet(),
                catalogKeys,
            )
        }
    }
}
