/*
 * Flattens each provider item list into the de-duplicated provider keys of its enabled items, in
 * first-seen order.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamProviderItem
import kotlinx.coroutines.flow.FlowCollector

/** Collector for [StreamIntegrationRepositoryGetUnifiedSourceOrderedIdsInlinedMapClosure] — emits the flattened fetch ids. */
class UnifiedSourceIdsCollector(
    private val downstream: FlowCollector<List<String>>,
) : FlowCollector<List<StreamProviderItem>> {
    override suspend fun emit(value: List<StreamProviderItem>) {
        // Keys x, y from one item and y, z from the next give x, y, z.
        val ids = linkedSetOf<String>()
        for (item in value) {
            // Disabled items and blank keys add nothing, so an empty or all-disabled list emits an
            // empty list.
            if (!item.isEnabled) continue
            for (id in item.rawProviderKeys) {
                if (id.isNotBlank()) ids.add(id)
            }
        }
        downstream.emit(ids.toList())
    }
}
