package com.zenvaria.tv.data.local

import unnamed.Flow2
import unnamed.FlowCollector
import unnamed.Preferences

/**
 * Flow that emits true when plugin system is enabled.
 */
class PluginsEnabledFlow(
    private val upstream: Flow2<Preferences>,
    private val store: PluginDataStore,
) : Flow2<Boolean> {
    /**
     * Emits one Boolean per upstream preferences snapshot, via PluginsEnabledCollector.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(PluginsEnabledCollector(collector, store))
    }
}
