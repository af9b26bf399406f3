/*
 * Stores the TV session state as JSON, or removes the entry when the state equals a default
 * instance.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class IptvRepositorySaveTvSessionStateClosure2(
    private val state: IptvTvSessionState,
    private val repository: IptvRepository
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        if (state == IptvTvSessionState()) {
            store.remove(repository.tvSessionKey())
        } else {
            // Values are normalised before saving. Ids go through the legacy migration, and a
            // blank focus zone becomes GUIDE. Recent ids lose blanks and repeats, keep first-seen
            // order and are capped at 40, so [a, "", a, b] saves as [a, b] when migration leaves
            // them unchanged.
            store[repository.tvSessionKey()] = repository.gson.toJson(
                state.copy(
                    lastChannelId = StalkerPortalSupport.migrateLegacyChannelId(state.lastChannelId),
                    lastGroupName = state.lastGroupName.trim(),
                    lastFocusedZone = state.lastFocusedZone.trim().ifBlank { "GUIDE" },
                    recentChannelIds = state.recentChannelIds
                        .map(StalkerPortalSupport::migrateLegacyChannelId)
                        .filter(String::isNotBlank)
                        .distinct()
                        .take(40)
                )
            )
        }
    }
}
