/*
 * Turns each preferences snapshot into the stored group-streams-by-repository flag and passes it
 * downstream, with a missing key read as false.
 */
package com.zenvaria.tv.data.local

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class GroupStreamsByRepositoryCollector(
    private val downstream: FlowCollector<Boolean>,
    private val store: PluginDataStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[store.groupStreamsByRepositoryKey] ?: false)
    }
}
