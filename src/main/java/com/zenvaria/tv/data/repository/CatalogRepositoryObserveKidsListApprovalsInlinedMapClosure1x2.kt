/*
 * Collector that casts each value to Preferences and forwards the approval set stored under key,
 * or an empty set when the key is missing; a value of any other type fails the cast.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

    class CatalogRepositoryObserveKidsListApprovalsInlinedMapClosure1x2<T>(private val collector: FlowCollector<Set<String>>, private val key: Preferences.Key<Set<String>>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val prefs = value as Preferences
        val approvals = prefs[key] ?: emptySet()
        collector.emit(approvals)
    }
}
