/*
 * Collector that casts each upstream value to Preferences and emits the member set stored under
 * key, substituting an empty set when the key is absent.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

    class ObserveKidsMembersPrefsCollector<T>(private val collector: FlowCollector<Set<String>>, private val key: Preferences.Key<Set<String>>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val prefs = value as Preferences
        val members = prefs[key] ?: emptySet()
        collector.emit(members)
    }
}
