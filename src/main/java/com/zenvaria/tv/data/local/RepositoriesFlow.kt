/*
 * Turns the preferences flow into a flow of repository lists; each collect call subscribes
 * upstream through a new RepositoriesCollector, which does the JSON decoding and the empty-list
 * fallback.
 */
package com.zenvaria.tv.data.local

import com.zenvaria.tv.domain.model.PluginRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/**
 * Flow that emits repositories list.
 */
class RepositoriesFlow(
    private val upstream: Flow<Preferences>,
    private val store: PluginDataStore,
) : Flow<List<PluginRepository>> {
    override suspend fun collect(collector: FlowCollector<List<PluginRepository>>) {
        upstream.collect(RepositoriesCollector(collector, store))
    }
}
