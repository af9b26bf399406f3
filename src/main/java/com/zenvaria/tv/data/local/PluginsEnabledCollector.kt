package com.zenvaria.tv.data.local

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/**
 * Collector for flow that emits true when plugin system is enabled.
 */
class PluginsEnabledCollector(
    private val downstream: FlowCollector<Boolean>,
    private val store: PluginDataStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key counts as enabled, so plugins are on until explicitly turned off.
        val enabled = value[store.pluginsEnabledKey] ?: true
        downstream.emit(enabled)
    }
}
