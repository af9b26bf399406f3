/*
 * Exposes a preferences flow as a flow of the string set stored under key.
 * ObserveKidsMembersPrefsCollector does the mapping and emits an empty set when the key is absent.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

    class CatalogRepositoryObserveKidsCatalogMembersInlinedMapClosure(private val source: Flow<Preferences>, private val key: Preferences.Key<Set<String>>) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        source.collect(ObserveKidsMembersPrefsCollector(collector, key))
    }
}
