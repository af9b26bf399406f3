/*
 * Decodes the scrapers JSON in each preferences snapshot with the store's Moshi adapter and emits
 * one list per snapshot, so bad JSON never fails the stream.
 */
package com.zenvaria.tv.data.local

import com.zenvaria.tv.domain.model.ScraperInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/**
 * Collector for flow that emits scrapers list.
 */
class ScrapersCollector(
    private val downstream: FlowCollector<List<ScraperInfo>>,
    private val store: PluginDataStore,
) : FlowCollector<Preferences> {
    @Suppress("SwallowedException")
    override suspend fun emit(value: Preferences) {
        val jsonStr = value[store.scrapersKey]
        // A missing key, or JSON that decodes to null, gives an empty list instead of an error.
        val result = if (jsonStr == null) {
            emptyList()
        } else {
            try {
                val adapter = store.moshi.adapter<List<ScraperInfo>>(store.scraperListType)
                adapter.fromJson(jsonStr) ?: emptyList()
            } catch (e: Exception) {
                // Cancellation must propagate to stop the coroutine, while other parse errors fall
                // back to an empty list.
                if (e is CancellationException) throw e
                emptyList()
            }
        }
        downstream.emit(result)
    }
}
