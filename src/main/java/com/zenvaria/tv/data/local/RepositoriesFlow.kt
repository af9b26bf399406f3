package com.zenvaria.tv.data.local

import com.zenvaria.tv.domain.model.PluginRepository
import unnamed.Flow2
import unnamed.FlowCollector
import unnamed.Preferences

/**
 * Flow that emits repositories list.
 */
class RepositoriesFlow(
    private val upstream: Flow2<Preferences>,
    private val store: PluginDataStore,
) : Flow2<List<PluginRepository>> {
    /**
     * One list per preferences snapshot; missing or unreadable data arrives as an empty list.
     */
    override suspend fun collect(collector: FlowCollector<List<PluginRepository>>) {
        upstream.collect(RepositoriesCollector(collector, store))
    }
}
