/*
 * Each collect call subscribes to the preferences upstream through a new PluginsEnabledCollector,
 * which reads the enabled flag, defaults to true when unset, and passes it on.
 */
package com.zenvaria.tv.data.local

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/**
 * Flow that emits true when plugin system is enabled.
 */
class PluginsEnabledFlow(
    private val upstream: Flow<Preferences>,
    private val store: PluginDataStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(PluginsEnabledCollector(collector, store))
    }
}
