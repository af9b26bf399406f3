/*
 * Turns the settings store's stream of snapshots into a flow of string sets for one key. Each
 * collection hands the snapshots to a collector built from the downstream collector and that key.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CatalogRepositoryObserveKidsListApprovalsInlinedMapClosure(
    private val upstream: Flow<Preferences>,
    private val key: Preferences.Key<Set<String>>,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(CatalogRepositoryObserveKidsListApprovalsInlinedMapClosure1x2(collector, key))
    }
}
