package com.zenvaria.tv.data.local

import unnamed.Flow2
import unnamed.FlowCollector
import unnamed.Preferences

/**
 * Each collect wraps the caller's collector, so every collection reads upstream afresh.
 */
class GroupStreamsByRepositoryFlow(
    private val upstream: Flow2<Preferences>,
    private val store: PluginDataStore,
) : Flow2<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(GroupStreamsByRepositoryCollector(collector, store))
    }
}
