/*
 * Turns the preferences flow into the group-streams flag; each collect call subscribes upstream
 * through a new GroupStreamsByRepositoryCollector around the caller's collector.
 */
package com.zenvaria.tv.data.local

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class GroupStreamsByRepositoryFlow(
    private val upstream: Flow<Preferences>,
    private val store: PluginDataStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(GroupStreamsByRepositoryCollector(collector, store))
    }
}
