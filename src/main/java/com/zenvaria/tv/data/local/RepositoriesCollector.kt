/*
 * Decodes the repositories JSON in each preferences snapshot with the store's Moshi adapter and
 * emits one list per snapshot, so bad JSON never fails the stream.
 */
package com.zenvaria.tv.data.local

import com.zenvaria.tv.domain.model.PluginRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/**
 * Collector for flow that emits repositories list.
 */
class RepositoriesCollector(
    private val downstream: FlowCollector<List<PluginRepository>>,
    private val store: PluginDataStore,
) : FlowCollector<Preferences> {
    @Suppress("SwallowedException")
    override suspend fun emit(value: Preferences) {
        val jsonStr = value[store.repositoriesKey]
        // A missing key gives an empty list, and so does JSON that decodes to null.
        val result = if (jsonStr == null) {
            emptyList()
        } else {
            try {
                val adapter = store.moshi.adapter<List<PluginRepository>>(store.repoListType)
                adapter.fromJson(jsonStr) ?: emptyList()
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine still stops, while any other parse
                // failure falls back to an empty list.
                if (e is CancellationException) throw e
                emptyList()
            }
        }
        downstream.emit(result)
    }
}
