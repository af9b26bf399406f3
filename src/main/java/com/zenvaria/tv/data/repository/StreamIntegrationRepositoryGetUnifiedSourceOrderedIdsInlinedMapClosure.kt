package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamProviderItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Derives the flattened, de-duplicated provider keys of all enabled items from the observed provider stream.
 */
class StreamIntegrationRepositoryGetUnifiedSourceOrderedIdsInlinedMapClosure(
    private val upstream: Flow<List<StreamProviderItem>>,
) : Flow<List<String>> {
    /**
     * Each collection of this flow starts a fresh upstream collection; one list of ids is emitted
     * per upstream list, with no caching between collections.
     */
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        upstream.collect(UnifiedSourceIdsCollector(collector))
    }
}
