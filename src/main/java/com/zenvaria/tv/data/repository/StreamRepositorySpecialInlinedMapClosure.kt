/*
 * Turns each Preferences emission into the addon list, one list per value and in upstream order.
 * Shared or legacy addons are read first, and the default list is used when that read gives null.
 * enforceOpenSubtitles is then applied, and each addon's display name is sanitized.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.data.model.Addon
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StreamRepositorySpecialInlinedMapClosure(
    private val upstream: Flow<Preferences>,
    private val repository: StreamRepository
) : Flow<List<Addon>> {
    override suspend fun collect(collector: FlowCollector<List<Addon>>) {
        // Each collect of this flow starts a new collection of upstream.
        upstream.collect(object : FlowCollector<Preferences> {
            override suspend fun emit(value: Preferences) {
                val sharedAddons = repository.readSharedOrLegacyAddons(value)
                // Only null falls back to the defaults. A stored empty list is kept as is.
                val orderedAddons = sharedAddons ?: repository.getDefaultAddonList()
                collector.emit(
                    repository.enforceOpenSubtitles(orderedAddons)
                        .map { repository.sanitizeAddonDisplayName(it) }
                )
            }
        })
    }
}
